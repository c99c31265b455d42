package jp.norrolor.neosj.common.util;

/**
 * java.awt.Color と javafx.scene.paint.Color の相互変換を行う。
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * AWTの色をJavaFXの色に変換する。
     * @param color AWTの色
     * @return JavaFXの色。null の場合は null
     */
    public static javafx.scene.paint.Color awtToFx(java.awt.Color color) {
        if (color == null) {
            return null;
        }
        return javafx.scene.paint.Color.rgb(
                color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
    }

    /**
     * JavaFXの色をAWTの色に変換する。
     * @param color JavaFXの色
     * @return AWTの色。null の場合は null
     */
    public static java.awt.Color fxToAwt(javafx.scene.paint.Color color) {
        if (color == null) {
            return null;
        }
        return new java.awt.Color(
                (float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(),
                (float) color.getOpacity());
    }
}
