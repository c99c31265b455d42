/*
 * Maps a Contents XML element to an identifier, an import identifier and a nested ImageList of
 * Image entries, which JAXB reads or writes.
 */
package jp.norrolor.neosj.common.entity.media.contents;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * With field access, JAXB binds the private fields directly, not the getters and setters Lombok
 * generates.
 */
@XmlRootElement(name="Contents")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class MediaContents {

    /** 商品コード */
    @XmlElement(name = "Identifier")
    private String identifier;
    /** 該当情報 */
    @XmlElement(name = "ImportIdentifier")
    private String importIdentifier;
    /** ImageList */
    @XmlElement(name = "ImageList")
    private ImageList imageList;

}
