/*
 * Maps one subevent XML element to a JAXB bean: seq, category and group-seq become attributes and
 * the remaining fields become child elements. Because access type is FIELD, JAXB reads and writes
 * the private fields directly, while Lombok generates the accessors.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name="subevent")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SubEvent {
    @XmlAttribute
    private String seq;

    @XmlAttribute
    private String category;

    @XmlAttribute(name="group-seq")
    private String groupSeq;

    /**
     * Nillable elements with a null value are written as empty elements marked xsi:nil rather than
     * left out.
     */
    @XmlElement(name="subevent-name", nillable = true)
    private String subeventName;

    @XmlElement
    private Images images;

    @XmlElement(name="start-sample-no", nillable = true)
    private String startSampleNo;

    @XmlElement(name="end-sample-no", nillable = true)
    private String endSampleNo;

    @XmlElement(nillable = true)
    private String enhance;
}
