package jp.norrolor.neosj.common.util;

/**
 * 長さの単位(mm・pt・画面px・印刷px)の変換を行う。
 */
public final class ScaleUtils {

    /** 印刷解像度(dpi)。写植画像は300dpiで出力する。 */
    public static final double PRINT_DPI = 300;

    /** 画面表示の解像度(dpi) */
    public static final double SCREEN_DPI = 96;

    /** 1インチあたりのmm */
    private static final double MM_PER_INCH = 25.4;

    /** 1インチあたりのpt */
    private static final double PT_PER_INCH = 72;

    private ScaleUtils() {
    }

    /**
     * mm を画面pxに変換する。
     * @param mm mm
     * @return 画面px
     */
    public static double mmToPx(double mm) {
        return mm * SCREEN_DPI / MM_PER_INCH;
    }

    /**
     * mm を印刷pxに変換する。
     * @param mm mm
     * @return 印刷px
     */
    public static double mmToPrintPx(double mm) {
        return mm * PRINT_DPI / MM_PER_INCH;
    }

    /**
     * pt を画面pxに変換する。
     * @param pt pt
     * @return 画面px
     */
    public static double ptToPx(double pt) {
        return pt * SCREEN_DPI / PT_PER_INCH;
    }

    /**
     * 画面px を印刷pxに変換する。
     * @param px 画面px
     * @return 印刷px
     */
    public static double pxToPrintPx(double px) {
        return px * PRINT_DPI / SCREEN_DPI;
    }
}
