package jp.norrolor.neosj.common.entity.order;

/**
 * 取込方法
 */
public enum ImportMode {
    /** ネット送信 */
    IMPORT_MODE_NET,
    /** メディア出力 */
    IMPORT_MODE_MEDIA;
}
