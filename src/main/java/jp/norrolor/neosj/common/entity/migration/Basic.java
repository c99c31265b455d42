/*
 * Holds the basic XML block as JAXB-bound fields, with Lombok generating accessors, equals,
 * hashCode and toString.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * FIELD access lets JAXB bind the private fields directly without going through the Lombok
 * accessors.
 */
@Data
@XmlRootElement(name = "basic")
@XmlAccessorType(XmlAccessType.FIELD)
public class Basic {
    /**
     * Wrapper types are used, so an element missing from the XML leaves its field null rather than
     * 0 or false.
     */
    @XmlElement(name = "history-days")
    private Integer historyDays;

    @XmlElement(name = "sample-no-mode")
    private SampleNoMode sampleNoMode;

    @XmlElement(name = "event-mark")
    private Boolean eventMark;

    @XmlElement(name = "sample-create")
    private Boolean sampleCreate;

    @XmlElement(name = "sn-display")
    private Boolean snDisplay;

    @XmlElement(name = "sp-display")
    private Boolean spDisplay;

    @XmlElement(name = "ep-display")
    private Boolean epDisplay;

    @XmlElement(name = "ss-display")
    private Boolean ssDisplay;

    @XmlElement(name = "ts-display")
    private Boolean tsDisplay;

    @XmlElement(name = "dp-display")
    private Boolean dpDisplay;

    @XmlElement(name = "fc-display")
    private Boolean fcDisplay;
}
