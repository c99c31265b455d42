/*
 * Groups the basic, menu, syasyoku and sub-event blocks as nested JAXB elements under a
 * basic-default root.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "basic-default")
@XmlAccessorType(XmlAccessType.FIELD)
public class BasicDefault {
    @XmlElement(name = "basic")
    private Basic basic;

    /**
     * Lombok derives accessors from the field name, so they are getMenueConfigs and
     * setMenueConfigs despite the menu-configs element name.
     */
    @XmlElement(name = "menu-configs")
    private MenuConfigs menueConfigs;

    @XmlElement(name = "syasyoku-config")
    private SyasyokuConfig syasyokuConfig;

    @XmlElement(name = "sub-event-config")
    private SubEventConfig subEventConfig;
}
