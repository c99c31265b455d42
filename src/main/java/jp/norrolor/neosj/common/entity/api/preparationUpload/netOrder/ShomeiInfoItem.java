/*
 * Binds an XML item element to a Java bean through JAXB field access, while Lombok generates
 * accessors, equals, hashCode and toString.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name="item")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ShomeiInfoItem {
    /**
     * Written as an attribute of item rather than a child element, and left off when null.
     */
    @XmlAttribute
    private String id;
    /**
     * This and face-size are not nillable, so a null value drops the element entirely when
     * marshalling.
     */
    @XmlElement(name="y-offset")
    private String yOffset;
    @XmlElement(name="face-size")
    private String faceSize;
    /**
     * Nillable, so null is written as an element marked xsi:nil instead of being omitted; the
     * fields below work the same way.
     */
    @XmlElement(nillable=true)
    private String punching;
    @XmlElement(name="seal-pasting",nillable=true)
    private String sealPasting;
    @XmlElement(name="class-card",nillable=true)
    private String classCard;
    @XmlElement(name="school-badge-trimming-type",nillable=true)
    private String schoolBadgeTrimmingType;
    @XmlElement(name="margin-trimming-type",nillable=true)
    private String marginTrimmingType;
    @XmlElement(name="file-name-print",nillable=true)
    private String fileNamePrint;
}
