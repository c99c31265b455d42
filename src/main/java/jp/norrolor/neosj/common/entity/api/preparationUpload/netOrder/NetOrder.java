package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: NetOrder
 * 概要	: 注文情報(net_order.xml)
 * </PRE>
 */
@Data
@XmlRootElement(name = "order")
@XmlAccessorType(XmlAccessType.FIELD)
public class NetOrder {

	/**
	 * NET注文ID
	 */
	@XmlAttribute
	private String id;

	/**
	 * 注文種別(1:スナップ等, 2:証明, 3:集合写真, 4:デジカメプリント)
	 */
	@XmlAttribute
	private String type;

	/**
	 * アプリ内注文ID
	 */
	@XmlAttribute(name = "app-order-no")
	private String appOrderNo;

	/**
	 * イベント情報
	 */
	@XmlElement
	private Events events;

	/**
	 * 商品情報
	 */
	@XmlElement
	private Items items;

	/**
	 * 公的証明情報
	 */
	@XmlElement(name = "shomei-info")
	private ShomeiInfo shomeiInfo;

	/**
	 * 商品カテゴリ情報
	 */
	@XmlElement(name = "item-category-info")
	private ItemCategoryInfo itemCategoryInfo;

}
