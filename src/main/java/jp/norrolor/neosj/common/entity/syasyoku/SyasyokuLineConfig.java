/*
 * Binds one typesetting text line to its JavaFX text field and label. Position, size, text,
 * alignment and font accessors forward to the SyasyokuItemText held in line. The label's base
 * coordinates and lineWidth and lineHeight are kept in this object's own fields. The constructor
 * does not set line, so setLine must be called before any forwarding method.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemText;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 写植アイテムテキスト.
 *
 */
@EqualsAndHashCode
@ToString
public class SyasyokuLineConfig {

    /**
     * 写植アイテム.
     */
    @Getter
    @Setter
    private SyasyokuItemText line;

    /**
     * JavaFXのテキストフィールド.<br>
     */
    @Getter
    @Setter
    private TextField textField;

    /**
     * ラベル.<br>
     */
    @Getter
    @Setter
    private Label label;

    /**
     * ラベルの基準x座標.<br>
     */
    @Getter
    @Setter
    private double labelBaseLayoutX;

    /**
     * ラベルの基準y座標.<br>
     */
    @Getter
    @Setter
    private double labelBaseLayoutY;

    /**
     * ラインの横幅.<br>
     */
    @Getter
    @Setter
    private double lineWidth;

    /**
     * ラインの高さ.<br>
     */
    @Getter
    @Setter
    private double lineHeight;

    /**
     * コンストラクタ.
     *
     * @param textField
     *            テキストフィールド
     * @param label
     *            ラベル
     */
    public SyasyokuLineConfig(TextField textField, Label label) {
        // line stays null here; every forwarding accessor below throws NullPointerException until
        // setLine has been called.
        this.textField = textField;
        this.label = label;
    }

    /**
     * 写植アイテムラインのx座標設定.
     *
     * @param x
     *            x座標
     */
    public void setX(double x) {
        // Moves the text item itself; labelBaseLayoutX and labelBaseLayoutY keep their values.
        line.setX(x);
    }

    /**
     * 写植アイテムラインのy座標設定.
     *
     * @param y
     *            y座標
     */
    public void setY(double y) {
        line.setY(y);
    }

    /**
     * 写植アイテムラインの横幅設定.
     *
     * @param width
     *            幅
     */
    public void setWidth(double width) {
        // Writes to the line item; the lineWidth field is separate and keeps its own value, as
        // setHeight likewise leaves lineHeight alone.
        line.setWidth(width);
    }

    /**
     * 写植アイテムラインの縦幅設定.
     *
     * @param height
     *            高さ
     */
    public void setHeight(double height) {
        line.setHeight(height);
    }

    /**
     * Reads through to line rather than a copy, so values set on the item elsewhere are seen here.
     */
    public String getText() {
        return line.getText();
    }

    public void setText(String text) {
        line.setText(text);
    }

    public VerticalAlignType getVerticalAlign() {
        return line.getVerticalAlign();
    }

    public void setVerticalAlign(VerticalAlignType verticalAlign) {
        line.setVerticalAlign(verticalAlign);
    }

    public HorizonAlignType getHorizonAlign() {
        return line.getHorizonAlign();
    }

    public void setHorizonAlign(HorizonAlignType horizonAlign) {
        line.setHorizonAlign(horizonAlign);
    }

    public String getFontName() {
        return line.getFontName();
    }

    public void setFontName(String fontName) {
        line.setFontName(fontName);
    }

    public int getFontSize() {
        return line.getFontSize();
    }

    public void setFontSize(int fontSize) {
        line.setFontSize(fontSize);
    }

    public Color getFontColor() {
        return line.getFontColor();
    }

    public void setFontColor(Color fontColor) {
        line.setFontColor(fontColor);
    }
}
