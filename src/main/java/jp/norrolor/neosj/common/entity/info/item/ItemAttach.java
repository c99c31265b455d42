/*
 * Maps item-attach: the type attribute is parsed as an Integer and the element text is kept as
 * value. The fields are package-private, yet Lombok generates public accessors for them.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * 紐付く商品(type=6: サンプル商品)
 */
@XmlRootElement(name = "item-attach")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ItemAttach {
    @XmlAttribute
    Integer type;

    @XmlValue
    String value;
}
