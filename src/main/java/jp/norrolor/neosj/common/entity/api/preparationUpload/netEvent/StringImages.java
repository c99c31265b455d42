/*
 * Maps a string-images element whose string-image children bind to a list of StringImage objects,
 * in the order they appear.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "string-images")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class StringImages {

    /**
     * A null or empty list leaves string-images with no child elements.
     */
    @XmlElement(name = "string-image")
    private List<StringImage> stringImageList;
}
