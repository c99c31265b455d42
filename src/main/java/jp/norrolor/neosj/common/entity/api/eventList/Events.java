/*
 * Root of the event list response: the store-id attribute plus every repeated event child,
 * collected in document order into the event list. The children are bound directly, with no
 * wrapper element.
 */
package jp.norrolor.neosj.common.entity.api.eventList;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "events")
@XmlAccessorType(XmlAccessType.FIELD)
public class Events {

	/** ストアID(6:SNAPSNAP, 29:SNAPPARK) */
	@XmlAttribute(name = "store-id")
	private String storeId;

	/** イベント */
	@XmlElement(name = "event")
	private List<Event> event;
}
