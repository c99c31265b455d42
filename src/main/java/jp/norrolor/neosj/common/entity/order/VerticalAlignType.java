/*
 * Vertical alignment, pairing a code string with the JavaFX VPos used for drawing; MIDDLE maps to
 * VPos.CENTER, and the is* checks compare by identity.
 */
package jp.norrolor.neosj.common.entity.order;

import javafx.geometry.VPos;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 垂直方向の揃え位置
 */
@AllArgsConstructor
public enum VerticalAlignType {
    /** 上揃え */
    TOP("0", VPos.TOP),
    /** 中央揃え */
    MIDDLE("1", VPos.CENTER),
    /** 下揃え */
    BOTTOM("2", VPos.BOTTOM);

    /** コード */
    @Getter
    private final String code;

    /** 描画時のテキストベースライン */
    @Getter
    private final VPos vPosition;

    public boolean isTop() {
        return this == TOP;
    }

    public boolean isMiddle() {
        return this == MIDDLE;
    }

    public boolean isBottom() {
        return this == BOTTOM;
    }
}
