/*
 * Maps an event element of the event status response: the id attribute and the status child, bound
 * to EventStatus and left null when the element is missing.
 */
package jp.norrolor.neosj.common.entity.api.eventStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "event")
@XmlAccessorType(XmlAccessType.FIELD)
public class EventStatusEvent {

    /** イベントID */
    @XmlAttribute
    private String id;

    /** ステータス */
    @XmlElement(name = "status")
    private EventStatus status;
}
