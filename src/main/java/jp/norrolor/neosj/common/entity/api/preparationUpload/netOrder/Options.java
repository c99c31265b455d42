package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: Options
 * 概要	: オプションリスト
 * </PRE>
 */
@Data
@XmlRootElement(name = "options")
@XmlAccessorType(XmlAccessType.FIELD)
public class Options {

	/**
	 * オプション
	 */
	@XmlElement(name = "option")
	private List<Option> optionList;

}
