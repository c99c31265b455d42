package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: Items
 * 概要	: 商品情報リスト
 * </PRE>
 */
@Data
@XmlRootElement(name = "items")
@XmlAccessorType(XmlAccessType.FIELD)
public class Items {

	/**
	 * 商品情報
	 */
	@XmlElement(name = "item")
	private List<Item> itemList;

}
