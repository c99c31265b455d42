/*
 * Binds one preset entry. Its menu type and preset name are read from XML attributes, and its
 * global and per-type settings are read from child elements.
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
public class GoodsPresetData {
    @XmlAttribute(name = "menu-type")
    private MenuType menuType;
    @XmlAttribute(name = "preset-name")
    private String presetName;
    /**
     * If the global-setting or type-settings element is absent, the field stays null, so callers
     * check for null before reading it.
     */
    @XmlElement(name = "global-setting")
    private GlobalSetting globalSetting;
    @XmlElement(name = "type-settings")
    private TypeSettings typeSettings;
}
