/*
 * Binds one subevent-group element, whose seq and subevent-group-name attributes map straight onto
 * fields; Lombok generates the accessors, equality and toString.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name="subevent-group")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SubEventGroup {
    @XmlAttribute
    private String seq;

    @XmlAttribute(name="subevent-group-name")
    private String subEventGroupName;
}
