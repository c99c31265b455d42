/*
 * JAXB mapping of the order element in the upload-completion result: the id attribute, the lab
 * number and the order date as plain strings, and a nested receipt element. With FIELD access,
 * JAXB binds the fields directly, and Lombok supplies the accessors.
 */
package jp.norrolor.neosj.common.entity.api.completeUpload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "order")
@XmlAccessorType(XmlAccessType.FIELD)
public class CompleteUploadOrder {

    /** 注文ID */
    @XmlAttribute
    private String id;

    /** ラボ受付番号 */
    @XmlElement(name = "order-lab-no")
    private String orderLabNo;

    /** 注文日時(yyyy-MM-dd HH:mm:ss) */
    @XmlElement(name = "order-date")
    private String orderDate;

    /** 注文書 */
    @XmlElement(name = "receipt")
    private Receipt receipt;
}
