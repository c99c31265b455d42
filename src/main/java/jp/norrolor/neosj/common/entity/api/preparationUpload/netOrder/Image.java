package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: Image
 * 概要	: 画像情報
 * </PRE>
 */
@Data
@XmlRootElement(name = "image")
@XmlAccessorType(XmlAccessType.FIELD)
public class Image {
	
	/**
	 * 画像ID
	 */
	@XmlAttribute
	private String id;
	
	/**
	 * 任意の番号
	 */
	@XmlAttribute(name = "okyakusama-no")
	private String okyakusamaNo;
	
	/**
	 * 支社区民コード
	 */
	@XmlAttribute(name = "customer-no")
	private String customerNo;
	
	/**
	 * 注文数
	 */
	@XmlAttribute
	private String quantity;
	
	/**
	 * 正方形のラミネートの場合に、用紙に表示するトリミング表示の有無
	 */
	@XmlAttribute(name = "trim-indication")
	private String trimIndication;
	
	/**
	 * 日付印字について
	 */
	@XmlAttribute(name = "date-print")
	private String datePrint;

}
