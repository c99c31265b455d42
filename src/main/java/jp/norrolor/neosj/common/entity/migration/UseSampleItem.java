/*
 * Maps use-sample-item to an id attribute and a use flag. use is a primitive boolean, so a missing
 * attribute reads as false.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name="use-sample-item")
@XmlAccessorType(XmlAccessType.FIELD)
public class UseSampleItem {
	/** 見本商品ID */
	@XmlAttribute(name="id")
	private String id;
	/** 使用有無 */
	@XmlAttribute(name="use")
	private boolean use;
}
