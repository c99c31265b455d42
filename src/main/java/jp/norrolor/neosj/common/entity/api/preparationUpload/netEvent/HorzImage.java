package jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 横向き写植画像
 */
@XmlRootElement(name="horz-image")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class HorzImage {
    /** 画像ID */
    @XmlAttribute
    private String id;

    /** ロゴ画像ID */
    @XmlAttribute(name="logo-id")
    private String logoId;

    /** 幅(mm) */
    @XmlElement
    private String width;

    /** 高さ(mm) */
    @XmlElement
    private String height;

    /** 文字列 */
    @XmlElement
    private Texts texts;
}
