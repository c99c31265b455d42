package jp.norrolor.neosj.common.entity.media.contents;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * ImageList
 *
 */
@XmlRootElement(name="ImageList")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ImageList {

    /** Image情報 */
    @XmlElement(name ="Image")
    private List<Image> imageList;
}
