/*
 * Wraps one Item so that its signature category tag, name tag and number tags can be held beside
 * the item's own fields. The constructor copies each listed field from the source item, and
 * ItemInfoService.convertToShomeiItem then sets the tags. Lombok generates the accessors, and
 * equality includes Item's fields through callSuper.
 */
package jp.norrolor.neosj.feature.itemInfo;

import java.util.ArrayList;
import java.util.List;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Tag;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 署名データ登録の商品と、そのカテゴリ・名前・数量タグを保持する
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ShomeiItem extends Item {
    private Tag categoryTag;
    private Tag nameTag;
    /**
     * Starts empty in the constructor and keeps tags in the order they were added.
     */
    private List<Tag> numTagList;

    public ShomeiItem(Item item) {
        setId(item.getId());
        setRegDate(item.getRegDate());
        setModifyDate(item.getModifyDate());
        setItemName(item.getItemName());
        setItemType(item.getItemType());
        setItemSizeName(item.getItemSizeName());
        setItemSize1(item.getItemSize1());
        setItemSize2(item.getItemSize2());
        setItemMrg(item.getItemMrg());
        setItemStart(item.getItemStart());
        setItemEnd(item.getItemEnd());
        setDisplayName(item.getDisplayName());
        setDisplayType(item.getDisplayType());
        setSurface(item.getSurface());
        setItemAttachList(item.getItemAttachList());
        setItemBaseList(item.getItemBaseList());
        setItemTemplateList(item.getItemTemplateList());
        setItemStringList(item.getItemStringList());
        setItemTagList(item.getItemTagList());
        setType(item.getType());

        numTagList = new ArrayList<>();
    }

    public void addNumTag(Tag tag) {
        numTagList.add(tag);
    }

    /**
     * Null when no number tag has been added.
     */
    public Tag getFirstNumTag() {
        if (0 < numTagList.size()) {
            return numTagList.get(0);
        }

        return null;
    }
}
