/*
 * Enumerates guide-line kinds: solid, dotted, LOGO and HIDDEN.
 */
package jp.norrolor.neosj.feature.syasyoku;

/**
 * ガイド線種別
 */
public enum LineType {
    /**
     * 実線ガイド線
     */
    SOLID_LINE,
    /**
     * 点線ガイド線
     */
    DOTTED_LINE,

    LOGO,
    HIDDEN,
}
