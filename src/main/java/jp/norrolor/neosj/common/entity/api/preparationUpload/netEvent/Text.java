package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * 写植の文字列(1行)
 */
@XmlRootElement(name="text")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Text {
    /** 行番号 */
    @XmlAttribute
    private String seq;

    /** 文字列 */
    @XmlValue
    private String text;
}
