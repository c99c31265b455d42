/*
 * Root JAXB binding for a goods-preset document. It holds a single goods-preset-datas element,
 * which in turn carries the list of individual presets.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "goods-preset")
@XmlAccessorType(XmlAccessType.FIELD)
public class GoodsPreset {
    @XmlElement(name = "goods-preset-datas")
    private GoodsPresetDatas goodsPresetDatas;
}
