/*
 * Holds the absentee-info block of an XML payload as four strings, which JAXB binds straight from
 * the fields as child elements.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Every element is nillable, so a null field is written as an element marked xsi:nil rather than
 * being left out.
 */
@Data
@XmlRootElement(name = "absentee-info")
@XmlAccessorType(XmlAccessType.FIELD)
public class AbsenteeInfo {

    /**
     * 枠線
     */
    @XmlElement(nillable = true)
    private String border;

    /**
     * 形状
     */
    @XmlElement(nillable = true)
    private String shape;

    /**
     * 位置
     */
    @XmlElement(nillable = true)
    private String position;

    /**
     * 余白
     */
    @XmlElement(nillable = true)
    private String margin;

}
