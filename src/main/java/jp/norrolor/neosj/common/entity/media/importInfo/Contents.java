package jp.norrolor.neosj.common.entity.media.importInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Contents(import.xml)
 *
 */
@XmlRootElement(name="Contents")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Contents {

    /** Seq */
    @XmlAttribute(name ="Seq")
    private String seq;
    /** メディア番号 */
    @XmlElement(name = "Identifier")
    private String identifier;

}
