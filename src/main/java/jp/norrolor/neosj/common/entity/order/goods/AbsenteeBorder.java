package jp.norrolor.neosj.common.entity.order.goods;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 欠席者の枠線
 */
@AllArgsConstructor
public enum AbsenteeBorder {
    /** 枠線なし */
    WITHOUT_BORDER("0"),
    /** 枠線あり */
    WITH_BORDER("1");

    /** コード */
    @Getter
    private final String code;
}
