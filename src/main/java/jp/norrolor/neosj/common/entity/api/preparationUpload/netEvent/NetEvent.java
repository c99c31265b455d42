/*
 * Maps the event XML root through JAXB field access. system and id bind as attributes, and the
 * other fields bind as child elements. Four of those children are nested element groups:
 * publication, subevents, string images and subevent groups.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "event")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class NetEvent {

    @XmlAttribute
    private String system;

    @XmlAttribute
    private String id;

    /**
     * nillable makes a null value write as an empty element marked xsi:nil instead of being
     * dropped; the same holds for the next four string fields.
     */
    @XmlElement(name = "okyakusama-no", nillable = true)
    private String okyakusamaNo;

    @XmlElement(name = "event-name", nillable = true)
    private String eventName;

    @XmlElement(name = "event-mark", nillable = true)
    private String eventMark;

    @XmlElement(name = "eventer-id", nillable = true)
    private String eventerId;

    @XmlElement(name = "receiving-date", nillable = true)
    private String receivingDate;

    /**
     * Fields without nillable, such as this one and those below, are left out of the XML when
     * null.
     */
    @XmlElement(name = "event-publication")
    private EventPublication eventPublication;

    @XmlElement(name = "subevents")
    private SubEvents subEvents;

    @XmlElement(name = "string-images")
    private StringImages stringImages;

    @XmlElement(name = "subevent-groups")
    private SubEventGroups subEventGroups;

    /**
     * Both mode values are plain strings, so no allowed set is checked here.
     */
    @XmlElement(name = "sample-no-mode")
    private String sampleNoMode;

    @XmlElement(name = "import-mode")
    private String importMode;
}
