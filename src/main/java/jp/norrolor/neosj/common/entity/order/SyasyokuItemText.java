/*
 * A text block placed on a syasyoku layout: position, box size, string, font, alignment and color.
 * The getDrowBase methods turn the box and its alignment into the anchor point the text is drawn
 * from. The color is stored as SerializableColor behind accessors that take and return JavaFX
 * Color.
 */
package jp.norrolor.neosj.common.entity.order;

import javafx.scene.paint.Color;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SyasyokuItemText implements DatFileEntity, Cloneable {
    private static final long serialVersionUID = 1L;

    private Double x;
    private Double y;
    private String text;
    private HorizonAlignType horizonAlign;
    private VerticalAlignType verticalAlign;
    private String fontName;
    private Integer fontSize;
    private Double width;
    private Double height;
    private SerializableColor fontColor;

    @Override
    public SyasyokuItemText clone() throws CloneNotSupportedException {
        SyasyokuItemText clone = (SyasyokuItemText) super.clone();
        return clone;
    }

    @Override
    public void fillNonNullFields() {
        // Alignments get fallbacks here; getDrowBaseX and getDrowBaseY dereference them without a
        // null check.
        text = nvl(text, "");
        horizonAlign = nvl(horizonAlign, HorizonAlignType.CENTER);
        verticalAlign = nvl(verticalAlign, VerticalAlignType.MIDDLE);
        fontColor = nvlGet(fontColor, () -> new SerializableColor(Color.web("000000")));
    }

    /**
     * JavaFX Color is not Serializable, so the color is wrapped in SerializableColor; null clears
     * the field.
     */
    public void setFontColor(Color color) {
        if (color == null) {
            fontColor = null;
        } else {
            fontColor = new SerializableColor(color);
        }
    }

    public Color getFontColor() {
        if (fontColor == null) {
            return null;
        }
        return fontColor.getColor();
    }

    public double getDrowBaseX() {
        // Picks the x the text is anchored at. With x=10 and width=100 it gives 10 for left, 60
        // for center and 110 otherwise.
        if (horizonAlign.isLeft()) {
            return x;
        } else if (horizonAlign.isCenter()) {
            return x + width / 2;
        } else {
            return x + width;
        }
    }

    public double getDrowBaseY() {
        if (verticalAlign.isTop()) {
            return y;
        } else if (verticalAlign.isMiddle()) {
            return y + height / 2;
        } else {
            return y + height;
        }
    }

    @Override
    public String toString() {
        // x and y are shown as minX and minY; size and color are left out.
        return String.format("[minX=%s, minY=%s, text=%s, horizonAlign=%s, verticalAlign=%s, fontName=%s, fontSize=%s]",
                x, y, text, horizonAlign, verticalAlign, fontName, fontSize);
    }

}
