/*
 * Maps vertical-alignment codes read from migration XML onto the order package's alignment enum;
 * JAXB picks the constant by its XmlEnumValue code, and convert hands back the matching order
 * constant.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
enum VerticalAlignType implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.VerticalAlignType> {

    @XmlEnumValue("0")
    TOP(jp.norrolor.neosj.common.entity.order.VerticalAlignType.TOP),
    @XmlEnumValue("1")
    MIDDLE(jp.norrolor.neosj.common.entity.order.VerticalAlignType.MIDDLE),
    @XmlEnumValue("2")
    BOTTOM(jp.norrolor.neosj.common.entity.order.VerticalAlignType.BOTTOM),
    ;

    /**
     * Set from each constant's argument by the Lombok-generated constructor; convert simply
     * returns it.
     */
    private final jp.norrolor.neosj.common.entity.order.VerticalAlignType convertedValue;

    @Override
    public jp.norrolor.neosj.common.entity.order.VerticalAlignType convert() {
        return convertedValue;
    }
}
