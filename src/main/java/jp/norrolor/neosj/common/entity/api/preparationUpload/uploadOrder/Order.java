/*
 * Binds an order element holding one net-event and one net-order child, with id as an attribute.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name="order")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Order {
    @XmlAttribute
    private String id;
    /**
     * Both children start as empty instances, so a new Order marshals both elements even before
     * any value is set; setting either to null omits it.
     */
    @XmlElement(name="net-event")
    private NetEvent netEvent = new NetEvent();
    @XmlElement(name="net-order")
    private NetOrder netOrder = new NetOrder();
}
