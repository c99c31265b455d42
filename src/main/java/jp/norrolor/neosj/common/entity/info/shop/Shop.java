package jp.norrolor.neosj.common.entity.info.shop;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * SHOP要素
 */
@XmlRootElement(name = "shop")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class Shop {

    /** 店舗ID */
    @XmlAttribute
    private String id;

    /** お客様連絡番号 */
    @XmlElement(name = "pps-shop-cd")
    private String ppsShopCd;

    /** 店舗名 */
    @XmlElement(name = "shop-name")
    private String shopName;

    /** 店舗名よみ */
    @XmlElement(name = "shop-name-yomi")
    private String shopNameYomi;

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

    /** メールアドレス */
    @XmlElement(name = "shop-mail")
    private String shopMail;

    /** 電話番号 */
    @XmlElement(name = "shop-tel")
    private String shopTel;

    /** 生産拠点 */
    @XmlElement(name = "production-base")
    private CodeValue productionBase;

    /** 配送業者 */
    @XmlElement(name = "delivery-business")
    private CodeValue deliveryBusiness;

    /** PC使用フラグ */
    @XmlElement(name = "pc-use-flg")
    private Integer pcUseFlg;

    /** 自店処理フラグ */
    @XmlElement(name = "self-labo-flg")
    private Integer selfLaboFlg;
}
