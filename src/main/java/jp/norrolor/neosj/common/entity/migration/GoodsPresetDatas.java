/*
 * Binds the goods-preset-datas element, collecting each goods-preset-data child into a list in
 * document order.
 */
package jp.norrolor.neosj.common.entity.migration;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "goods-preset-datas")
@XmlAccessorType(XmlAccessType.FIELD)
public class GoodsPresetDatas {
    /**
     * There is no XmlElementWrapper, so the repeated children sit directly beneath
     * goods-preset-datas.
     */
    @XmlElement(name = "goods-preset-data")
    private List<GoodsPresetData> goodsPresetDataList;
}
