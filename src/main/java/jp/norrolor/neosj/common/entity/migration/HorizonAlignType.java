/*
 * Maps the XML codes 0, 1 and 2 to left, center and right alignment. Each constant converts to the
 * same-named order HorizonAlignType.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
enum HorizonAlignType implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.HorizonAlignType> {
    @XmlEnumValue("0")
    LEFT(jp.norrolor.neosj.common.entity.order.HorizonAlignType.LEFT),
    @XmlEnumValue("1")
    CENTER(jp.norrolor.neosj.common.entity.order.HorizonAlignType.CENTER),
    @XmlEnumValue("2")
    RIGHT(jp.norrolor.neosj.common.entity.order.HorizonAlignType.RIGHT);

    /**
     * Each constant holds its order counterpart, so convert() is a plain field read with no
     * lookup.
     */
    private final jp.norrolor.neosj.common.entity.order.HorizonAlignType convertedValue;

    @Override
    public jp.norrolor.neosj.common.entity.order.HorizonAlignType convert() {
        return convertedValue;
    }
}
