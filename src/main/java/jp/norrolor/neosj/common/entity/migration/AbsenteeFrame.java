/*
 * Maps XML frame codes onto the application's order-goods frame enum: JAXB picks a constant by its
 * element text, and convert() returns the application value fixed by the constructor.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

enum AbsenteeFrame implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame>{
    /**
     * Text "1" unmarshals to SQUARE and converts to the application SQUARE; only "1", "2" and "3"
     * are matched here.
     */
    @XmlEnumValue(value="1")
    SQUARE(jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame.SQUARE),

    @XmlEnumValue(value="2")
    ROUND_CORNER(jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame.ROUND_CORNER),

    @XmlEnumValue(value="3")
    ELLIPSE(jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame.ELLIPSE);
    
    private final jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame convertedValue;
    
    @Override
    public jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame convert(){
        return convertedValue;
    }

    /**
     * @return convertedValue を戻します。
     */
    public jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame getConvertedValue(){
        // Reads the same field as convert(), so both calls always agree.
        return convertedValue;
    }

    private AbsenteeFrame(jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame convertedValue){
        this.convertedValue = convertedValue;
    }
}
