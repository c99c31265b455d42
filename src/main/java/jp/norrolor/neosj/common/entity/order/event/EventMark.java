/*
 * Event marks, each paired with the symbol string shown for it; NONE carries an empty string.
 */
package jp.norrolor.neosj.common.entity.order.event;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * イベントマーク
 */
@AllArgsConstructor
public enum EventMark {
    NONE(""),
    STAR("★"),
    CIRCLE("●"),
    SQUARE("■"),
    TRIANGLE("▲"),
    DIAMOND("◆");

    /** 値 */
    @Getter
    private final String value;

    /**
     * 全マークの値を定義順で返す。
     *
     * @return 値のリスト
     */
    public static List<String> getValueList() {
        // The order follows the enum declaration, so the list starts with NONE's empty value.
        return Arrays.stream(values()).map(EventMark::getValue).collect(Collectors.toList());
    }

    /**
     * 値からマークを取得する。
     *
     * @param value 値
     * @return マーク。該当なしまたは null の場合は NONE
     */
    public static EventMark getBy(String value) {
        // Matches exact strings. A null input or an unknown symbol matches nothing and falls back
        // to NONE, and an empty string matches NONE directly.
        return Arrays.stream(values())
                .filter(m -> m.getValue().equals(value))
                .findFirst()
                .orElse(NONE);
    }
}
