/*
 * Supplies the service item, sample item, background colour and shomei lists offered when setting
 * up goods samples, all scoped to the menu type of the order given at construction. Most list
 * methods ask ItemInfoService for the valid candidates, then narrow them with a selected-flag map
 * taken from the BasicDefaultConfig loaded in the constructor. getGoodsSampleDefaultConfig picks
 * which config section applies from the menu type and photo type. The quick upload list is
 * narrowed by the event's own item list instead of config. The remaining methods hand lookups
 * straight to ItemInfoService, adding the stored menu type where the lookup takes one.
 */
package jp.norrolor.neosj.feature.goodsSample;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.util.StringConverter;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Tag;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.ShomeiCategory;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.itemInfo.ShomeiItem;

@SuppressWarnings("squid:S1192")
public class GoodsSampleSettingService {

	/**
	 * Fixed at construction; every menu-scoped lookup in this class uses it.
	 */
	private MenuType menuType;
	private ItemInfoService itemInfoService;
	private BasicDefaultConfig basicConfig;

	public GoodsSampleSettingService(Order order) {
		menuType = order.getMenuType();
		itemInfoService = new ItemInfoService();
		basicConfig = BasicDefaultConfig.load();
	}

	/** SNAP・おまかせ系(snapフォトのみ)の商品の商品リストを取得 */
	public List<Item> getSnaOmakaseSeriesSnapItemList() {
		Map<String, Boolean> configItemMap = getGoodsSampleDefaultConfig(menuType, PhotoType.SNAP).getUseItemSelectedMap();
		return filterItem(itemInfoService.getValidSnapServiceItemList(menuType), configItemMap);
	}

	/** SNAP・おまかせ系(groupフォトのみ)の商品の商品リストを取得 */
	public List<Item> getSnaOmakaseSeriesGroupItemList(boolean isAssembleSyasyoku, boolean isAssembleTrimming, boolean isAssembleMonitorJudge) {
		List<Item> itemList;
		// Syasyoku takes priority over trimming and monitor judge; only when all three flags are
		// false is the complete service list used.
		if(isAssembleSyasyoku) {
			itemList = itemInfoService.getValidGroupSyasyokuServiceItemList(menuType);
		} else if(isAssembleTrimming || isAssembleMonitorJudge) {
			itemList = itemInfoService.getValidGroupNormalServiceItemList(menuType);
		} else {
			itemList = itemInfoService.getValidGroupCompleteServiceItemList(menuType);
		}
		Map<String, Boolean> configItemMap = getGoodsSampleDefaultConfig(menuType, PhotoType.GROUP).getUseItemSelectedMap();
		return filterItem(itemList, configItemMap);
	}

	/** 集合写真の商品リストを取得 */
	public List<Item> getGroupPhotoItemList(boolean isAssembleSyasyoku, boolean isAssembleTrimming, boolean isAssembleMonitorJudge) {
		List<Item> itemList;
		// Any one of the three flags selects the normal list; only all three false selects the
		// list without enhancement.
		if(isAssembleSyasyoku || isAssembleTrimming || isAssembleMonitorJudge) {
			itemList = itemInfoService.getValidGroupPhotoNormalServiceItemList(menuType);
		} else {
			itemList = itemInfoService.getValidGroupPhotoWithoutEnhanceServiceItemList(menuType);
		}
		Map<String, Boolean> configItemMap = getGoodsSampleDefaultConfig(menuType, PhotoType.GROUP).getUseItemSelectedMap();
		return filterItem(itemList, configItemMap);
	}

	/** ShomeiItemをカテゴリで検索 */
	public List<ShomeiItem> getShomeiItemList(ShomeiCategory shomeiCategory) {
		// The shomei config is keyed by name tag id, not by item id.
		Map<String, Boolean> configItemMap = this.basicConfig.getShomeiConfig().getItemsNameTagIdSelectedMap();
		List<ShomeiItem> itemList = itemInfoService.getValidShomeiItemListByCategory(menuType, shomeiCategory);

		return itemList.stream().filter(getShomeiItemFilter(configItemMap)).collect(Collectors.toList());
	}

	/** デジカメプリントの商品リストを取得 */
	public List<Item> getDigicamePrintItemList() {
		Map<String, Boolean> configItemMap = this.basicConfig.getDigicamePrintConfig().getUseItemSelectedMap();
		return filterItem(itemInfoService.getValidDigicamePrintServiceItemList(menuType), configItemMap);
	}

	/** イベントに設定された商品のうち、写真種別に合うクイックアップロード用の商品リストを取得 */
	public List<Item> getQuickUploadItemList(Event event, PhotoType photoType) {
		List<Item> allItemList = itemInfoService.getAllValidServiceItemList(menuType);
		// With no event item list the result is an empty immutable list.
		if(event.getEventItemList() == null ) {
			return List.of();
		}
		// Snap photos match event items of type "1"; any other photo type, such as GROUP, matches
		// type "2".
		String type = photoType.isSnap() ? "1" : "2";
		List<String> idList = event.getEventItemList().stream()
				.filter(i -> i.getType().equals(type))
				.map(i -> i.getId())
				.collect(Collectors.toList());

		// The result keeps the order of the full service item list, not the event's order, and an
		// id listed twice in the event still yields that item once.
		return allItemList.stream()
				.filter(i -> idList.contains(i.getId()))
				.collect(Collectors.toList());
	}

