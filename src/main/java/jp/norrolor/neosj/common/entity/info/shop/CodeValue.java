/*
 * Shared mapping for elements that have an id attribute and text content. It is declared without
 * @XmlRootElement, so JAXB binds it through the fields that reference it.
 */
package jp.norrolor.neosj.common.entity.info.shop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * id属性と値を持つ要素(生産拠点・配送業者)
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class CodeValue {

    @XmlAttribute
    private String id;

    @XmlValue
    private String value;
}
