/*
 * Maps the XML codes for school badge trimming onto the application's config enum.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
enum SchoolBadgeTrimmingType implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType> {
	/**
	 * Here "0" means FACE_SIZE, whereas in MarginTrimmingType "1" means FACE_SIZE.
	 */
	@XmlEnumValue("0")
	FACE_SIZE(jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType.FACE_SIZE),
	@XmlEnumValue("1")
	SCHOOL_BUDGE(jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType.SCHOOL_BUDGE);

	private final jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType convertedValue;

	@Override
	public jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType convert() {
		return convertedValue;
	}

	/**
	 * Returns the same value as convert().
	 */
	public jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType getConvertedValue() {
		return convertedValue;
	}
}
