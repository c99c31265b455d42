/*
 * JAXB binding of a face element: its default, max and min children map to nullable Integer
 * fields, and Lombok @Data supplies accessors, equals and hashCode.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(
        name = "face"
)
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Face {
    /**
     * default is a Java keyword, so the field takes a prefixed name instead.
     */
    @XmlElement(
            name = "default"
    )
    private Integer faceDefault;

    @XmlElement(
            name = "max"
    )
    private Integer faceMax;

    @XmlElement(
            name = "min"
    )
    private Integer faceMin;
}
