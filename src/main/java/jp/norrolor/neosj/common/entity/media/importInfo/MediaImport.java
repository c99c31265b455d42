/*
 * Binds the Import root element: an identifier, a Media block, the import date and mode as plain
 * strings, and an EventInfo block, which JAXB fills as nested objects when reading.
 */
package jp.norrolor.neosj.common.entity.media.importInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * The date and mode are not parsed, so their format is not checked here.
 */
@XmlRootElement(name="Import")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class MediaImport {

    /** 商品コード */
    @XmlElement(name = "Identifier")
    private String identifier;
    /** Mediaタグ */
    @XmlElement(name = "Media")
    private Media media;
    /** 取り込み日 */
    @XmlElement(name = "ImportDate")
    private String importDate;
    /** 取り込みMode */
    @XmlElement(name = "ImportMode")
    private String importMode;
    /** EventInfo */
    @XmlElement(name = "EventInfo")
    private EventInfo eventInfo;

}
