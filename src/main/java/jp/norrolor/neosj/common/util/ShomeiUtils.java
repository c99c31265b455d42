/*
 * Interprets the ShomeiDlPeriodConfig value held in AppConfig.xml as a flag: null is off, "1" must
 * match exactly, "on" and "true" ignore case, and anything else, including surrounding spaces, is
 * off.
 */
package jp.norrolor.neosj.common.util;

import jp.norrolor.neosj.common.entity.AppConfig;

/**
 * 証明写真メニューの共通処理。
 */
public final class ShomeiUtils {

    private ShomeiUtils() {
    }

    /**
     * ダウンロード可能期間の設定を使用するか判定する(app_config.xml の ShomeiDlPeriodConfig)。
     * @return "1"・"on"・"true" の場合は true
     */
    public static boolean isDlPeriodConfigOn() {
        String value = AppConfig.xml.getShomeiDlPeriodConfig();
        if (value == null) {
            return false;
        }
        return "1".equals(value) || "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }
}
