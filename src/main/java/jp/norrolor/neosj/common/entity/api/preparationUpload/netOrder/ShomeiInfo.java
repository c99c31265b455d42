package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: ShomeiInfo
 * 概要	: 公的証明情報
 * </PRE>
 */
@Data
@XmlRootElement(name = "shomei-info")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShomeiInfo {

	/**
	 * 公的証明商品情報
	 */
	@XmlElement(name = "item")
	private List<ShomeiInfoItem> itemList;

}
