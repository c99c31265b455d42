package jp.norrolor.neosj.common.entity.info.shop;

import java.time.LocalDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jp.norrolor.neosj.common.entity.adapter.LocalDateTimeAdapter;
import lombok.Data;

/**
 * GROUP要素(主催団体)
 */
@XmlRootElement(name = "group")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Group {

    /** 団体ID */
    @XmlAttribute
    private String id;

    /** 更新日時 */
    @XmlAttribute(name = "modify-date")
    @XmlJavaTypeAdapter(LocalDateTimeAdapter.class)
    private LocalDateTime modifyDate;

    /** 団体コード */
    @XmlElement(name = "group-code")
    private String groupCode;

    /** 店舗属性 */
    @XmlElement(name = "shop-attr")
    private String shopAttr;

    /** 店舗名 */
    @XmlElement(name = "shop-name")
    private String shopName;

    /** 郵便番号 */
    @XmlElement(name = "shop-zip")
    private String shopZip;

    /** 住所1 */
    @XmlElement(name = "shop-address1")
    private String shopAddress1;

    /** 住所2 */
    @XmlElement(name = "shop-address2")
    private String shopAddress2;

    /** 住所3 */
    @XmlElement(name = "shop-address3")
    private String shopAddress3;

    /** PC使用フラグ */
    @XmlElement(name = "pc-use-flg")
    private Integer pcUseFlg;

    /** ネット注文使用 */
    @XmlElement(name = "web-use-flg")
    private Integer webUseFlg;

    /** ネットSale(2: 利用不可) */
    @XmlElement(name = "web-sale")
    private Integer webSale;

    /** アクセス使用(1: アクセスコード方式) */
    @XmlElement(name = "access-use-flg")
    private Integer accessUseFlg;

    /** 公開期間 */
    @XmlElement(name = "public-period")
    private PublicPeriod publicPeriod;
}
