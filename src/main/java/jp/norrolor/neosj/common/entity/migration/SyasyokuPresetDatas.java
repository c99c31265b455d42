package jp.norrolor.neosj.common.entity.migration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * 車賞のデータリスト
 *
 */
@XmlRootElement(name = "syasyoku-preset-datas")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class SyasyokuPresetDatas {

    /**
     * 車賞のデータ
     */
    @XmlElement(name = "syasyoku-preset-data")
    private List<SyasyokuPresetData> syasyokuPresetDataList;
}
