package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 欠席者画像
 */
@XmlRootElement(name="absentee")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Absentee {
    /** 画像の通し番号 */
    @XmlAttribute
    private String seq;

    /** 画像ID */
    @XmlAttribute
    private String id;

    /** ファイル名 */
    @XmlElement(name="file-name", nillable = true)
    private String fileName;
}
