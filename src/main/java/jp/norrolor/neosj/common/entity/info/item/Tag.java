/*
 * Maps a tag element: the id and flg attributes plus the name, value1 and value2 children. Each
 * child takes its field name as its element name, and every value stays an unparsed string.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * TAG要素
 */
@XmlRootElement(name = "tag")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Tag {
    @XmlAttribute
    String id;

    /** フラグ(TagFlagのコード) */
    @XmlAttribute
    String flg;

    @XmlElement
    String name;

    @XmlElement
    String value1;

    @XmlElement
    String value2;
}
