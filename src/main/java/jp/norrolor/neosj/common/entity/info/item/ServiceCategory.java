/*
 * Maps service-category: the id attribute, the name child, and every repeated item child gathered
 * into itemList. Item here resolves to this package's Item class, not the event list one.
 */
package jp.norrolor.neosj.common.entity.info.item;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * SERVICE-CATEGORY要素
 */
@XmlRootElement(name = "service-category")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ServiceCategory {
    @XmlAttribute
    String id;

    @XmlElement
    String name;

    @XmlElement(name = "item")
    List<Item> itemList;
}
