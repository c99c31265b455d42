/*
 * Binds an item XML element through JAXB: id and the two date attributes sit on the element
 * itself, while names, type codes, sizes, start and end times, display settings, a nested surface
 * and repeated attach, base, template, string and tag entries are child elements.
 * LocalDateTimeAdapter converts each date value between its XML text and LocalDateTime. Lombok
 * @Data generates accessors, equals, hashCode and toString.
 */
package jp.norrolor.neosj.common.entity.info.item;

import java.time.LocalDateTime;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jp.norrolor.neosj.common.entity.adapter.LocalDateTimeAdapter;
import lombok.Data;

/**
 * ITEM要素
 */
@XmlRootElement(
        name = "item"
)
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Item {
    /**
     * With FIELD access JAXB binds every non-static, non-transient field, including these
     * package-private ones, whether annotated or not.
     */
    @XmlAttribute
    String id;

    @XmlAttribute(
            name = "reg-date"
    )
    @XmlJavaTypeAdapter(LocalDateTimeAdapter.class)
    LocalDateTime regDate;

    @XmlAttribute(
            name = "modify-date"
    )
    @XmlJavaTypeAdapter(LocalDateTimeAdapter.class)
    LocalDateTime modifyDate;

    @XmlElement(
            name = "item-name"
    )
    String itemName;

    @XmlElement(
            name = "item-type"
    )
    Integer itemType;

    @XmlElement(
            name = "item-size-name"
    )
    String itemSizeName;

    @XmlElement(
            name = "item-size1"
    )
    Integer itemSize1;

    @XmlElement(
            name = "item-size2"
    )
    Integer itemSize2;

    @XmlElement(
            name = "item-mrg"
    )
    Integer itemMrg;

    @XmlElement(
            name = "item-start"
    )
    @XmlJavaTypeAdapter(LocalDateTimeAdapter.class)
    LocalDateTime itemStart;

    @XmlElement(
            name = "item-end"
    )
    @XmlJavaTypeAdapter(LocalDateTimeAdapter.class)
    LocalDateTime itemEnd;

    @XmlElement(
            name = "display-name"
    )
    String displayName;

    @XmlElement(
            name = "display-type"
    )
    Integer displayType;

    @XmlElement
    Surface surface;

    /**
     * Each item-attach element directly under item becomes one list entry, in document order, with
     * no wrapper element around the group.
     */
    @XmlElement(
            name = "item-attach"
    )
    List<ItemAttach> itemAttachList;

    @XmlElement(
            name = "item-base"
    )
    List<ItemBase> itemBaseList;

    @XmlElement(
            name = "item-template"
    )
    List<ItemTemplate> itemTemplateList;

    @XmlElement(
            name = "item-string"
    )
    List<ItemString> itemStringList;

    @XmlElement(
            name = "item-tag"
    )
    List<String> itemTagList;

    /**
     * Excluded from binding, so this field is neither read from nor written to the XML document.
     */
    @XmlTransient
    String type;
}
