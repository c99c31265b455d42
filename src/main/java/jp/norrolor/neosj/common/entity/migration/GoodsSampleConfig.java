/*
 * Binds the goods sample settings for one photo type, read from a basic element. The type
 * attribute selects the PhotoType. Child elements carry assembly flags, item choices, absentee
 * frame and position, sample display options and subevent paging.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "basic")
@XmlAccessorType(XmlAccessType.FIELD)
public class GoodsSampleConfig {
    @XmlAttribute(name = "type")
    private PhotoType photoType;
    /**
     * The flags are Boolean wrappers, so an element missing from the XML leaves the field null
     * rather than false, and callers can tell unset apart from false.
     */
    @XmlElement(name = "is-assemble-syasyoku")
    private Boolean isAssembleSyasyoku;
    @XmlElement(name = "is-assemble-trimming")
    private Boolean isAssembleTrimming;
    @XmlElement(name = "is-assemble-monitor-judge")
    private Boolean isAssembleMonitorJudge;
    @XmlElement(name = "use-items")
    private UseItems useItems;
    /**
     * The default item is kept as plain text and is not bound to a structured type.
     */
    @XmlElement(name = "default-item")
    private String defaultItem;
    @XmlElement(name = "absentee-frame")
    private AbsenteeFrame absenteeFrame;
    @XmlElement(name = "absentee-position")
    private AbsenteePosition absenteePosition;
    @XmlElement(name = "display-sample-type")
    private DisplaySampleType displaySampleType;
    @XmlElement(name = "print-type-selection")
    private PrintTypeSelection printTypeSelection;
    @XmlElement(name = "use-sample-bgcolors")
    private UseSampleBgColors useSampleBgColors;
    @XmlElement(name = "use-sample-items")
    private UseSampleItems useSampleItems;
    @XmlElement(name = "subevent-paging")
    private Boolean subeventPaging;
}
