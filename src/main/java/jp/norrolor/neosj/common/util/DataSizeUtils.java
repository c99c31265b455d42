package jp.norrolor.neosj.common.util;

/**
 * データサイズの表示用文字列を作成する。
 */
public final class DataSizeUtils {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    private static final double DEFAULT_BASE = 1024.0;

    private DataSizeUtils() {
    }

    /**
     * バイト数を接頭辞付きの文字列にする(1024単位)。
     * @param bytes バイト数
     * @return 例: "512B", "1.5KB"
     */
    public static String getSizeWithMetricPrefixStr(long bytes) {
        return getSizeWithMetricPrefixStr(bytes, DEFAULT_BASE);
    }

    /**
     * バイト数を接頭辞付きの文字列にする。
     * @param bytes バイト数
     * @param base 桁上がりの基数(1000 または 1024)
     * @return 例: "512B", "123.5MB"
     */
    public static String getSizeWithMetricPrefixStr(long bytes, double base) {
        double size = bytes;
        int unitIndex = 0;
        while (size >= base && unitIndex < UNITS.length - 1) {
            size /= base;
            unitIndex++;
        }
        if (unitIndex == 0) {
            return bytes + UNITS[0];
        }
        return String.format("%.1f%s", size, UNITS[unitIndex]);
    }
}
