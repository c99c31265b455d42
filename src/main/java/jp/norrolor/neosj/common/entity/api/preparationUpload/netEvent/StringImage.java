/*
 * Maps one string-image element, with seq and mode as attributes and optional vertical and
 * horizontal image children.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "string-image")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class StringImage {

    @XmlAttribute
    private String seq;

    @XmlAttribute
    private String mode;

    /**
     * Without nillable, a null vertImage or horzImage is simply omitted from the XML.
     */
    @XmlElement(name = "vert-image")
    private VertImage vertImage;

    @XmlElement(name = "horz-image")
    private HorzImage horzImage;
}
