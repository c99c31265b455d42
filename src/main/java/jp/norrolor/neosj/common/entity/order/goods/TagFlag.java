/*
 * Tag constants, each carrying its hyphenated string code, which is read through the generated
 * getCode.
 */
package jp.norrolor.neosj.common.entity.order.goods;

import lombok.Getter;

/**
 * タグコード
 */
@Getter
public enum TagFlag {

	OM_PRINT("OM-PRINT"),
	SS_CATEGORY("SS-CATEGORY"),
	SS_NAME("SS-NAME"),
	SS_NUM("SS-NUM"),
	IDCARD_DLFLG("IDCARD-DLFLG");

	private final String code;

	TagFlag(String code) {
		this.code = code;
	}
}
