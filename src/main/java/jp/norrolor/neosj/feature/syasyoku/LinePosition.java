/*
 * Maps each guide-line position to a fixed integer code from 0 to 3; toEnum scans the constants
 * for a matching code and returns null when none matches.
 */
package jp.norrolor.neosj.feature.syasyoku;

import java.util.Arrays;

/**
 * ガイド線の位置
 */
public enum LinePosition {
    LEFT(0), RIGHT(1), UP(2), DOWN(3);
    private int num;
    public static LinePosition toEnum(int v) {
        return Arrays.stream(LinePosition.values()).filter(l -> l.getNum() == v).findFirst().orElse(null);
    }

    LinePosition(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
