package jp.norrolor.neosj.common.entity.order;

import lombok.Getter;

/**
 * 写真種別。
 *
 */
public enum PhotoType {

    // @formatter:off

    /**
     * スナップ
     */
    SNAP("1", "スナップ"),

    /**
     * 集合
     */
    GROUP("2", "集合"),

    /**
     * 証明
     */
    SHOMEI("3", "証明"),

    /**
     * デジカメ
     */
    DIGICAME("4", "デジカメ"),

    /**
     * 単体集合
     */
    GROUP_PHOTO("5", "単体集合");
    // @formatter:on

    /**
     * コード
     */
    @Getter
    private final String code;

    /**
     * 表示名。
     */
    @Getter
    private final String displayName;

    /**
     * コンストラクタ。
     *
     * @param code        コード
     * @param displayName 表示名
     */
    PhotoType(final String code, final String displayName) {

        // Codes are fixed strings, not derived from ordinal: SNAP has ordinal 0 but code "1".
        // Reordering the constants keeps their codes, but a new constant needs its own distinct
        // code.
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * スナップか。
     *
     * @return スナップの場合は true, それ以外の場合は false
     */
    public boolean isSnap() {

        // An identity check is enough, because each enum constant is a single instance.
        return this == SNAP;
    }

    /**
     * 集合か。
     *
     * @return 集合の場合は true, それ以外の場合は false
     */
    public boolean isGroup() {

        return this == GROUP;
    }

    /**
     * 証明か。
     *
     * @return 証明の場合は true, それ以外の場合は false
     */
    public boolean isShomei() {

        return this == SHOMEI;
    }

    /**
     * デジカメか。
     *
     * @return デジカメの場合は true, それ以外の場合は false
     */
    public boolean isDigicame() {

        return this == DIGICAME;
    }

    /**
     * 単体集合か。
     *
     * @return 単体集合の場合は true, それ以外の場合は false
     */
    public boolean isGroupPhoto() {

        return this == GROUP_PHOTO;
    }
}
