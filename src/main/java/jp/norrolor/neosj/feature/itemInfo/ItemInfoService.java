/*
 * Serves product data from an ItemInfo snapshot, which each instance loads once when it is built,
 * to the order screens. A MenuType gives a service category and a sample service category. Items
 * are gathered from the matching categories, can be limited to those whose start and end bracket
 * the current time, and are then narrowed by item type code. Signature-registration items are
 * wrapped as ShomeiItem with their category, name and number tags resolved from the shared tag
 * list. Sample items are matched to templates and background-color types. StringConverters render
 * values in combo boxes, and getItemForSyasyoku keeps a lazily built cache per instance.
 */
package jp.norrolor.neosj.feature.itemInfo;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.util.StringConverter;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.ItemAttach;
import jp.norrolor.neosj.common.entity.info.item.ItemInfo;
import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.info.item.ItemTemplate;
import jp.norrolor.neosj.common.entity.info.item.Tag;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.IdcardDlflg;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.ShomeiCategory;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;
import jp.norrolor.neosj.common.entity.order.goods.TagFlag;

/**
 * 商品情報取扱サービス
 *
 */
public class ItemInfoService {

    /**
     * サービスカテゴリ ＞ 商品種別： ｽﾅｯﾌﾟ写真(定型)
     */
    public static final int ITEM_TYPE_SNAP_NORMAL = 401;

    /**
     * サービスカテゴリ ＞ 商品種別： ｽﾅｯﾌﾟ写真(写植)
     */
    public static final int ITEM_TYPE_SNAP_SYASYOKU = 408;

    /**
     * サービスカテゴリ ＞ 商品種別： ｸﾞﾙｰﾌﾟ写真(定型)
     */
    public static final int ITEM_TYPE_GROUP_NORMAL = 402;

    /**
     * サービスカテゴリ ＞ 商品種別： ｸﾞﾙｰﾌﾟ写真(写植)
     */
    public static final int ITEM_TYPE_GROUP_SYASYOKU = 409;

    /**
     * サービスカテゴリ ＞ 商品種別： ｸﾞﾙｰﾌﾟ写真(完成デジタル)
     */
    public static final int ITEM_TYPE_GROUP_COMPLETE = 423;

    /**
     * サービスカテゴリ ＞ 商品種別： ｻﾝﾌﾟﾙ(01)
     */
    public static final int ITEM_TYPE_SAMPLE_01 = 406;

    /**
     * サービスカテゴリ ＞ 商品種別： ｻﾝﾌﾟﾙ(02)
     */
    public static final int ITEM_TYPE_SAMPLE_02 = 407;

    /**
     * サービスカテゴリ ＞ 商品種別： 署名ﾃﾞｰﾀ登録
     */
    public static final int ITEM_TYPE_SHOMEI = 404;

    /**
     * サービスカテゴリ ＞ 商品種別： ｸﾞﾙｰﾌﾟ写真(Vintage)
     */
    public static final int ITEM_TYPE_GROUP_PHOTO_NORMAL = 413;

    /**
     * サービスカテゴリ ＞ 商品種別： ｸﾞﾙｰﾌﾟ写真(Vintage補正なし)
     */
    public static final int ITEM_TYPE_GROUP_PHOTO_WITHOUT_ENHANCE = 424;

    /**
     * サービスカテゴリ ＞ 商品種別： ﾃﾞｼﾞｶﾒﾌﾟﾘﾝﾄ用
     */
    public static final int ITEM_TYPE_DIGICAME_PRINT = 1;

    /**
     * Loaded once per instance at construction and never reassigned here, so every lookup in this
     * service reads the same snapshot.
     */
    private ItemInfo itemInfo = ItemInfo.load();

    /**
     * Created on the first getItemForSyasyoku call and keyed "serviceCategory:itemId". It holds
     * the Item objects taken from itemInfo itself, not copies.
     */
    private Map<String, Item> itemCache;
    /**
     * Maps an item size name to the first non-null ItemString list found for that size while
     * scanning all categories. It is built once, on the first getItemForSyasyoku call.
     */
    private Map<String, List<ItemString>> itemStringMap;

