/*
 * Maps a type element to its id attribute and its name and sort-no children. sortNo is a boxed
 * Integer, so it is null rather than zero when sort-no is absent.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * TYPE要素(見本の背景色)
 */
@XmlRootElement(name = "type")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Type {
    @XmlAttribute
    String id;

    @XmlElement
    String name;

    @XmlElement(name = "sort-no")
    Integer sortNo;
}
