/*
 * Maps a surface element: the id is an attribute, and the display name is the element text, bound
 * to name through @XmlValue.
 */
package jp.norrolor.neosj.common.entity.info.item;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * 面(光沢等)
 */
@XmlRootElement(name = "surface")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Surface {
    @XmlAttribute
    String id;

    @XmlValue
    String name;
}