    /**
     * 商品メニューから利用可能なスナップ写真の商品一覧（定型、写植）を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidSnapServiceItemList(MenuType menuType) {
        // Keeps types 401 and 408 only.
        return getValidServiceItemList(menuType, i -> isSnapItemType(i.getItemType()));
    }

    /**
     * 商品メニューから利用可能なスナップ写真（定型）の商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidSnapNormalServiceItemList(MenuType menuType) {
        return getValidServiceItemList(menuType, i -> ITEM_TYPE_SNAP_NORMAL == i.getItemType());
    }

    /**
     * 商品メニューから利用可能なスナップ写真（写植）の商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidSnapSyasyokuServiceItemList(MenuType menuType) {
        return getValidServiceItemList(menuType, i -> ITEM_TYPE_SNAP_SYASYOKU == i.getItemType());
    }

    /**
     * 商品メニューから利用可能なグループ写真の商品一覧（定型、写植、完成デジタル）を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidGroupServiceItemList(MenuType menuType) {
        // Keeps types 402, 409 and 423.
        return getValidServiceItemList(menuType, i -> isGroupItemType(i.getItemType()));
    }

    /**
     * 商品メニューから利用可能なグループ写真（定型）の商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidGroupNormalServiceItemList(MenuType menuType) {
        return getValidServiceItemList(menuType, i -> ITEM_TYPE_GROUP_NORMAL == i.getItemType());
    }

    /**
     * 商品メニューから利用可能なグループ写真（写植）の商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidGroupSyasyokuServiceItemList(MenuType menuType) {
        return getValidServiceItemList(menuType, i -> ITEM_TYPE_GROUP_SYASYOKU == i.getItemType());
    }

    /**
     * 商品メニューから利用可能なグループ写真（完成デジタル）の商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidGroupCompleteServiceItemList(MenuType menuType) {
        return getValidServiceItemList(menuType, i -> ITEM_TYPE_GROUP_COMPLETE == i.getItemType());
    }

    /**
     * 商品メニューから利用可能なグループ写真の商品一覧（Vintage、Vintage補正なし）を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidGroupPhotoServiceItemList(MenuType menuType) {
        // Keeps types 413 and 424.
        return getValidServiceItemList(menuType, i -> isGroupPhotoItemType(i.getItemType()));
    }

    /**
     * 商品メニューから利用可能なグループ写真（Vintage）の商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidGroupPhotoNormalServiceItemList(MenuType menuType) {
        return getValidServiceItemList(menuType, i -> ITEM_TYPE_GROUP_PHOTO_NORMAL == i.getItemType());
    }

    /**
     * 商品メニューから利用可能なグループ写真（Vintage補正なし）の商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidGroupPhotoWithoutEnhanceServiceItemList(MenuType menuType) {
        return getValidServiceItemList(menuType, i -> ITEM_TYPE_GROUP_PHOTO_WITHOUT_ENHANCE == i.getItemType());
    }

    /**
     * 商品メニューから利用可能なデジカメプリントの商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidDigicamePrintServiceItemList(MenuType menuType) {
        // Keeps type 1 only.
        return getValidServiceItemList(menuType, i -> isDigicamePrintItemType(i.getItemType()));
    }

    /**
     * Each call reads the clock again through getAllValidServiceItemList, so repeated calls can
     * return different lists as items start or expire.
     */
    private List<Item> getValidServiceItemList(MenuType menuType, Predicate<? super Item> filter) {
        return getAllValidServiceItemList(menuType).stream()
                .filter(filter)
                .collect(Collectors.toList());
    }

    /**
     * 商品メニューから利用可能な署名データ登録の商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<ShomeiItem> getValidShomeiItemList(MenuType menuType) {
        // Every item reaching the map step has type 404, so convertToShomeiItem always resolves
        // its tags here.
        return getValidServiceItemList(menuType, i -> isShomeiItemType(i.getItemType())).stream()
                .map(i -> convertToShomeiItem(i))
                .collect(Collectors.toList());
    }

    /**
     * 商品メニューから利用可能な署名データ登録の商品一覧を、指定したカテゴリで検索した結果を取得する。
     * 商芸カテゴリ未指定の場合は、すべて取得する。
     *
     * @param menuType 商品メニュー
     * @param shomeiCategory 商芸カテゴリ
     * @return 商芸一覧
     */
    public List<ShomeiItem> getValidShomeiItemListByCategory(MenuType menuType, ShomeiCategory shomeiCategory) {
        // Items lacking a name or category tag are dropped first, so the second filter can read
        // the category tag. A null category keeps every remaining item.
        return getValidShomeiItemList(menuType).stream()
                .filter(i -> (i.getNameTag() != null && i.getCategoryTag() != null))
                .filter(i -> (shomeiCategory == null || i.getCategoryTag().getValue1().equals(shomeiCategory.getCode())))
                .collect(Collectors.toList());
    }

