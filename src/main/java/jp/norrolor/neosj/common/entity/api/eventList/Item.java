/*
 * Maps one item element of an event. Row, id, type and surface stay strings. JAXB parses the ratio
 * bounds into Double, and a missing attribute leaves that bound null. The element text becomes the
 * product name in value.
 */
package jp.norrolor.neosj.common.entity.api.eventList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

@Data
@XmlRootElement(name = "item")
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {

	/** 行 */
	@XmlAttribute
	private String row;

	/** 商品ID */
	@XmlAttribute
	private String id;

	/** 種別(1:スナップ, 2:集合) */
	@XmlAttribute
	private String type;

	/** 面 */
	@XmlAttribute
	private String surface;

	/** 長辺/短辺比率の下限 */
	@XmlAttribute(name = "min-ratio")
	private Double minRatio;

	/** 長辺/短辺比率の上限 */
	@XmlAttribute(name = "max-ratio")
	private Double maxRatio;

	/** 商品名 */
	@XmlValue
	private String value;
}
