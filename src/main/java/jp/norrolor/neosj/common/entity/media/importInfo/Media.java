/*
 * Maps a Media XML element: its Quantity attribute plus a nested ContentsList of Contents entries.
 */
package jp.norrolor.neosj.common.entity.media.importInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Quantity is kept as a string, so JAXB does no numeric check and accepts any text or none.
 */
@XmlRootElement(name="Media")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Media {

    /** 数量 */
    @XmlAttribute(name ="Quantity")
    private String quantity;
    /** ContentsListタグ */
    @XmlElement(name = "ContentsList")
    private ContentsList contentsList;


}
