package jp.norrolor.neosj.common.entity.order.goods;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * プリント種類
 */
@AllArgsConstructor
public enum PrintType {
    /** 無し */
    NONE("", "", ""),
    /** 銀塩 */
    SILVER_HALIDE("10", "1", "銀塩"),
    /** プリンター */
    PRINTER("20", "2", "プリンター");

    /** コード(タグの値) */
    @Getter
    private final String code;

    /** 値 */
    @Getter
    private final String value;

    /** 名称 */
    @Getter
    private final String name;
}
