/*
 * JAXB mapping of one event in the event list response. Simple children are kept as strings. The
 * order start timestamp and order end date are converted by ZonedDateTimeAdapter and
 * LocalDateAdapter. The product, event, delivery and web-sale children bind to the ProductType,
 * EventType, DeliveryType and WebSale types from the order event package. The items child nests an
 * Items wrapper that holds the item list, and a missing element leaves its field null.
 */
package jp.norrolor.neosj.common.entity.api.eventList;

import java.time.LocalDate;
import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import jp.norrolor.neosj.common.entity.adapter.LocalDateAdapter;
import jp.norrolor.neosj.common.entity.adapter.ZonedDateTimeAdapter;
import jp.norrolor.neosj.common.entity.order.event.DeliveryType;
import jp.norrolor.neosj.common.entity.order.event.EventType;
import jp.norrolor.neosj.common.entity.order.event.ProductType;
import jp.norrolor.neosj.common.entity.order.event.WebSale;
import lombok.Data;

/**
 * FIELD access makes JAXB read and write the annotated fields directly, so Lombok's getters and
 * setters take no part in parsing.
 */
@Data
@XmlRootElement(name = "event")
@XmlAccessorType(XmlAccessType.FIELD)
public class Event {

	/** ID */
	@XmlAttribute
	private String id;

	/** グループ */
	@XmlElement(name = "group")
	private String group;

	/** 名称 */
	@XmlElement(name = "name")
	private String name;

	/** Web注文開始日時 */
	@XmlElement(name = "order-start-date-time")
	@XmlJavaTypeAdapter(ZonedDateTimeAdapter.class)
	private ZonedDateTime orderStartDateTime;

	/** Web注文終了日 */
	@XmlElement(name = "order-end-date")
	@XmlJavaTypeAdapter(LocalDateAdapter.class)
	private LocalDate orderEndDate;

	/** 商品タイプ */
	@XmlElement(name = "product-type")
	private ProductType productType;

	/** イベント種別 */
	@XmlElement(name = "event-type")
	private EventType eventType;

	/** 配送種別 */
	@XmlElement(name = "delivery-type")
	private DeliveryType deliveryType;

	/** WEB売上区分 */
	@XmlElement(name = "web-sale")
	private WebSale webSale;

	/** 商品リスト */
	@XmlElement(name = "items")
	private Items items;
}
