/*
 * Keeps a JavaFX Color as four doubles so that it can be serialized.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.Serializable;

import javafx.scene.paint.Color;

/**
 * シリアライズ可能な色情報。
 * javafx.scene.paint.Color はシリアライズできないため、RGBA の値で保持する。
 */
public class SerializableColor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double red;
    private final double green;
    private final double blue;
    private final double opacity;

    public SerializableColor(Color color) {
        this.red = color.getRed();
        this.green = color.getGreen();
        this.blue = color.getBlue();
        this.opacity = color.getOpacity();
    }

    public Color getColor() {
        // Returns a new Color on each call, rebuilt from the stored components, which lie in
        // Color's 0.0 to 1.0 range.
        return new Color(red, green, blue, opacity);
    }
}
