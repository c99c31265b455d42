/*
 * Maps item-template: the type attribute and the text value are both kept as unparsed strings,
 * holding the background-colour type ID and the template ID.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * 商品のテンプレート(type: 背景色のTYPE ID, 値: TEMPLATE ID)
 */
@XmlRootElement(name = "item-template")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ItemTemplate {
    @XmlAttribute
    String type;

    @XmlValue
    String value;
}
