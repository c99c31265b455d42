package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 車賞のデータ情報
 *
 */
@XmlRootElement(name = "syasyoku-preset-data")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SyasyokuPresetData {

    /**
     * 種別
     */
    @XmlAttribute(name = "menu-type")
    private MenuType menuType;

    /**
     * プリセット名
     */
    @XmlAttribute(name = "preset-name")
    private String presetName;

    /**
     * 上マージン
     */
    @XmlElement(name = "margin-top")
    private Integer marginTop;

    /**
     * 左マージン
     */
    @XmlElement(name = "margin-left")
    private Integer marginLeft;

    /**
     * 右マージン
     */
    @XmlElement(name = "margin-right")
    private Integer marginRight;

    /**
     * 下マージン
     */
    @XmlElement(name = "margin-bottom")
    private Integer marginBottom;

    /**
     * 行間
     */
    @XmlElement(name = "spacing1")
    private Integer spacing1;

    /**
     * 段落間
     */
    @XmlElement(name = "spacing2")
    private Integer spacing2;

    /**
     * テキストのリスト
     */
    @XmlElement(name = "syasyoku-texts")
    private SyasyokuTexts syasyokuTexts;
}