    /**
     * 商品メニューから利用可能な署名データ登録の商品一覧を、指定した名前タグで検索した結果を取得する。
     *
     * @param menuType 商品メニュー
     * @param nameTagId 名前タグId
     * @return 商芸一覧
     */
    public List<ShomeiItem> getValidShomeiItemListByNameTag(MenuType menuType, String nameTagId) {
        // Tag IDs are compared with equals on the tag's ID, so a null nameTagId matches nothing
        // and yields an empty list.
        return getValidShomeiItemList(menuType).stream()
                .filter(i -> (i.getNameTag() != null))
                .filter(i -> (i.getNameTag().getId().equals(nameTagId)))
                .collect(Collectors.toList());
    }

    /**
     * Copies the item into a ShomeiItem, then resolves tags only for type 404. Unknown tag IDs are
     * skipped. Category and name tags are overwritten, so the last one wins, while number tags are
     * appended in order. Example: tags [A(category), B(name), C(num), D(num)] give category A,
     * name B and numbers [C, D]. Items of other types come back with no tags set.
     */
    public ShomeiItem convertToShomeiItem(Item item) {
        ShomeiItem shomeiItem = new ShomeiItem(item);

        if (isShomeiItemType(item.getItemType())) {
            for (String itemTag: item.getItemTagList()) {
                Tag tag = getTag(itemTag);
                if (tag == null) {
                    continue;
                }
                // The constant's code is the receiver of equals, so a tag with a null flag matches
                // no branch and is ignored.
                if (TagFlag.SS_CATEGORY.getCode().equals(tag.getFlg())) {
                    shomeiItem.setCategoryTag(tag);
                } else if (TagFlag.SS_NAME.getCode().equals(tag.getFlg())) {
                    shomeiItem.setNameTag(tag);
                } else if (TagFlag.SS_NUM.getCode().equals(tag.getFlg())) {
                    shomeiItem.addNumTag(tag);
                }
            }
        }
        return shomeiItem;
    }

    /**
     * Linear scan of the whole tag list. Returns the first tag with this ID, or null when none has
     * it.
     */
    private Tag getTag(String tagId) {
        return itemInfo.getTagList().stream()
                .filter(t -> t.getId().equals(tagId))
                .findFirst()
                .orElse(null);
    }

    /**
     * 商品メニューから利用可能なサンプルの商品一覧を取得する。
     *
     * @param menuType
     * @return
     */
    public List<Item> getValidSampleItemList(MenuType menuType) {
        // Draws on the menu's sample service category, not its service category, and keeps types
        // 406 and 407.
        return getAllValidSampleItemList(menuType).stream()
                .filter(i -> isSampleItemType(i.getItemType()))
                .collect(Collectors.toList());
    }

