package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 車賞プリセット情報
 *
 */
@XmlRootElement(name = "syasyokuPreset")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SyasyokuPreset {

    /**
     * 車賞のプリセット情報
     */
    @XmlElement(name = "syasyoku-preset-datas")
    private SyasyokuPresetDatas syasyokuPresetDatas;
}
