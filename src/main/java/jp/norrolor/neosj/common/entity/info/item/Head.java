/*
 * JAXB binding of a head element, whose default, max and min children each map to a nullable
 * Integer, with Lombok @Data supplying accessors, equals and hashCode.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(
        name = "head"
)
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Head {

    /**
     * The prefix is needed because default is a Java keyword and cannot be a field name.
     */
    @XmlElement(
            name = "default"
    )
    private Integer headDefault;

    @XmlElement(
            name = "max"
    )
    private Integer headMax;

    @XmlElement(
            name = "min"
    )
    private Integer headMin;

}
