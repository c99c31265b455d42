/*
 * Binds an EventInfo XML element that holds one OkyakusamaNo text value as a string.
 */
package jp.norrolor.neosj.common.entity.media.importInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * When OkyakusamaNo is absent, JAXB leaves the field null.
 */
@XmlRootElement(name="EventInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class EventInfo {

    /** お客様No */
    @XmlElement(name = "OkyakusamaNo")
    private String okyakusamaNo;
}
