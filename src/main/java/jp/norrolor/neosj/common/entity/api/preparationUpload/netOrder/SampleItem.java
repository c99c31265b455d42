package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: SampleItem
 * 概要	: 見本情報
 * </PRE>
 */
@Data
@XmlRootElement(name = "sample-item")
@XmlAccessorType(XmlAccessType.FIELD)
public class SampleItem {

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
	 * 1Ｐ化
	 */
	@XmlAttribute
	private String paging;
	
	/**
	 * ＷＥＢ上げ
	 */
	@XmlAttribute(name = "web-up")
	private String webUp;
	
	/**
	 * 見本番号・個人名表記指定
	 */
	@XmlAttribute(name = "sample-no-mode")
	private String sampleNoMode;

}
