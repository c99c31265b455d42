/*
 * Holds the settings for one menu as read from a menu-config element: the menu code in an
 * attribute, and up to three nested sections.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "menu-config")
@XmlAccessorType(XmlAccessType.FIELD)
public class MenuConfig {
	/**
	 * The attribute text, such as "SN", is matched against the XmlEnumValue codes in MenuType.
	 */
	@XmlAttribute(name = "menu")
	private MenuType menuType;
	@XmlElement(name = "goods-sample-configs")
	private GoodsSampleConfigs goodsSampleConfigs;
	@XmlElement(name = "shomei-config")
	private ShomeiConfig shomeiConfig;
	@XmlElement(name = "digicame-config")
	private DigicameConfig digicameConfig;
}
