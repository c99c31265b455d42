package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: Images
 * 概要	: 画像情報リスト
 * </PRE>
 */
@Data
@XmlRootElement(name = "images")
@XmlAccessorType(XmlAccessType.FIELD)
public class Images {

	/**
	 * 画像情報
	 */
	@XmlElement(name = "image")
	private List<Image> imageList;

}
