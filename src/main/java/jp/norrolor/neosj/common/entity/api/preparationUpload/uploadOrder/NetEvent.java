/*
 * Binds a net-event element through JAXB: id and mode as attributes, the number as a child
 * element.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name="net-event")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class NetEvent {
    @XmlAttribute
    private String id;
    @XmlAttribute
    private NetEventMode mode;
    /**
     * Boxed Integer, so an absent element leaves it null rather than zero.
     */
    @XmlElement(name="okyakusama-bango")
    private Integer okyakusamaBango;
}
