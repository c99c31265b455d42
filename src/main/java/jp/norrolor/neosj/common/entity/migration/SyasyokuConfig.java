/*
 * Binds the syasyoku-config XML element through JAXB field access, with Lombok accessors. The mode
 * is read as a numeric code through this package's SyasyokuMode enum; margins, spacings and font
 * size are read as integers, and the font color as raw text.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "syasyoku-config")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SyasyokuConfig {
    @XmlElement(name = "default-mode")
    private SyasyokuMode defaultMode;
    /**
     * Integer wrappers leave each margin null when its element is missing, so callers must check
     * before unboxing.
     */
    @XmlElement(name = "margin-top")
    private Integer marginTop;
    @XmlElement(name = "margin-left")
    private Integer marginLeft;
    @XmlElement(name = "margin-right")
    private Integer marginRight;
    @XmlElement(name = "margin-bottom")
    private Integer marginBottom;
    @XmlElement(name = "spacing1")
    private Integer spacing1;
    @XmlElement(name = "spacing2")
    private Integer spacing2;
    @XmlElement(name = "h-align")
    private HorizonAlignType hAlign;
    @XmlElement(name = "v-align")
    private VerticalAlignType vAlign;
    @XmlElement(name = "font-name")
    private String fontName;
    @XmlElement(name = "font-size")
    private Integer fontSize;
    @XmlElement(name = "font-color")
    private String fontColor;
}
