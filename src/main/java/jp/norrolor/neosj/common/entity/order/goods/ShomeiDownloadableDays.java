/*
 * Fixed set of signature download periods, each holding its day count as a string; getDaysList
 * returns those strings in declaration order, and getByDays maps a string back to its constant.
 */
package jp.norrolor.neosj.common.entity.order.goods;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum ShomeiDownloadableDays {
    DAYS_60("60"),
    DAYS_90("90"),
    DAYS_120("120"),
    DAYS_150("150"),
    DAYS_180("180"),
    DAYS_210("210"),
    DAYS_240("240");

    @Getter
    private final String days;

    public static List<String> getDaysList() {
        return Stream.of(values())
                .map(m -> m.getDays())
                .collect(Collectors.toList());
    }

    /**
     * Needs an exact string match, e.g. "90" gives DAYS_90; "090", an unknown value or null gives
     * null.
     */
    public static ShomeiDownloadableDays getByDays(String days) {
        return Stream.of(values())
                .filter(m -> m.getDays().equals(days))
                .findFirst()
                .orElse(null);
    }
}
