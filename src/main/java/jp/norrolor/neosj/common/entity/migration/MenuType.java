/*
 * Maps the two-letter XML menu codes onto the application's order menu types. It also offers a
 * membership test over the XML-side constants.
 */
package jp.norrolor.neosj.common.entity.migration;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
enum MenuType implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.MenuType> {
	/**
	 * Codes map one to one: "SN", "TS", "SS", "DP", "EP" and "FC" each pick the constant below
	 * them.
	 */
	@XmlEnumValue("SN")
	SNAP_SERIESE(jp.norrolor.neosj.common.entity.order.MenuType.SNAPSNAP),
	@XmlEnumValue("TS")
	GROUP_PHOTO(jp.norrolor.neosj.common.entity.order.MenuType.GROUP_PHOTO),
	@XmlEnumValue("SS")
	SHOMEI(jp.norrolor.neosj.common.entity.order.MenuType.SHOMEI),
	@XmlEnumValue("DP")
	DIGICAME_PRINT(jp.norrolor.neosj.common.entity.order.MenuType.DIGICAME_PRINT),
	@XmlEnumValue("EP")
	OMAKASE(jp.norrolor.neosj.common.entity.order.MenuType.OMAKASE),
	@XmlEnumValue("FC")
	QUICK_UPLOAD(jp.norrolor.neosj.common.entity.order.MenuType.QUICK_UPLOAD);

	private final jp.norrolor.neosj.common.entity.order.MenuType convertedValue;

	@Override
	public jp.norrolor.neosj.common.entity.order.MenuType convert() {
		return convertedValue;
	}

	/**
	 * Compares by identity, which is exact for enum constants. For example,
	 * GROUP_PHOTO.anyMatch(SHOMEI, GROUP_PHOTO) is true, and a call with no arguments is false.
	 */
	public boolean anyMatch(MenuType... menuTypes) {
		return Arrays.stream(menuTypes).anyMatch(menuType -> this == menuType);
	}
}
