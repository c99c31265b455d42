package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * サブイベント内の画像
 */
@XmlRootElement(name="image")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Image {
    /** 画像の通し番号 */
    @XmlAttribute
    private String seq;

    /** 画像ID */
    @XmlAttribute
    private String id;

    /** 見本番号 */
    @XmlAttribute(name="sample-no")
    private String sampleNo;

    /** 写植画像の番号(string-image@seq) */
    @XmlAttribute(name="string-image-seq")
    private String stringImageSeq;

    /** ファイル名 */
    @XmlElement(name="file-name", nillable = true)
    private String fileName;

    /** 欠席者 */
    @XmlElement
    private Absentees absentees;
}
