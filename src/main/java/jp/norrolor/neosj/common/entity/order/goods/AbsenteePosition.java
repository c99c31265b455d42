package jp.norrolor.neosj.common.entity.order.goods;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 欠席者の配置位置
 */
@AllArgsConstructor
public enum AbsenteePosition {
    /** 右から左 */
    RIGHT_TO_LEFT("1", "右から左"),
    /** 左から右 */
    LEFT_TO_RIGHT("2", "左から右");

    /** コード */
    @Getter
    private final String code;

    /** ラベル */
    @Getter
    private final String label;
}
