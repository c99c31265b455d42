/*
 * JAXB root for the result element of the upload-completion response. It wraps a single order
 * element, bound to CompleteUploadOrder.
 */
package jp.norrolor.neosj.common.entity.api.completeUpload;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.FIELD)
public class CompleteUploadResponseResult {

    /** 注文情報 */
    @XmlElement(name = "order")
    private CompleteUploadOrder order;
}