    /**
     * 商品IDに該当するサンプルの商品一覧を取得する。
     *
     * @param menuType 商品メニュー
     * @param itemId サービス商品ID
     * @param printType プリント種類
     * @param sampleType サンプル種類
     * @return
     */
    public List<Item> getValidSampleItemListByServiceItemId(MenuType menuType,
            String itemId,
            PrintType printType,
            DisplaySampleType sampleType) {

        // With no service item ID nothing can match, so a new empty list is returned.
        if (itemId == null) {
            return new ArrayList<Item>();
        }

        // PRODUCT selects single-picture templates and tags whose value1 is the printer or
        // silver-halide code, whatever printType is. Every other sample type selects multi-picture
        // templates and tags whose value1 equals printType's code.
        Predicate<Template> templateFilter;
        Predicate<Tag> tagFilter;
        if (DisplaySampleType.PRODUCT.equals(sampleType)) {
            templateFilter = (template -> template.getPictNum() == 1);
            tagFilter = (tag -> (tag.getValue1() != null
                    && (tag.getValue1().equals(PrintType.PRINTER.getCode()) || tag.getValue1().equals(PrintType.SILVER_HALIDE.getCode()))));
        } else {
            templateFilter = (template -> template.getPictNum() != 1);
            // printType is read only when this lambda runs, and that happens only inside the
            // printType != null block below.
            tagFilter = (tag -> tag.getValue1() != null && tag.getValue1().equals(printType.getCode()));
        }

        // IDs of every template that passes the chosen picture-count rule.
        List<String> templates = itemInfo.getTemplateList().stream()
                .filter(templateFilter)
                .map(t -> t.getId())
                .collect(Collectors.toList());

        // An item is kept when its base, tag and template lists are all non-null, one base entry's
        // value equals itemId, and one template entry points at an allowed template. The stream is
        // lazy, so nothing runs until the collect at the end.
        Stream<Item> tempStream = getValidSampleItemList(menuType).stream()
                .filter(i -> (i.getItemBaseList() != null && i.getItemTagList() != null && i.getItemTemplateList() != null))
                .filter(i -> (0 < i.getItemBaseList().stream().filter(b -> b != null && itemId.equals(b.getValue())).count()))
                .filter(i -> (0 < i.getItemTemplateList().stream().filter(t -> t != null && templates.contains(t.getValue())).count()));

        // When printType is null the tag condition is skipped entirely, even for PRODUCT.
        if (printType != null) {
            List<String> tags = itemInfo.getTagList().stream()
                    .filter(tagFilter)
                    .map(t -> t.getId())
                    .collect(Collectors.toList());

            // Keeps an item if any of its tag IDs is among the selected tags.
            tempStream = tempStream
                    .filter(i -> (0 < i.getItemTagList().stream().filter(t -> t != null && tags.contains(t)).count()));
        }

        return tempStream.collect(Collectors.toList());
    }

    /**
     * サンプル商品の背景色一覧を取得する。
     *
     * @param menuType 商品メニュー
     * @return
     */
    public List<Type> getBackgroundColorList(MenuType menuType) {
        // Takes every valid item in the sample category, not only types 406 and 407.
        return getBackgroundColorList(getAllValidSampleItemList(menuType));
    }

    /**
     * Only template entries feed the color list. The result is built from the type table, so each
     * type appears at most once.
     */
    private List<Type> getBackgroundColorList(List<Item> sampleItemList) {
        // サンプルの背景色を取得、typeテーブルから該当データが無い場合は、該当データ無しの背景色は除外
        List<String> types = sampleItemList.stream()
                .flatMap(i -> i.getItemTemplateList().stream())
                .map(t -> t.getType())
                .distinct()
                .collect(Collectors.toList());

        // Sorted ascending by sortNo. Stream.sorted is stable on this ordered stream, so equal
        // sortNo values keep their type-list order.
        List<Type> typeList = itemInfo.getTypeList().stream()
                .filter(t -> types.contains(t.getId()))
                .sorted((t1, t2) -> t1.getSortNo().compareTo(t2.getSortNo()))
                .collect(Collectors.toList());

        return typeList;
    }

    /**
     * 指定したサンプル商品の背景色一覧を取得する。
     *
     * @param sampleItem サンプル商品
     * @return
     */
    public List<Type> getBackgroundColorListBySampleItem(Item sampleItem) {
        // A null sample gives an empty list rather than a lookup.
        if (sampleItem == null) {
            return new ArrayList<Type>();
        }
        return getBackgroundColorList(Arrays.asList(sampleItem));
    }

    /**
     * 背景色IDを指定して、サンプル商品の背景色データを取得する。
     *
     * @param menuType 商品メニュー
     * @param sampleBackgroundColorId 背景色ID
     * @return
     */
    public Type getBackgroundColorById(MenuType menuType, String sampleBackgroundColorId) {
        // Only IDs among this menu's current sample background colors are found. Any other ID
        // gives null.
        return getBackgroundColorList(menuType).stream()
                .filter(t -> t.getId().equals(sampleBackgroundColorId))
                .findFirst()
                .orElse(null);
    }

