/*
 * Wrapper for the items element; each item child is collected into itemList, so the XML nests item
 * directly inside items.
 */
package jp.norrolor.neosj.common.entity.api.eventList;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "items")
@XmlAccessorType(XmlAccessType.FIELD)
public class Items {

	@XmlElement(name = "item")
	private List<Item> itemList;
}
