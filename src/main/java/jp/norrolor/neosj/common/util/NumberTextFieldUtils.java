package jp.norrolor.neosj.common.util;

import java.util.Objects;
import java.util.function.UnaryOperator;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

/**
 * 数値入力用テキストフィールドの設定・値の取得を行う。
 */
public final class NumberTextFieldUtils {

    private NumberTextFieldUtils() {
    }

    /**
     * テキストフィールドを数値入力用にする。
     * @param textField テキストフィールド
     * @param min 最小値
     * @param max 最大値
     */
    public static void setNumTextFormatter(TextField textField, int min, int max) {
        setNumTextFormatter(textField, min, max, null, null, false);
    }

    /**
     * テキストフィールドを数値入力用にする。
     * @param textField テキストフィールド
     * @param min 最小値
     * @param max 最大値
     * @param allowEmpty true の場合、未入力を許可する
     */
    public static void setNumTextFormatter(TextField textField, int min, int max, boolean allowEmpty) {
        setNumTextFormatter(textField, min, max, null, null, allowEmpty);
    }

    /**
     * テキストフィールドを数値入力用にする。
     * @param textField テキストフィールド
     * @param min 最小値
     * @param max 最大値
     * @param onChange 入力内容が変わるたびに行う処理
     */
    public static void setNumTextFormatter(TextField textField, int min, int max, Runnable onChange) {
        setNumTextFormatter(textField, min, max, onChange, null, false);
    }

    /**
     * テキストフィールドを数値入力用にする。
     * @param textField テキストフィールド
     * @param min 最小値
     * @param max 最大値
     * @param onChange 入力内容が変わるたびに行う処理
     * @param onCommit 入力確定(Enter・フォーカス喪失)で値が変わった後に行う処理
     */
    public static void setNumTextFormatter(TextField textField, int min, int max, Runnable onChange,
            Runnable onCommit) {
        setNumTextFormatter(textField, min, max, onChange, onCommit, false);
    }

    /**
     * テキストフィールドを数値入力用にする。<br>
     * 数字以外と最大値を超える入力は受け付けず、入力確定時に最小値～最大値の範囲に丸める。
     * 未入力を許可しない場合、未入力で確定すると最小値になる。
     * @param textField テキストフィールド
     * @param min 最小値
     * @param max 最大値
     * @param onChange 入力内容が変わるたびに行う処理(null 可)
     * @param onCommit 入力確定(Enter・フォーカス喪失)で値が変わった後に行う処理(null 可)
     * @param allowEmpty true の場合、未入力を許可する
     */
    public static void setNumTextFormatter(TextField textField, int min, int max, Runnable onChange,
            Runnable onCommit, boolean allowEmpty) {
        final int maxDigits = String.valueOf(max).length();

        UnaryOperator<TextFormatter.Change> filter = change -> {
            if (!change.isContentChange()) {
                return change;
            }
            String newText = change.getControlNewText();
            if (!newText.matches("[0-9]*")) {
                return null;
            }
            if (!newText.isEmpty() && (newText.length() > maxDigits || Long.parseLong(newText) > max)) {
                return null;
            }
            if (onChange != null) {
                // テキスト反映後に処理する
                Platform.runLater(onChange);
            }
            return change;
        };

        NumberConverter converter = new NumberConverter(min, max, allowEmpty);
        TextFormatter<Integer> formatter = new TextFormatter<>(converter, parse(textField.getText()), filter);
        converter.formatter = formatter;
        if (onCommit != null) {
            formatter.valueProperty().addListener((observable, oldValue, newValue) -> onCommit.run());
        }
        textField.setTextFormatter(formatter);
    }

    /**
     * 入力値を取得する。
     * @param textField テキストフィールド
     * @return 入力値。未入力・数値でない場合は 0
     */
    public static int getTextAsInt(TextField textField) {
        return getTextAsInt(textField, 0);
    }

    /**
     * 入力値を取得する。
     * @param textField テキストフィールド
     * @param defaultValue 未入力・数値でない場合の値
     * @return 入力値
     */
    public static int getTextAsInt(TextField textField, int defaultValue) {
        Integer value = getTextAsInteger(textField);
        return value == null ? defaultValue : value;
    }

    /**
     * 入力値を取得する。
     * @param textField テキストフィールド
     * @return 入力値。未入力・数値でない場合は null
     */
    public static Integer getTextAsInteger(TextField textField) {
        return parse(textField.getText());
    }

    private static Integer parse(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return Integer.valueOf(text.strip());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 入力文字列と数値の変換。確定時に範囲内に丸める。
     */
    private static class NumberConverter extends StringConverter<Integer> {
        private final int min;
        private final int max;
        private final boolean allowEmpty;
        private TextFormatter<Integer> formatter;

        NumberConverter(int min, int max, boolean allowEmpty) {
            this.min = min;
            this.max = max;
            this.allowEmpty = allowEmpty;
        }

        @Override
        public String toString(Integer value) {
            return value == null ? "" : String.valueOf(value);
        }

        @Override
        public Integer fromString(String text) {
            Integer value = parse(text);
            if (value == null) {
                value = allowEmpty ? null : min;
            } else {
                value = Math.max(min, Math.min(max, value));
            }
            // 値が変わらない場合、TextFormatter はテキストを書き直さない。
            // 例外を投げると TextFormatter が現在の値でテキストを書き直すため、表示を確定値に揃えられる。
            if (formatter != null && Objects.equals(value, formatter.getValue())
                    && !toString(value).equals(text)) {
                throw new IllegalArgumentException("入力値を確定値に揃えます。");
            }
            return value;
        }
    }
}
