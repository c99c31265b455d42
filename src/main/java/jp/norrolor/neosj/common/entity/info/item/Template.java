/*
 * Maps a template element: the id attribute, the name, a pict-num count parsed as an Integer, and
 * a shomei-restrict child bound to ShomeiRestrict. A missing child leaves its field null,
 * including pictNum, because it is boxed.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * TEMPLATE要素
 */
@XmlRootElement(name = "template")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Template {
    @XmlAttribute
    String id;

    @XmlElement
    String name;

    /** 写真枚数(1: 単品, 1以外: 面付け) */
    @XmlElement(name = "pict-num")
    Integer pictNum;

    @XmlElement(name = "shomei-restrict")
    ShomeiRestrict shomeiRestrict;
}