    /**
     * 商品IDから、ServiceItemを取得する。
     *
     * @param menuType 商品メニュー
     * @param itemId サービス商品ID
     * @return
     */
    public Item getServiceItemById(MenuType menuType, String itemId) {
        // Defaults to excluding items outside their start/end window.
        return getServiceItemById(menuType, itemId, true);
    }

    /**
     * 商品IDから、ServiceItemを取得する。
     * isExcludeInvalidで有効期限切れの商品を除外することもできる。
     *
     * @param menuType 商品メニュー
     * @param itemId サービス商品ID
     * @return
     */
    public Item getServiceItemById(MenuType menuType, String itemId, boolean isExcludeInvalid) {
        // With isExcludeInvalid false, items outside their date window are searched too. The first
        // item whose ID matches is returned, or null.
        List<Item> list;
        if (isExcludeInvalid) {
            list = getAllValidServiceItemList(menuType);
        } else {
            list = getAllServiceItemList(menuType);
        }

        return list.stream()
                .filter(i -> i.getId().equals(itemId))
                .findFirst()
                .orElse(null);
    }

    /**
     * 署名データ登録のサービス商品をIDで取得する。
     *
     * @param itemId サービス商品ID
     * @return
     */
    public ShomeiItem getShomeiItemById(String itemId) {
        // Always searches the SHOMEI menu's currently valid service items.
        return convertToShomeiItem(getServiceItemById(MenuType.SHOMEI, itemId, true));
    }

    /**
     * サンプル商品一覧から、商品IDが一致する商品を1件取得する。
     *
     * @param menuType 商品メニュー
     * @param itemId サービス商品ID
     * @return
     */
    public Item getSampleItemById(MenuType menuType, String itemId) {
        // Searches only currently valid items of the menu's sample category, and returns the first
        // ID match or null.
        return getAllValidSampleItemList(menuType).stream()
                .filter(i -> i.getId().equals(itemId))
                .findFirst()
                .orElse(null);
    }

    /**
     * グループ写真（Vintage）に付加されるサンプルアイテムを取得する
     *
     * @param menuType 商品メニュー
     * @param itemId 商品ID
     * @return 対応するサンプル商品
     */
    public Item getGroupPhotoSampleItemByServiceItemId(MenuType menuType, String itemId) {
        // Both the Vintage item and its attached sample are resolved against the menu's valid
        // service items, not the sample category list.
        Item item = getServiceItemById(menuType, itemId);
        if (item == null) {
            return null;
        }

        // 紐付く商品IDを取得する
        String sampleItemId = item.getItemAttachList().stream()
               .filter(a -> a.getType() == 6) // 6 = サンプル商品
               .findFirst()
               .orElse(new ItemAttach())
               .getValue();

        // サンプル商品を取得する
        Item sampleItem = getServiceItemById(menuType, sampleItemId);

        // Null when either the item or the attached sample ID is not found. Without a type-6
        // attach, the value of a new ItemAttach is looked up instead.
        return sampleItem;
    }

    /**
     * 商品IDから、Templateを取得する。
     *
     * @param menuType 商品メニュー
     * @param itemId サービス商品ID
     * @return
     */
    public Template getItemTemplateByItemId(MenuType menuType, String itemId) {
        // A missing item gives null, because getItemTemplate accepts null.
        return getItemTemplate(getServiceItemById(menuType, itemId));
    }

    /**
     * 商品データから、Templateを取得する。
     *
     * @param item 商品
     * @return
     */
    public Template getItemTemplate(Item item) {
        // No item, or an item without template entries, has no template.
        if (item == null || item.getItemTemplateList() == null || item.getItemTemplateList().isEmpty()) {
            return null;
        }

        // 先頭のテンプレートを使用する
        return itemInfo.getTemplateList().stream()
                .filter(t -> t.getId().equals(item.getItemTemplateList().get(0).getValue()))
                .findFirst()
                .orElse(null);
    }

