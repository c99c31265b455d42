/*
 * Maps category kinds to string codes and tests whether a kind is among a given set.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum CategoryInfoType {
    SNAP("1"),
    GROUP("2"),
    GROUP_PHOTO("3"),
    SHOMEI("4");

    @Getter
    private String code;

    /**
     * Returns false when called with no arguments.
     */
    public boolean anyMatch(CategoryInfoType... values) {
        return Arrays.stream(values).anyMatch(value -> this == value);
    }
}
