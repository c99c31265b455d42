/*
 * Group variant of category-info that keeps all inherited fields but redeclares absentee shape and
 * string/image trimming as nillable, so their nulls are written as nil elements.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper is false, so equals and hashCode compare only the two fields declared here.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@XmlRootElement(name = "category-info")
@XmlAccessorType(XmlAccessType.FIELD)
public class CategoryInfoForGroup extends CategoryInfo {

    /**
     * 欠席者 形状
     */
    @XmlElement(name = "absentee-shape", nillable = true)
    private String absenteeShape;

    /**
     * 文言・画像トリミング
     */
    @XmlElement(name = "string-image-trimming", nillable = true)
    private String stringImageTrimming;

}