    /**
     * サンプル商品ID、プリント種類、背景色IDから、サンプルTemplateを取得する。
     *
     * @param menuType 商品メニュー
     * @param sampleItemId サンプル商品ID
     * @param displaySampleType プリント種類
     * @param backGroundColorId 背景色ID
     * @return
     */
    public Template getSampleItemTemplate(MenuType menuType, String sampleItemId, DisplaySampleType displaySampleType, String backGroundColorId) {
        // Any missing key makes a match impossible, so null is returned before any lookup.
        if (sampleItemId == null
                || displaySampleType == null
                || backGroundColorId == null) {
            return null;
        }

        // Keeps the sample's template entries whose type equals the requested background color, in
        // their stored order.
        List<ItemTemplate> templateList = getSampleItemById(menuType, sampleItemId).getItemTemplateList().stream()
                .filter(t -> t.getType().equals(backGroundColorId))
                .collect(Collectors.toList());

        // Returns the template of the first entry that passes the checks. Example: entries [T1
        // with pictNum 1, T2 with pictNum 4] give T2 for IMPOSITION and T1 for any other type.
        for (ItemTemplate sampleItemTemplate: templateList) {
            // 背景色データが存在しないテンプレートは除外
            if (itemInfo.getTypeList().stream().filter(t -> t.getId().equals(sampleItemTemplate.getType())).count() == 0) {
                // An entry whose color has no type row is skipped, so a later entry can still
                // supply the template.
                continue;
            }

            // IMPOSITION needs a template with a picture count other than 1. Every other display
            // type, PRODUCT included, needs exactly 1.
            if (DisplaySampleType.IMPOSITION.equals(displaySampleType)) {
                // 複数ブロック印刷
                Template template = itemInfo.getTemplateList().stream()
                        .filter(t -> t.getId().equals(sampleItemTemplate.getValue()))
                        .filter(t -> t.getPictNum() != 1)
                        .findFirst()
                        .orElse(null);
                if (template != null) {
                    return template;
                }
            } else {
                // 単ブロック(または単ブロック×複数)
                Template template = itemInfo.getTemplateList().stream()
                        .filter(t -> t.getId().equals(sampleItemTemplate.getValue()))
                        .filter(t -> t.getPictNum() == 1)
                        .findFirst()
                        .orElse(null);
                if (template != null) {
                    return template;
                }
            }
        }

        // Reached when no entry has both a known color and a template with the required picture
        // count.
        return null;
    }

    /**
     * 商品メニューから、商品一覧（有効期限切れを含む）を取得する。
     *
     * @param menuType 商品メニュー
     * @return
     */
    public List<Item> getAllServiceItemList(MenuType menuType) {
        // Includes items regardless of their start and end dates.
        return getItemList(menuType.getServiceCategory());
    }

    /**
     * 商品メニューから有効な商品一覧を取得する。
     *
     * @param menuType 商品メニュー
     * @return
     */
    public List<Item> getAllValidServiceItemList(MenuType menuType) {
        return getValidItemList(menuType.getServiceCategory());
    }

    /**
     * 商品メニューから、有効なサンプル商品一覧を取得する。
     *
     * @param menuType 商品メニュー
     * @return
     */
    public List<Item> getAllValidSampleItemList(MenuType menuType) {
        return getValidItemList(menuType.getSampleServiceCategory());
    }

    /**
     * Concatenates the item lists of every category with this ID, in category order, skipping
     * categories whose list is null. An unknown category gives an empty list.
     */
    private List<Item> getItemList(String serviceCategory) {
        return itemInfo.getServiceCategoryList().stream()
                .filter(s -> s.getId().equals(serviceCategory))
                .filter(s -> Objects.nonNull(s.getItemList()))
                .flatMap(s -> s.getItemList().stream())
                .collect(Collectors.toList());
    }

    /**
     * now is taken once, so every item is judged against the same instant. Both bounds are strict.
     * Example: start 10:00, end 18:00 and now exactly 10:00 excludes the item.
     */
    private List<Item> getValidItemList(String serviceCategory) {
        LocalDateTime now = LocalDateTime.now();
        return getItemList(serviceCategory).stream()
                .filter(i -> (i.getItemStart().isBefore(now) && now.isBefore(i.getItemEnd())))
                .collect(Collectors.toList());
    }

