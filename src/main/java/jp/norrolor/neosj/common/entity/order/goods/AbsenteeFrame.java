package jp.norrolor.neosj.common.entity.order.goods;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 欠席者の形状
 */
@AllArgsConstructor
public enum AbsenteeFrame {
    /** 四角 */
    SQUARE("1", "四角"),
    /** 角丸 */
    ROUND_CORNER("2", "角丸"),
    /** 楕円 */
    ELLIPSE("3", "楕円");

    /** コード */
    @Getter
    private final String code;

    /** 値 */
    @Getter
    private final String value;
}
