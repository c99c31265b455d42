package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: Events
 * 概要	: 各イベントに付与された任意の番号
 * </PRE>
 */
@Data
@XmlRootElement(name = "events")
@XmlAccessorType(XmlAccessType.FIELD)
public class Events {
	
	/**
	 * イベント中に設定された任意の番号
	 */
	@XmlElement(name = "okyakusama-no", nillable = true)
	private String okyakusamaNo;

}
