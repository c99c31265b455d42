/*
 * Root upload-order element wrapping one order element. The field starts as a new Order, so code
 * building an upload can fill it in without creating it first.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name="upload-order")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class UploadOrder {
    @XmlElement(name="order")
    private Order order = new Order();
}
