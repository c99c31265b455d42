/*
 * Package-private enum that decodes the XML mode codes "1", "2" and "3" into the same-named
 * constants of the syasyoku SyasyokuMode.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;

@Getter
enum SyasyokuMode implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode> {
    @XmlEnumValue("1")
    THREE_LINES_MODE(jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode.THREE_LINES_MODE),
    @XmlEnumValue("2")
    FREEDOM_MODE(jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode.FREEDOM_MODE),
    @XmlEnumValue("3")
    IMAGE_MODE(jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode.IMAGE_MODE);

    /**
     * Set once per constant and returned by convert(), so an XML value of "2" becomes FREEDOM_MODE
     * in the application enum.
     */
    private final jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode convertedValue;

    SyasyokuMode(jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode convertedValue) {
        this.convertedValue = convertedValue;
    }

    @Override
    public jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode convert() {
        return convertedValue;
    }
}
