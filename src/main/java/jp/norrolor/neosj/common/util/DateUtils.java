package jp.norrolor.neosj.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日時と文字列の変換を行う。
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 日時を指定の書式の文字列にする。<br>
     * 書式にゾーン・オフセット(zzz, xxx 等)を含められるよう、システムのタイムゾーンの日時として書式化する。
     * @param dateTime 日時
     * @param pattern 書式
     * @return 文字列。日時が null の場合は null
     */
    public static String dateTimeToString(LocalDateTime dateTime, String pattern) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 現在日時を指定の書式の文字列にする。
     * @param pattern 書式
     * @return 文字列
     */
    public static String getNowString(String pattern) {
        return ZonedDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 指定の書式の文字列を日時にする。
     * @param value 文字列
     * @param pattern 書式
     * @return 日時。文字列が null・空の場合は null
     */
    public static LocalDateTime stringToDateTime(String value, String pattern) {
        if (value == null || value.isBlank()) {
            return null;
        }
        return LocalDateTime.parse(value.strip(), DateTimeFormatter.ofPattern(pattern));
    }
}
