/*
 * Maps the XML code that chooses which print types are allowed onto the application's config
 * selection enum.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
enum PrintTypeSelection implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.config.PrintTypeSelection> {
	/**
	 * ALL is listed first, but its code "30" is the highest. The codes "10" and "20" for the
	 * single-type choices match the codes PrintType uses.
	 */
	@XmlEnumValue("30")
	ALL(jp.norrolor.neosj.common.entity.config.PrintTypeSelection.ALL),
	@XmlEnumValue("10")
	ONLY_SILVER_HALIDE(jp.norrolor.neosj.common.entity.config.PrintTypeSelection.ONLY_SILVER_HALIDE),
	@XmlEnumValue("20")
	ONLY_PRINTER(jp.norrolor.neosj.common.entity.config.PrintTypeSelection.ONLY_PRINTER);

	private final jp.norrolor.neosj.common.entity.config.PrintTypeSelection convertedValue;

	@Override
	public jp.norrolor.neosj.common.entity.config.PrintTypeSelection convert() {
		return convertedValue;
	}
}
