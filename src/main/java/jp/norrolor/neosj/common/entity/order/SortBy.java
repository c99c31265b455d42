package jp.norrolor.neosj.common.entity.order;

/**
 * NONE keeps the existing order.
 */
public enum SortBy {
    /** ソートしない */
    NONE,
    /** 名前の昇順 */
    NAME_ASC,
    /** 名前の降順 */
    NAME_DESC,
    /** 日付の昇順 */
    DATE_ASC,
    /** 日付の降順 */
    DATE_DESC
}
