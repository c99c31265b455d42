/*
 * Maps the XML sample-number mode codes onto the application's order enum, and convert() returns
 * the paired value.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
enum SampleNoMode implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.SampleNoMode> {
	/**
	 * "0" selects AUTO and "1" selects FILE.
	 */
	@XmlEnumValue("0")
	AUTO(jp.norrolor.neosj.common.entity.order.SampleNoMode.AUTO),
	@XmlEnumValue("1")
	FILE(jp.norrolor.neosj.common.entity.order.SampleNoMode.FILE);

	private final jp.norrolor.neosj.common.entity.order.SampleNoMode convertedValue;

	@Override
	public jp.norrolor.neosj.common.entity.order.SampleNoMode convert() {
		return convertedValue;
	}
}
