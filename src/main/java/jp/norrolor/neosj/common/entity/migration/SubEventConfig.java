/*
 * Binds the sub-event-config XML element to two values: a sort unit, decoded through this
 * package's SubEventSortUnit enum, and an isAsc flag, which stays null when its element is absent.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "sub-event-config")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SubEventConfig {
    @XmlElement(name = "sort-unit")
    private SubEventSortUnit sortUnit;
    @XmlElement(name = "is-asc")
    private Boolean isAsc;
}
