/*
 * Holds the digicameConfig XML block as JAXB-bound fields with Lombok accessors; the flags and
 * default-item stay null when their elements are absent.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Lombok puts get before wrapper Boolean fields, so the getters are getIsEnhanceAllowed and
 * getIsAssembleMonitorJudge.
 */
@Data
@XmlRootElement(name = "digicameConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class DigicameConfig {
    @XmlElement(name = "is-enhance-allowed")
    private Boolean isEnhanceAllowed;

    @XmlElement(name = "is-assemble-monitor-judge")
    private Boolean isAssembleMonitorJudge;

    @XmlElement(name = "use-items")
    private UseItems useItems;

    @XmlElement(name = "default-item")
    private String defaultItem;
}
