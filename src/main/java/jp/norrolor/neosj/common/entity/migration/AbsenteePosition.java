/*
 * Maps XML position codes onto the application's order-goods position enum: JAXB selects a
 * constant from the element text and convert() yields its paired application constant.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlEnumValue;

enum AbsenteePosition implements ConvertibleXmlToApp<jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition>{
    /** 右から左 */
    @XmlEnumValue(value="1")
    RIGHT_TO_LEFT(jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition.RIGHT_TO_LEFT),

    /** 左から右 */
    @XmlEnumValue(value="2")
    LEFT_TO_RIGHT(jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition.LEFT_TO_RIGHT);

    /**
     * Fixed per constant by the private constructor; "1" pairs with RIGHT_TO_LEFT and "2" with
     * LEFT_TO_RIGHT, and the names match on both sides.
     */
    private final jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition convertedValue;

    /**
     * @return convertedValue を戻します。
     */
    @Override
    public jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition convert(){
        return convertedValue;
    }

    /**
     * @return convertedValue を戻します。
     */
    public jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition getConvertedValue(){
        return convertedValue;
    }

    private AbsenteePosition(jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition convertedValue){
        this.convertedValue = convertedValue;
    }
}
