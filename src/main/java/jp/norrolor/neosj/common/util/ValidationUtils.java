/*
 * Checks user-entered names for emptiness and for prohibited characters, returning an error
 * message in an Optional that is empty when the value passes.
 */
package jp.norrolor.neosj.common.util;

import java.util.Optional;
import java.util.regex.Pattern;

/**
 * 入力値の検証を行う。
 */
public final class ValidationUtils {

    /** 名称・ファイル名に使用できない文字 */
    public static final Pattern PROHIBITED_CHAR_PATTERN = Pattern.compile(".*[\\n\\\\/:*?<>|].*");

    /** 使用できない文字が含まれている場合のメッセージ */
    public static final String PROHIBITED_CHAR_MESSAGE = "次の文字は使用できません。"
            + "\n" + "\\ / : * ? < > |";

    private ValidationUtils() {
    }

    /**
     * 必須入力を検証する。
     * @param value 入力値
     * @param itemName 項目名
     * @return 未入力の場合はエラーメッセージ
     */
    public static Optional<String> validateRequired(String value, String itemName) {
        // Whitespace-only input counts as missing because the value is stripped first; the message
        // is the item name followed by a fixed request.
        if (value == null || value.strip().isEmpty()) {
            return Optional.of(itemName + "を入力してください。");
        }
        return Optional.empty();
    }

    /**
     * 使用できない文字が含まれていないか検証する。
     * @param value 入力値
     * @return 使用できない文字が含まれている場合はエラーメッセージ
     */
    public static Optional<String> validateProhibited(String value) {
        // Null passes this check; whether a value is required is left to validateRequired.
        if (value != null && PROHIBITED_CHAR_PATTERN.matcher(value).matches()) {
            return Optional.of(PROHIBITED_CHAR_MESSAGE);
        }
        return Optional.empty();
    }
}
