package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 車賞の章句（一行）
 *
 */
@XmlRootElement(name = "syasyoku-text")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SyasyokuText {

    /**
     * 行番号
     */
    @XmlElement(name = "line-no")
    private int lineNo;

    /**
     * 章句
     */
    @XmlElement(name = "text")
    private String text;

    /**
     * 横位置
     */
    @XmlElement(name = "h-align")
    private HorizonAlignType hAlign;

    /**
     * 縦位置
     */
    @XmlElement(name = "v-align")
    private VerticalAlignType vAlign;

    /**
     * フォント
     */
    @XmlElement(name = "font-name")
    private String fontName;

    /**
     * フォントサイズ
     */
    @XmlElement(name = "font-size")
    private Integer fontSize;

    /**
     * フォントカラー
     */
    @XmlElement(name = "font-color")
    private String fontColor;
}
