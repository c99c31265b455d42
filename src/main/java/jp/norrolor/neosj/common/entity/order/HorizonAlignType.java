/*
 * Horizontal alignment, pairing a code string with the JavaFX TextAlignment used for drawing. The
 * is* methods compare the constant by identity, so they need a non-null value to be called on.
 */
package jp.norrolor.neosj.common.entity.order;

import javafx.scene.text.TextAlignment;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 水平方向の揃え位置
 */
@AllArgsConstructor
public enum HorizonAlignType {
    /** 左揃え */
    LEFT("0", TextAlignment.LEFT),
    /** 中央揃え */
    CENTER("1", TextAlignment.CENTER),
    /** 右揃え */
    RIGHT("2", TextAlignment.RIGHT);

    /** コード */
    @Getter
    private final String code;

    /** 描画時のテキスト揃え */
    @Getter
    private final TextAlignment textAlignment;

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isCenter() {
        return this == CENTER;
    }

    public boolean isRight() {
        return this == RIGHT;
    }
}
