/*
 * Maps a service element to its id attribute and name child. An @XmlElement without a name uses
 * the field name, so the child element must be called name.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * SERVICE要素
 */
@XmlRootElement(name = "service")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Service {
    @XmlAttribute
    String id;

    @XmlElement
    String name;
}
