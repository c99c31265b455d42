/*
 * Binds the shomei-config XML element to fields through JAXB field access, and Lombok generates
 * the accessors, equals, hashCode and toString. Because the flags are Boolean wrappers, a flag
 * stays null when its element is absent, rather than becoming false.
 */
package jp.norrolor.neosj.common.entity.migration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@XmlRootElement(name = "shomei-config")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class ShomeiConfig {
    /**
     * Each element name is set explicitly, because the hyphenated XML names differ from the Java
     * field names.
     */
    @XmlElement(name = "is-create-data-disc")
    private Boolean isCreateDataDisc;
    @XmlElement(name = "is-seal-pasting")
    private Boolean isSealPasting;
    @XmlElement(name = "is-punching")
    private Boolean isPunching;
    @XmlElement(name = "is-file-name-print")
    private Boolean isFileNamePrint;
    @XmlElement(name = "is-class-card-print")
    private Boolean isClassCardPrint;
    @XmlElement(name = "is-assemble-trimming")
    private Boolean isAssembleTrimming;
    @XmlElement(name = "margin-trimming-type")
    private MarginTrimmingType marginTrimmingType;
    @XmlElement(name = "school-badge-trimming-type")
    private SchoolBadgeTrimmingType schoolBadgeTrimmingType;
    @XmlElement(name = "use-items")
    private UseItems useItems;
    /**
     * Kept as raw text, and nothing here checks it against useItems.
     */
    @XmlElement(name = "default-item")
    private String defaultItem;
}
