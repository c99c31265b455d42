package jp.norrolor.neosj.common.entity.order;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * トリミング指示
 */
@AllArgsConstructor
public enum TrimIndicationType {
    /** 人物優先 */
    PERSON(1, "人物優先"),
    /** 背景優先 */
    BACKGROUND(2, "背景優先");

    /** コード */
    @Getter
    private final int code;

    /** ラベル */
    @Getter
    private final String label;
}
