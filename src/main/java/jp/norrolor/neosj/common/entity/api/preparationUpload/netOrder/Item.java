package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: Item
 * 概要	: 商品情報
 * </PRE>
 */
@Data
@XmlRootElement(name = "item")
@XmlAccessorType(XmlAccessType.FIELD)
public class Item {

	/**
	 * 商品番号。商品の指定順に応じて一意になるようにすること
	 */
	@XmlAttribute
	private String seq;
	
	/**
	 * 商品指定ID
	 */
	@XmlAttribute
	private String id;
	
	/**
	 * テンプレートID
	 */
	@XmlAttribute(name = "template-id")
	private String templateId;
	
	/**
	 * 商品数量
	 */
	@XmlAttribute
	private String quantity;
	
	/**
	 * 見本
	 */
	@XmlElement(name = "sample-item")
	private SampleItem sampleItem;
	
	/**
	 * 見本タイトル
	 */
	@XmlElement(name = "sample-title")
	private SampleTitle sampleTitle;
	
	/**
	 * モニタ審査
	 */
	@XmlElement(name = "monitor-judge")
	private String monitorJudge;
	
	/**
	 * トリミング
	 */
	@XmlElement
	private String trimming;
	
	/**
	 * 文字の画像変換
	 */
	@XmlElement(name = "string-image", nillable = true)
	private String stringImage;
	
	/**
	 * オプション
	 */
	@XmlElement
	private Options options;
	
	/**
	 * 画像
	 */
	@XmlElement
	private Images images;
	
	/**
	 * 公的証明対応商品に設定する不在時連絡先
	 */
	@XmlElement(name = "absentee-info")
	private AbsenteeInfo absenteeInfo;

}