    /**
     * 商芸カテゴリ（SS_CATEGORY）で利用されているTag一覧を取得する。
     *
     * @return Tagタグリスト
     */
    public List<Tag> getShomeiCategoryTagList() {
        // Gathers tag IDs from every signature item, expired ones included. Duplicate IDs are
        // harmless because only contains is used on this list.
        List<String> tagIdList = getAllServiceItemList(MenuType.SHOMEI).stream()
                .filter(item -> (item.getItemTagList() != null))
                .flatMap(item -> item.getItemTagList().stream())
                .collect(Collectors.toList());
        // The result follows tag-list order and holds each tag once.
        return getSsCategoryTagList().stream()
                .filter(tag -> tagIdList.contains(tag.getId()))
                .collect(Collectors.toList());
    }

    /**
     * 商芸カテゴリ（SS_CATEGORY）で設定されているTag一覧を取得する。
     *
     * @return
     */
    private List<Tag> getSsCategoryTagList() {
        return getTagList(TagFlag.SS_CATEGORY);
    }

    /**
     * The flag code is the receiver of equals, so tags with a null flag never match.
     */
    private List<Tag> getTagList(TagFlag tagFlag) {
        return itemInfo.getTagList().stream()
                .filter(t -> tagFlag.getCode().equals(t.getFlg()))
                .collect(Collectors.toList());
    }

    /**
     * The Integer is unboxed to compare with the int constants, so the comparison is by value, not
     * identity.
     */
    private boolean isSnapItemType(Integer itemType) {
        return (ITEM_TYPE_SNAP_NORMAL == itemType || ITEM_TYPE_SNAP_SYASYOKU == itemType);
    }

    private boolean isGroupItemType(Integer itemType) {
        return (ITEM_TYPE_GROUP_NORMAL == itemType
                || ITEM_TYPE_GROUP_SYASYOKU == itemType
                || ITEM_TYPE_GROUP_COMPLETE == itemType);
    }

    private boolean isShomeiItemType(Integer itemType) {
        return (ITEM_TYPE_SHOMEI == itemType);
    }

    private boolean isGroupPhotoItemType(Integer itemType) {
        return (ITEM_TYPE_GROUP_PHOTO_NORMAL == itemType
                || ITEM_TYPE_GROUP_PHOTO_WITHOUT_ENHANCE == itemType);
    }

    private boolean isDigicamePrintItemType(Integer itemType) {
        return (ITEM_TYPE_DIGICAME_PRINT == itemType);
    }

    private boolean isSampleItemType(Integer itemType) {
        return (ITEM_TYPE_SAMPLE_01 == itemType || ITEM_TYPE_SAMPLE_02 == itemType);
    }

    /**
     * ComboboxのItem表示用のStringPropertyConverterを取得する。
     *
     * @return
     */
    public StringConverter<Item> getItemConverter() {
        // A null item renders as an empty string. fromString always returns null, so typed text
        // never becomes an Item.
        return new StringConverter<Item>() {
            @Override
            public String toString(Item object) {
                if (object == null) {
                    return "";
                }
                return object.getDisplayName();
            }

            @Override
            public Item fromString(String id) {
                return null;
            }
        };
    }

    /**
     * ComboboxのType(背景色)表示用のStringPropertyConverterを取得する。
     * @return
     */
    public StringConverter<Type> getTypeConverter() {
        // Shows the type's name, used for background colors. Text is never converted back.
        return new StringConverter<Type>() {
            @Override
            public String toString(Type object) {
                if (object == null) {
                    return "";
                }
                return object.getName();
            }

            @Override
            public Type fromString(String id) {
                return null;
            }
        };
    }

    /**
     * Comboboxの商芸に含まれる名前タグ表示用のStringPropertyConverterを取得する。
     *
     * @return
     */
    public StringConverter<ShomeiItem> getShomeiItemConverter() {
        // Shows the name tag's name. The name tag is read without a null check.
        return new StringConverter<ShomeiItem>() {
            @Override
            public String toString(ShomeiItem object) {
                if (object == null) {
                    return "";
                }
                return object.getNameTag().getName();
            }

            @Override
            public ShomeiItem fromString(String id) {
                return null;
            }
        };
    }

