/*
 * Maps the receipt element: the format attribute goes to format, and the element's text, the order
 * form URL, goes to value through @XmlValue.
 */
package jp.norrolor.neosj.common.entity.api.completeUpload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

@Data
@XmlRootElement(name = "receipt")
@XmlAccessorType(XmlAccessType.FIELD)
public class Receipt {

    /** 形式 */
    @XmlAttribute
    private String format;

    /** 注文書のURL */
    @XmlValue
    private String value;
}
