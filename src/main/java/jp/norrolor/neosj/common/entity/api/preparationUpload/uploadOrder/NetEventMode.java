/*
 * The mode attribute carries NEW as "0" and APPEND as "90".
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder;

import javax.xml.bind.annotation.XmlEnumValue;

public enum NetEventMode {
    @XmlEnumValue("0")NEW,
    @XmlEnumValue("90")APPEND
}
