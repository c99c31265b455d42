/*
 * Maps the XML print type codes onto the application's goods print types, and convert() returns
 * the paired value.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
enum PrintType implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.goods.PrintType> {
	/**
	 * The XML codes are "10" and "20", not ordinal positions, so the element text must match them
	 * exactly.
	 */
	@XmlEnumValue("10")
	SILVER_HALIDE(jp.norrolor.neosj.common.entity.order.goods.PrintType.SILVER_HALIDE),
	@XmlEnumValue("20")
	PRINTER(jp.norrolor.neosj.common.entity.order.goods.PrintType.PRINTER);

	private final jp.norrolor.neosj.common.entity.order.goods.PrintType convertedValue;

	@Override
	public jp.norrolor.neosj.common.entity.order.goods.PrintType convert() {
		return convertedValue;
	}
}
