/*
 * Wraps the repeated menu-config elements under a menu-configs root into one list for JAXB.
 */
package jp.norrolor.neosj.common.entity.migration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "menu-configs")
@XmlAccessorType(XmlAccessType.FIELD)
public class MenuConfigs {
	/**
	 * Each menu-config child becomes one list entry, in document order.
	 */
	@XmlElement(name = "menu-config")
	private List<MenuConfig> menuConfigList;
	/**
	 * Lombok does not generate accessors that already exist, so these hand-written ones are used.
	 */
	public List<MenuConfig> getMenuConfigList() {
		return menuConfigList;
	}
	public void setMenuConfigList(List<MenuConfig> menuConfigList) {
		this.menuConfigList = menuConfigList;
	}
}
