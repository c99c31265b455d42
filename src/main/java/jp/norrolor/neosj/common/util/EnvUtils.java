package jp.norrolor.neosj.common.util;

import java.util.Locale;

/**
 * 実行環境の判定を行う。
 */
public final class EnvUtils {

    private EnvUtils() {
    }

    private static String getOsName() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Windows で実行中か判定する。
     * @return Windows の場合は true
     */
    public static boolean isWin() {
        return getOsName().startsWith("win");
    }

    /**
     * Mac で実行中か判定する。
     * @return Mac の場合は true
     */
    public static boolean isMac() {
        return getOsName().startsWith("mac");
    }
}