	/** SNAP・おまかせ系のサンプルプリントの商品リストを取得 */
	public List<Item> getSnaOmakaseSeriesSampleItemList(String itemId, PrintType printType, DisplaySampleType sampleType, PhotoType photoType) {

		List<Item> sampleItemList = itemInfoService.getValidSampleItemListByServiceItemId(menuType, itemId, printType, sampleType);
		// Samples use the sample selection map of the config section, not the service item map.
		Map<String, Boolean> configItemMap = getGoodsSampleDefaultConfig(menuType, photoType).getUseSampleItemSelectedMap();
		return filterItem(sampleItemList, configItemMap);
	}

	/** SNAP・おまかせ系のサンプル商品の背景色リストを取得 */
	public List<Type> getSnaOmakaseSeriesBackgroundColorList(Item sampleItem, PhotoType photoType) {
		if (sampleItem == null) { return new ArrayList<>(); }
		Map<String, Boolean> configItemMap = getGoodsSampleDefaultConfig(menuType, photoType).getUseSampleBackgroundColorSelectedMap();
		var typeList = itemInfoService.getBackgroundColorListBySampleItem(sampleItem);
		return typeList.stream()
				.filter(type -> configItemMap.get(type.getId()) == null ? true : configItemMap.get(type.getId()))
				.collect(Collectors.toList());
	}

	private GoodsSampleConfig getGoodsSampleDefaultConfig(MenuType menuType, PhotoType photoType) {
		// SNAPSNAP and SNAPPARK share the sna series config; menu types not listed here get null.
		switch (menuType) {
		case SNAPSNAP:
			return this.basicConfig.getSnaSeriesConfig().getGoodsSampleConfig(photoType);
		case SNAPPARK:
			return this.basicConfig.getSnaSeriesConfig().getGoodsSampleConfig(photoType);
		case OMAKASE:
			return this.basicConfig.getOmakaseConfig().getGoodsSampleConfig(photoType);
		case GROUP_PHOTO:
			return this.basicConfig.getGroupPhotoConfig().getGoodsSampleConfig(photoType);
		default:
			return null;
		}
	}

	private List<Item> filterItem(List<Item> itemList, Map<String, Boolean> configItemMap){
		return itemList.stream().filter(getItemFilter(configItemMap))
				.collect(Collectors.toList());
	}

	private java.util.function.Predicate<Item> getItemFilter(Map<String, Boolean> configItemMap) {
		return item -> {
			// An explicit config entry decides by itself: an item mapped to false is dropped even
			// if its display type is 10.
			if(configItemMap.containsKey(item.getId())) {
				return configItemMap.get(item.getId());
			}
			// 設定にない商品は表示区分が10のもののみ対象
			Integer displayType = item.getDisplayType();
			// For example, an unconfigured item with display type 10 is kept, while one with
			// display type 5 or none is dropped.
			return displayType != null && displayType == 10;
		};
	}

	private java.util.function.Predicate<ShomeiItem> getShomeiItemFilter(Map<String, Boolean> configItemMap) {
		// Unlike the item filter, a shomei item whose name tag id is absent from the map is always
		// kept, whatever else it holds.
		return item -> configItemMap.get(item.getNameTag().getId()) == null ? true : configItemMap.get(item.getNameTag().getId());
	}

	/**
	 * The converter getters below return ItemInfoService's converters unchanged.
	 */
	public StringConverter<Item> getItemConverter() {
		return itemInfoService.getItemConverter();
	}

	public StringConverter<Type> getTypeConverter() {
		return itemInfoService.getTypeConverter();
	}

	public StringConverter<ShomeiItem> getShomeiItemNumValueConverter() {
		return itemInfoService.getShomeiItemNumValueConverter();
	}

	public StringConverter<Tag> getTagValue1Converter() {
		return itemInfoService.getTagValue1Converter();
	}

	public StringConverter<ShomeiItem> getShomeiItemConverter() {
		return itemInfoService.getShomeiItemConverter();
	}

	/**
	 * The id lookups below add the stored menu type so results come from the same menu as the
	 * lists above.
	 */
	public Item getItemById(String itemId) {
		return itemInfoService.getServiceItemById(menuType, itemId);
	}

	public Item getSampleItemById(String itemId) {
		return itemInfoService.getSampleItemById(menuType, itemId);
	}

	public Template getItemTemplateById(String itemId) {
		return itemInfoService.getItemTemplateByItemId(menuType, itemId);
	}

	public Template getItemTemplate(Item item) {
		return itemInfoService.getItemTemplate(item);
	}

	public Template getSampleItemTemplateById(String sampleItemId, DisplaySampleType displaySampleType, String backGroundColorId) {
		return itemInfoService.getSampleItemTemplate(menuType, sampleItemId, displaySampleType, backGroundColorId);
	}

	public Item getGroupPhotoSampleItemByServiceItemId(String itemId) {
		return itemInfoService.getGroupPhotoSampleItemByServiceItemId(menuType, itemId);
	}

	public boolean isSnapSyasyokuItem(Item item) {
		// True only when the item type equals 408.
		return 408 == item.getItemType();
	}

	/**
	 * Gives callers the same ItemInfoService instance this class uses.
	 */
	public ItemInfoService getItemInfoService() {
		return itemInfoService;
	}

}
