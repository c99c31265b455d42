package jp.norrolor.neosj.common.entity.order.goods;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 表示見本種別
 */
@AllArgsConstructor
public enum DisplaySampleType {
    /** 無し */
    NONE("", "1", ""),
    /** 面付けシート展示 */
    IMPOSITION("2", "1", "面付けシート展示"),
    /** 現物各１枚展示 */
    PRODUCT("1", "2", "現物各１枚展示");

    /** コード */
    @Getter
    private final String code;

    /** 値 */
    @Getter
    private final String value;

    /** ラベル */
    @Getter
    private final String label;

}
