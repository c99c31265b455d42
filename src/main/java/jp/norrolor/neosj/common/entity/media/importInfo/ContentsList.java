package jp.norrolor.neosj.common.entity.media.importInfo;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * ContentsList
 *
 */
@XmlRootElement(name="ContentsList")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ContentsList {

    /** Contents */
    @XmlElement(name = "Contents")
    private List<Contents> contentsList;

}