    /**
     * Comboboxの商芸に含まれる数量タグ表示用のStringPropertyConverterを取得する。
     *
     * @return
     */
    public StringConverter<ShomeiItem> getShomeiItemNumValueConverter() {
        // Shows value1 of the first number tag, in the order convertToShomeiItem added them.
        return new StringConverter<ShomeiItem>() {
            @Override
            public String toString(ShomeiItem object) {
                if (object == null) {
                    return "";
                }
                return object.getFirstNumTag().getValue1();
            }

            @Override
            public ShomeiItem fromString(String id) {
                return null;
            }
        };
    }

    /**
     * ComboboxのTagのValue1表示用のStringPropertyConverterを取得する。
     *
     * @return
     */
    public StringConverter<Tag> getTagValue1Converter() {
        // Shows the tag's value1 as is.
        return new StringConverter<Tag>() {
            @Override
            public String toString(Tag object) {
                if (object == null) {
                    return "";
                }
                return object.getValue1();
            }

            @Override
            public Tag fromString(String id) {
                return null;
            }
        };
    }

    /**
     * ServiceCategoryのItem一覧内の1項目をitemIdを元に取得し、
     * 同じサイズ名の商品属性(ItemString)一覧をセットしてItemを返す。
     * 2回目以降の呼び出し時は、キャッシュしたItemを返す。
     *
     * @param menuType
     * @param itemId
     * @return
     */
    public Item getItemForSyasyoku(MenuType menuType, String itemId) {
        // Both caches are built lazily, so nothing is created until this method is first used.
        if (itemCache == null) {
            itemCache = new HashMap<>();
        }

        if (itemStringMap == null) {
            createItemStringMap();
        }
        // Including the category keeps the same item ID under different menus apart. Example:
        // category "10" and ID "A1" give "10:A1".
        String mapKey = menuType.getServiceCategory() + ":" + itemId;
        // An absent key triggers a lookup among currently valid items. After that the cached item
        // is returned even if it has expired since.
        if (itemCache.get(mapKey) == null) {
            Item item = getServiceItemById(menuType, itemId);
            // Replaces the item's own string list with the shared list for its size name, which is
            // null if no item of that size has one. The item belongs to itemInfo, so other lookups
            // see the change.
            item.setItemStringList(itemStringMap.get(item.getItemSizeName()));
            itemCache.put(mapKey, item);
        }

        return itemCache.get(mapKey);
    }

    /**
     * Walks categories in order, then items in order, so the first item seen for a size name
     * decides its list.
     */
    private void createItemStringMap() {
        itemStringMap = new HashMap<>();
        itemInfo.getServiceCategoryList().forEach(s -> {
            if (s.getItemList() == null) {
                return;
            }
            s.getItemList().forEach(i -> {
                // Items without a string list never claim a size name, so a later item of the same
                // size can still fill it.
                if (i.getItemStringList() != null && itemStringMap.get(i.getItemSizeName()) == null) {
                    itemStringMap.put(i.getItemSizeName(), i.getItemStringList());
                }
            });
        });
    }

    /**
     * 適用する商品がDLに関するものか否か
     *
     * @return
     */
    public boolean isDlCard(Item item) {
        // True as soon as any resolvable tag has the IDCARD_DLFLG flag and the DL_OK value.
        // Unknown tag IDs are skipped.
        for (String itemTag: item.getItemTagList()) {
            Tag tag = getTag(itemTag);
            if (tag == null) {
                continue;
            }
            if (TagFlag.IDCARD_DLFLG.getCode().equals(tag.getFlg()) && tag.getValue1().equals(IdcardDlflg.DL_OK.getCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 適用する商品がDL専用に関するものか否か
     *
     * @return
     */
    public boolean isDlOnly(Item item) {
        // Same scan as isDlCard, but it looks for the DL_ONLY value. An item tagged with both
        // values satisfies both methods.
        for (String itemTag: item.getItemTagList()) {
            Tag tag = getTag(itemTag);
            if (tag == null) {
                continue;
            }
            if (TagFlag.IDCARD_DLFLG.getCode().equals(tag.getFlg()) && tag.getValue1().equals(IdcardDlflg.DL_ONLY.getCode())) {
                return true;
            }
        }
        return false;
    }
}
