package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: SampleTitle
 * 概要	: 見本タイトル
 * </PRE>
 */
@Data
@XmlRootElement(name = "sample-title")
@XmlAccessorType(XmlAccessType.FIELD)
public class SampleTitle {

	/**
	 * タイトル種別(0:空白, 4:タイトルあり)
	 */
	@XmlAttribute
	private String type;

	/**
	 * タイトル
	 */
	@XmlValue
	private String title;

}
