package jp.norrolor.neosj.common.entity.migration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 車賞のテキストリスト
 *
 */
@XmlRootElement(name = "syasyoku-texts")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SyasyokuTexts {

    /**
     * テキストのリスト
     */
    @XmlElement(name = "syasyoku-text")
    private List<SyasyokuText> syasyokuTextList;
}
