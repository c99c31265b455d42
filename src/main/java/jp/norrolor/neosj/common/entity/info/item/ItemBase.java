/*
 * Maps item-base, which carries only text; @XmlValue places that text, the base item ID, in value.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * サンプル商品の元になる商品ID
 */
@XmlRootElement(name = "item-base")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ItemBase {
    @XmlValue
    String value;
}
