/*
 * JAXB wrapper for the images element; each image child becomes an entry of imageList, in document
 * order.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name="images")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Images {
    @XmlElement(name="image")
    private List<Image> imageList;
}
