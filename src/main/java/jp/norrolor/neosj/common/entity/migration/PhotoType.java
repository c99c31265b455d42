/*
 * Maps the numeric XML photo type codes onto the application's order photo types, and convert()
 * returns the paired value.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
enum PhotoType implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.PhotoType> {
	/**
	 * The text "1" gives SNAP, "2" gives GROUP and "3" gives SHOMEI.
	 */
	@XmlEnumValue("1")
	SNAP(jp.norrolor.neosj.common.entity.order.PhotoType.SNAP),
	@XmlEnumValue("2")
	GROUP(jp.norrolor.neosj.common.entity.order.PhotoType.GROUP),
	@XmlEnumValue("3")
	SHOMEI(jp.norrolor.neosj.common.entity.order.PhotoType.SHOMEI);

	private final jp.norrolor.neosj.common.entity.order.PhotoType convertedValue;
	@Override
	public jp.norrolor.neosj.common.entity.order.PhotoType convert() {
		return convertedValue;
	}
}
