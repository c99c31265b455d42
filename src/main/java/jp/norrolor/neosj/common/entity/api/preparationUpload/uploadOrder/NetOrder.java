/*
 * Maps the net-order element, whose only bound data is its id attribute; JAXB ignores any other
 * content by default.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name="net-order")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class NetOrder {
    @XmlAttribute
    private String id;
}
