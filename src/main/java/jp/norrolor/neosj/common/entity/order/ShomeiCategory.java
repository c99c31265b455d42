/*
 * Pairs each category constant with a fixed code string and a display name, both read through
 * Lombok-generated getters.
 */
package jp.norrolor.neosj.common.entity.order;

import lombok.Getter;

public enum ShomeiCategory {
    SS_SHOMEI("10", "SS証明"),
    F_SHOMEI("20", "F証明"),
    SCHOOL_SEAL("30", "スクールシール");

    @Getter
    private final String code;

    @Getter
    private final String name;

    ShomeiCategory(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
