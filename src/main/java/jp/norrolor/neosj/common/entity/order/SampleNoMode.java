package jp.norrolor.neosj.common.entity.order;

import static lombok.AccessLevel.PRIVATE;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * サンプル番号設定モード
 *
 */
@AllArgsConstructor(access = PRIVATE)
public enum SampleNoMode {

    /**
     * 指定なし
     */
    NONE("", ""),

    /**
     * 自動採番
     */
    AUTO("0", "自動採番"),

    /**
     * ファイル名を利用する
     */
    FILE("1", "ファイル名を利用する");

    /**
     * 自動採番か。
     *
     * @return 自動採番の場合は true、それ以外の場合は false.
     */
    public boolean isAuto() {
        // The Lombok constructor takes (code, label) in field declaration order, so each
        // constant's arguments must follow that order; AUTO has code "0" and FILE has code "1".
        return this == AUTO;
    }

    /**
     * ファイル名利用か。
     *
     * @return ファイル名利用の場合は true、それ以外の場合は false.
     */
    public boolean isFile() {
        return this == FILE;
    }

    /**
     * 指定なしか。
     *
     * @return 指定なしの場合は true、それ以外の場合は false.
     */
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * コードを返す。
     *
     * @return コード
     */
    @Getter
    private final String code;

    /**
     * ラベルを返す。
     *
     * @return ラベル
     */
    @Getter
    private final String label;
}
