package jp.norrolor.neosj.common.entity.media.contents;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Image情報
 *
 */
@XmlRootElement(name="Image")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Image {

    /** Seq */
    @XmlAttribute(name ="Seq")
    private String seq;
    /** サンプルNO */
    @XmlAttribute(name ="SampleNo")
    private String sampleNo;
    /** Type */
    @XmlAttribute(name ="Type")
    private String type;
    /** 親サンプルNo */
    @XmlAttribute(name ="ParentSampleNo")
    private String parentSampleNo;
    /** 写真元ディレクトリ名 */
    @XmlElement(name ="SrcPath", nillable = true)
    private String srcPath;
    /** 保存先ディレクトリ名 */
    @XmlElement(name ="DestPath")
    private String destPath;
}
