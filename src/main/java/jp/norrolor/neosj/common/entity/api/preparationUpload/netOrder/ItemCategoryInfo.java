/*
 * Maps an item-category-info XML element through JAXB field access: each repeated category-info
 * child fills the list, and the group field, having no annotation, still binds under its own field
 * name.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <PRE>
 * ファイル名	: ItemCategoryInfo
 * 概要	: 商品カテゴリ情報
 * </PRE>
 */
@Data
@XmlRootElement(name = "item-category-info")
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemCategoryInfo {

	/**
	 * 商品カテゴリ情報
	 */
	@XmlElement(name = "category-info")
    private List<CategoryInfo> categoryInfoList;
    
	/**
	 * 商品カテゴリグループ情報
	 */
    private CategoryInfoForGroup categoryInfoForGroupList;

    /**
     * 商品カテゴリグループ情報の設定（外部からは設定不可）
     */
    private void setCategoryInfoForGroupList(CategoryInfoForGroup categoryInfoForGroupList) {
    	// Declaring this setter privately stops Lombok's @Data from generating a public one, while
    	// JAXB field access still fills the field during unmarshalling.
    	this.categoryInfoForGroupList = categoryInfoForGroupList;
    }
    
}
