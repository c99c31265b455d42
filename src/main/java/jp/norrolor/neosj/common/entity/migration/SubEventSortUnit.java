/*
 * Package-private enum that reads the XML codes "1" and "0" and maps each to the same-named
 * constant of the config SubEventSortUnit.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;

@Getter
enum SubEventSortUnit implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.config.SubEventSortUnit> {
    @XmlEnumValue("1")
    FILE_NAME(jp.norrolor.neosj.common.entity.config.SubEventSortUnit.FILE_NAME),
    @XmlEnumValue("0")
    NONE(jp.norrolor.neosj.common.entity.config.SubEventSortUnit.NONE);

    /**
     * Fixed per constant by the constructor, and returned by both convert() and the Lombok getter,
     * so a parsed "1" yields the config FILE_NAME.
     */
    private final jp.norrolor.neosj.common.entity.config.SubEventSortUnit convertedValue;

    SubEventSortUnit(jp.norrolor.neosj.common.entity.config.SubEventSortUnit convertedValue) {
        this.convertedValue = convertedValue;
    }

    @Override
    public jp.norrolor.neosj.common.entity.config.SubEventSortUnit convert() {
        return convertedValue;
    }
}
