/*
 * Maps XML sample-display codes onto the application's order-goods display enum; JAXB matches
 * element text to a constant and convert() returns its paired application value.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

enum DisplaySampleType implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType> {
    /** インポシ表示 */
    @XmlEnumValue(value="2")
    IMPOSITION(jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType.IMPOSITION),
    
    /** 製品サンプル表示 */
    @XmlEnumValue(value="1")
    PRODUCT(jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType.PRODUCT);

    /**
     * Declaration order differs from the codes: IMPOSITION has text "2" but ordinal 0, and PRODUCT
     * has "1" but ordinal 1, so ordinal() does not equal the XML code.
     */
    private final jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType convertedValue;

    /**
     * @return convertedValue を戻します。
     */
    @Override
    public jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType convert(){
        return convertedValue;
    }

    /**
     * @return convertedValue を戻します。
     */
    public jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType getConvertedValue(){
        return convertedValue;
    }

    private DisplaySampleType(jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType convertedValue){
        this.convertedValue = convertedValue;
    }
}
