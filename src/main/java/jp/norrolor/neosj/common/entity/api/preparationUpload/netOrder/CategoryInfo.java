/*
 * Carries one category-info XML element as two attributes and a set of string child elements. JAXB
 * binds them straight from the fields, and Lombok supplies accessors, equals, hashCode and
 * toString. Every value is kept as text, so counts such as the image number or downloadable days
 * are not parsed here. A null field marked nillable is still written, as a nil element, while a
 * null field without it is left out.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * This class is also the parent of the group variant, so a field added here is inherited there and
 * appears in that element too.
 */
@Data
@XmlRootElement(name = "category-info")
@XmlAccessorType(XmlAccessType.FIELD)
public class CategoryInfo {

    /**
     * seq and type are written as attributes of the category-info tag rather than as child
     * elements, and are left out when null.
     */
    @XmlAttribute
    private String seq;
    @XmlAttribute
    private String type;
    /**
     * 画像点数
     */
    @XmlElement(name = "image-num", nillable = true)
    private String imageNum;

    /**
     * 通常開始カメラ番号
     */
    @XmlElement(name = "item-id", nillable = true)
    private String itemId;

    /**
     * サンプル開始カメラ番号
     */
    @XmlElement(name = "sample-item-id")
    private String sampleItemId;

    /**
     * サンプル用テンプレートID
     */
    @XmlElement(name = "sample-template-id")
    private String sampleTemplateId;

    /**
     * サンプル開始採番
     */
    @XmlElement(name = "start-sample-no")
    private String startSampleNo;

    /**
     * サンプル終了採番
     */
    @XmlElement(name = "end-sample-no")
    private String endSampleNo;

    /**
     * モニター判定
     */
    @XmlElement(name = "monitor-judge", nillable = true)
    private String monitorJudge;

    /**
     * サブイベント設定
     */
    @XmlElement(name = "subevent-settings", nillable = true)
    private String subeventSettings;

    /**
     * サンプル種別
     */
    @XmlElement(name = "sample-type")
    private String sampleType;

    /**
     * 印刷対象
     */
    @XmlElement(name = "print-type")
    private String printType;

    /**
     * ページ割
     */
    @XmlElement
    private String paging;

    /**
     * 欠席者 形状
     */
    @XmlElement(name = "absentee-shape")
    private String absenteeShape;

    /**
     * 文言・画像トリミング
     */
    @XmlElement(name = "string-image-trimming")
    private String stringImageTrimming;

    /**
     * 封入シール貼付け
     */
    @XmlElement(name = "seal-pasting")
    private String sealPasting;

    /**
     * パンチング
     */
    @XmlElement
    private String punching;

    /**
     * 台紙集計表ファイル名印刷
     */
    @XmlElement(name = "file-name-print")
    private String fileNamePrint;

    /**
     * クラスカード
     */
    @XmlElement(name = "class-card")
    private String classCard;

    /**
     * 縁トリミング
     */
    @XmlElement(name = "margin-trimming-type")
    private String marginTrimmingType;

    /**
     * 校章トリミング
     */
    @XmlElement(name = "school-badge-trimming-type")
    private String schoolBadgeTrimmingType;

    /**
     * dlinfo印刷
     */
    @XmlElement(name = "dlinfo-print")
    private String dlinfoPrint;

    /**
     * DL可能日数
     */
    @XmlElement(name = "downloadable-days")
    private String downloadableDays;

}
