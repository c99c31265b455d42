package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: Option
 * 概要	: オプション
 * </PRE>
 */
@Data
@XmlRootElement(name = "option")
@XmlAccessorType(XmlAccessType.FIELD)
public class Option {

	/**
	 * オプション種別(1:データディスク付加, 2:DL付カード)
	 */
	@XmlValue
	private String value;

}
