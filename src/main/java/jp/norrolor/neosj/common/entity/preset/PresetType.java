package jp.norrolor.neosj.common.entity.preset;

/**
 * プリセット種類.
 *
 */
public enum PresetType {
    /** 商品. */
    GOODS,
    /** 写植. */
    SYASYOKU;
}
