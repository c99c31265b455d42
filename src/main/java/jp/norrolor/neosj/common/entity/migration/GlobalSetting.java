/*
 * Holds the global-setting XML block as JAXB-bound fields with Lombok accessors; each stays null
 * when its element is missing.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "global-setting")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlobalSetting {
    @XmlElement(name = "is-create-sample")
    private Boolean isCreateSample;

    @XmlElement(name = "is-title-blank")
    private Boolean isTitleBlank;

    /**
     * Kept as raw element text; JAXB applies no conversion.
     */
    @XmlElement(name = "sample-title")
    private String sampleTitle;
}
