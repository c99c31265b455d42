/*
 * Maps the XML codes for margin trimming onto the application's config enum. JAXB picks a constant
 * by its code, and convert() hands back the paired app value.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
enum MarginTrimmingType implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.config.MarginTrimmingType> {
	/**
	 * The element text "0" selects NO_MARGIN and "1" selects FACE_SIZE.
	 */
	@XmlEnumValue("0")
	NO_MARGIN(jp.norrolor.neosj.common.entity.config.MarginTrimmingType.NO_MARGIN),
	@XmlEnumValue("1")
	FACE_SIZE(jp.norrolor.neosj.common.entity.config.MarginTrimmingType.FACE_SIZE);

	private final jp.norrolor.neosj.common.entity.config.MarginTrimmingType convertedValue;

	@Override
	public jp.norrolor.neosj.common.entity.config.MarginTrimmingType convert() {
		// Returns the constant fixed at construction, so the conversion does no lookup.
		return convertedValue;
	}
}
