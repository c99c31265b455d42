/*
 * Turns an Order into a NetOrder request object whose flags and codes are mostly strings such as
 * "1" and "0". The constructor captures the order's send info, event and goods sample setting, and
 * builds a GoodsSampleSettingService that is used only to look up item templates. generate() then
 * fills the header, one Items list built from every sub-event, an optional ShomeiInfo, and one
 * CategoryInfo per common type setting. Each builder reads the shared order and its captured
 * parts, so the only required call order is the constructor followed by generate.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.AbsenteeInfo;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.CategoryInfo;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.CategoryInfoForGroup;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.CategoryInfoType;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Events;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Image;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Images;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Item;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.ItemCategoryInfo;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Items;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.NetOrder;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Option;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.Options;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.SampleItem;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.SampleTitle;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.ShomeiInfo;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.ShomeiInfoItem;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSizeSetting;
import jp.norrolor.neosj.common.util.ShomeiUtils;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

/**
 * Holds references taken from one order; each generate call builds fresh NetOrder, Item and Image
 * objects from them.
 */
public class NetOrderGenerator {
    private final Order order;
    private final SendOrderInfo sendOrderInfo;
    private final Event orderEvent;
    /**
     * The order's goods sample setting, read once; createShomeiInfo reads the order's setting
     * again instead of this field.
     */
    private final GoodsSampleSetting setting;
    private final GoodsSampleSettingService service;

    /**
     * Each reference is read once here, so if the order is later given a different SendOrderInfo,
     * Event or setting object, this generator does not see it.
     */
    public NetOrderGenerator(Order order) {
        this.order = order;
        this.sendOrderInfo = order.getSendOrderInfo();
        this.orderEvent = order.getEvent();
        this.setting = order.getGoodsSampleSetting();
        this.service = new GoodsSampleSettingService(order);
    }

    /**
     * Builds the header first, then items, shomei info and category info; these builders do not
     * depend on each other's results.
     */
    public NetOrder generate() {
        NetOrder netOrder = new NetOrder();
        netOrder.setId(sendOrderInfo.getNetOrderId());
        netOrder.setType(getNetOrderType());
        netOrder.setAppOrderNo(sendOrderInfo.getAppOrderId());
        netOrder.setEvents(new Events());
        // The customer number is written both on the events block and, through
        // createNetOrderImage, on every image.
        netOrder.getEvents().setOkyakusamaNo(String.valueOf(sendOrderInfo.getOkyakusamaBango()));
        netOrder.setItems(createItems());
        netOrder.setShomeiInfo(createShomeiInfo());
        netOrder.setItemCategoryInfo(createItemCategoryInfo());
        return netOrder;
    }

    private ItemCategoryInfo createItemCategoryInfo() {
        ItemCategoryInfo itemCategoryInfo = new ItemCategoryInfo();
        List<CategoryInfo> itemList = createCategoryInfoList();

        itemCategoryInfo.setCategoryInfoList(itemList);
        return itemCategoryInfo;
    }

    /**
     * Collects the common type settings in a fixed order (SNAP, GROUP, SHOMEI, DIGICAME,
     * GROUP_PHOTO) and skips any that are null, so seq numbers follow this order without gaps. For
     * example, if only SNAP and SHOMEI exist, they get seq "1" and "2".
     */
    private List<CategoryInfo> createCategoryInfoList() {
        List<GoodsSampleTypeSetting> commonSettingList = new ArrayList<>();

        if (setting.getCommonTypeSetting(PhotoType.SNAP) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.SNAP));
        }
        if (setting.getCommonTypeSetting(PhotoType.GROUP) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.GROUP));
        }
        if (setting.getCommonTypeSetting(PhotoType.SHOMEI) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.SHOMEI));
        }
        if (setting.getCommonTypeSetting(PhotoType.DIGICAME) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.DIGICAME));
        }
        if (setting.getCommonTypeSetting(PhotoType.GROUP_PHOTO) != null) {
            commonSettingList.add(setting.getCommonTypeSetting(PhotoType.GROUP_PHOTO));
        }

        // A lambda may not change a plain local, so the counter is an AtomicInteger; the
        // sequential stream hands out 1, 2, 3 in list order.
        AtomicInteger seq = new AtomicInteger(1);
        return commonSettingList.stream()
                .map(c -> createCategoryInfo(c, seq.getAndIncrement()))
                .collect(Collectors.toList());
    }

    /**
     * Gathers figures from every sub-event of the setting's photo type, then fills only the fields
     * that fit the category chosen by getCategoryType.
     */
    private CategoryInfo createCategoryInfo(GoodsSampleTypeSetting commonSetting, int seq) {
        List<SubEvent> subEventList = order.getSubEventList(commonSetting.getPhotoType());

        // Counts all order photo infos across those sub-events; absentee photos added in
        // createImages are not counted here.
        String imageNum = String.valueOf(subEventList.stream()
                .flatMap(s -> s.getAllOrderPhotoInfoStream())
                .count());

        // Takes the smallest minimum and largest maximum sample number over the sub-events; with
        // no sub-events, orElse(null) goes through String.valueOf, which yields the text "null".
        String startSampleNo = String.valueOf(subEventList.stream()
                .map(s -> s.getMinSampleNumber())
                .min((o1, o2) -> o1.compareTo(o2))
                .orElse(null));

        String endSampleNo = String.valueOf(subEventList.stream()
                .map(s -> s.getMaxSampleNumber())
                .max((o1, o2) -> o1.compareTo(o2))
                .orElse(null));

        // True when at least one sub-event carries a type setting whose id differs from the common
        // one. For example, common id 10 with sub-events using 10 and 11 gives "1".
        boolean hasSubEventSetting = subEventList.stream().anyMatch(s -> {
            return !commonSetting.getId().equals(s.getGoodsSampleTypeSetting().getId());
        });

        // The category comes from the menu first and from the photo type only after that, so it
        // can differ from the setting's own photo type.
        CategoryInfoType categoryType = getCategoryType(commonSetting.getPhotoType());
        CategoryInfo categoryInfo;
        // 団体モニター判定のみ別タグを使う
        if (categoryType.anyMatch(CategoryInfoType.GROUP)) {
            categoryInfo = new CategoryInfoForGroup();
        } else {
            categoryInfo = new CategoryInfo();
        }

        categoryInfo.setSeq(String.valueOf(seq));
        categoryInfo.setType(categoryType.getCode());
        categoryInfo.setImageNum(imageNum);
        categoryInfo.setItemId(commonSetting.getItemId());
        categoryInfo.setMonitorJudge(commonSetting.isAssembleMonitorJudge() ? "1" : "0");
        categoryInfo.setSubeventSettings(hasSubEventSetting ? "1" : "0");

        // The sample number range is sent only for SNAP, GROUP and GROUP_PHOTO categories.
        if (categoryType.anyMatch(CategoryInfoType.SNAP, CategoryInfoType.GROUP, CategoryInfoType.GROUP_PHOTO)) {
            categoryInfo.setStartSampleNo(startSampleNo);
            categoryInfo.setEndSampleNo(endSampleNo);
        }

        // Sample item, sample type, print type and paging apply only to SNAP and GROUP categories.
        if (categoryType.anyMatch(CategoryInfoType.SNAP, CategoryInfoType.GROUP)) {
            if (commonSetting.getSampleItemId() != null) {
                categoryInfo.setSampleItemId(commonSetting.getSampleItemId());
            }
            categoryInfo.setSampleType(commonSetting.getDisplaySampleType().getValue());
            categoryInfo.setPrintType(commonSetting.getPrintType().getValue());
            categoryInfo.setPaging(commonSetting.isPagingBySubEvent() ? "1" : "0");
        }

        // Absentee shape and trimming are skipped for quick upload. For GROUP with complete data,
        // the shape set just above is replaced by "0", so this override must stay after it.
        if (categoryType.anyMatch(CategoryInfoType.GROUP, CategoryInfoType.GROUP_PHOTO) && !order.getMenuType().isQuickUpload()) {
            categoryInfo.setAbsenteeShape(commonSetting.getAbsenteeFrame().getCode());
            categoryInfo.setStringImageTrimming(getStringImageTrimming(commonSetting));
            // 完全データは団体のみ
            if (categoryType.anyMatch(CategoryInfoType.GROUP) && commonSetting.isCompleteData()) {
                categoryInfo.setAbsenteeShape("0");
            }
        }

        // For SHOMEI, the item id set earlier is replaced by the first size setting's item id, so
        // at least one size setting is required or get(0) throws.
        if (categoryType.anyMatch(CategoryInfoType.SHOMEI)) {
            ShomeiSetting shomeiSetting = commonSetting.getShomeiSetting();
            categoryInfo.setItemId(shomeiSetting.getSizeSettingList().get(0).getItemId());
            categoryInfo.setSealPasting(shomeiSetting.isSealPasting() ? "1" : "0");
            categoryInfo.setPunching(shomeiSetting.isPunching() ? "1" : "0");
            categoryInfo.setFileNamePrint(shomeiSetting.isFileNamePrint() ? "1" : "0");
            categoryInfo.setClassCard(shomeiSetting.isClassCardPrint() ? "1" : "0");
            categoryInfo.setMarginTrimmingType(shomeiSetting.getMarginTrimmingType().getCode());
            categoryInfo.setSchoolBadgeTrimmingType(shomeiSetting.getSchoolBadgeTrimmingType().getCode());
            // フォルダ配下表示の設定
            categoryInfo.setDlinfoPrint(shomeiSetting.getPrintFolderFileName() == 1 ? "1" : "0");
            // Downloadable days are added only when ShomeiUtils reports the download period config
            // as on.
            if (ShomeiUtils.isDlPeriodConfigOn()) {
                categoryInfo.setDownloadableDays(shomeiSetting.getShomeiDownloadableDays().getDays());
            }
        }

        return categoryInfo;
    }

    /**
     * Encodes the syasyoku and trimming flags as a code: both gives "1", syasyoku only "4",
     * trimming only "2", neither "3". The one exception is the GROUP category with monitor
     * judgement, which gives "2" when neither flag is set. The parameter shadows the field of the
     * same name.
     */
    private String getStringImageTrimming(GoodsSampleTypeSetting setting) {
        CategoryInfoType categoryType = getCategoryType(setting.getPhotoType());

        if (setting.isAssembleSyasyoku()) {
            if (setting.isAssembleTrimming()) {
                return "1";
            } else {
                return "4";
            }
        } else if (setting.isAssembleTrimming()) {
            return "2";
        } else {
            if (CategoryInfoType.GROUP.equals(categoryType) && setting.isAssembleMonitorJudge()) {
                // 団体モニター判定のときは「モニター判定」に設定する
                return "2";
            }
            return "3";
        }
    }

    /**
     * Returns null when there is no SHOMEI common setting. Otherwise one entry is built for each
     * size setting of each SHOMEI sub-event, in sub-event order; two sub-events with 2 and 1 sizes
     * give 3 entries.
     */
    private ShomeiInfo createShomeiInfo() {
        GoodsSampleTypeSetting typeSetting = order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.SHOMEI);
        if (typeSetting == null) {
            return null;
        }
        ShomeiInfo shomeiInfo = new ShomeiInfo();
        ShomeiSetting shomeiSetting = typeSetting.getShomeiSetting();

        // Size settings come from each sub-event, but trimming, punching and the other flags come
        // from the common ShomeiSetting captured above.
        List<ShomeiInfoItem> itemList = order.getSubEventList(PhotoType.SHOMEI).stream()
                .flatMap(s -> s.getGoodsSampleTypeSetting().getShomeiSetting().getSizeSettingList().stream())
                .map(sizeSetting -> createNetOrderShomeiInfoItem(shomeiSetting, sizeSetting))
                .collect(Collectors.toList());

        shomeiInfo.setItemList(itemList);

        return shomeiInfo;
    }

    /**
     * Y offset and face size are set only when trimming is on and the size setting does not mark
     * that value as Labo; otherwise they stay unset.
     */
    private ShomeiInfoItem createNetOrderShomeiInfoItem(ShomeiSetting shomeiSetting, ShomeiSizeSetting sizeSetting) {
        ShomeiInfoItem item = new ShomeiInfoItem();

        item.setId(sizeSetting.getItemId());
        if (shomeiSetting.isAssembleTrimming()) {
            if (!sizeSetting.isTopOffsetLabo()) {
                item.setYOffset(String.valueOf(sizeSetting.getTopOffset()));
            }
            if (!sizeSetting.isFaceSizeLabo()) {
                item.setFaceSize(String.valueOf(sizeSetting.getFaceSize()));
            }
        }
        item.setPunching(shomeiSetting.isPunching() ? "1" : "0");
        item.setSealPasting(shomeiSetting.isSealPasting() ? "1" : "0");
        item.setClassCard(shomeiSetting.isClassCardPrint() ? "1" : "0");
        item.setSchoolBadgeTrimmingType(shomeiSetting.getSchoolBadgeTrimmingType().getCode());
        item.setMarginTrimmingType(shomeiSetting.getMarginTrimmingType().getCode());
        item.setFileNamePrint(shomeiSetting.isFileNamePrint() ? "1" : "0");

        return item;
    }

    /**
     * Flattens every sub-event's items in the order getAllSubEvent returns them.
     */
    private Items createItems() {
        Items items = new Items();

        List<Item> itemList = order.getAllSubEvent()
                .flatMap(s -> createNetOrderItemListBySubEvent(s).stream())
                .collect(Collectors.toList());

        items.setItemList(itemList);

        return items;
    }

    /**
     * A shomei sub-event yields one item per size setting; any other sub-event yields exactly one
     * item.
     */
    private List<Item> createNetOrderItemListBySubEvent(SubEvent subEvent) {
        GoodsSampleTypeSetting typeSetting = subEvent.getGoodsSampleTypeSetting();
        List<Item> itemList = new ArrayList<>();

        if (typeSetting.getPhotoType().isShomei()) {
            List<ShomeiSizeSetting> sizeSettingList = typeSetting.getShomeiSetting().getSizeSettingList();
            int sizeNumber = sizeSettingList.size();
            int i = 1;

            for (ShomeiSizeSetting sizeSetting : typeSetting.getShomeiSetting().getSizeSettingList()) {
                Item item = createNetOrderItem(subEvent);
                // Spaces sequences by the size count. For example, sub-event seq 3 with 2 sizes
                // gives "5" and "6", overwriting the seq set by createNetOrderItem.
                item.setSeq(String.valueOf((subEvent.getSeq() - 1) * sizeNumber + i));
                // Id, template and quantity replace the base values from createNetOrderItem with
                // the values of this size setting.
                item.setId(sizeSetting.getItemId());
                item.setTrimming(typeSetting.getShomeiSetting().isAssembleTrimming() ? "1" : "0");
                item.setTemplateId(service.getItemTemplateById(sizeSetting.getItemId()).getId());
                item.setQuantity(String.valueOf(sizeSetting.getQuantity()));

                // Options are attached only if at least one applies: "1" for a data disc, "2" for
                // a DL card or DL-only size. When both apply, the list holds two options.
                if (typeSetting.getShomeiSetting().isCreateDataDisc() || sizeSetting.isDlCard() || sizeSetting.isDlOnly()) {
                    Options options = new Options();
                    List<Option> optionList = new ArrayList<>();

                    // データディスク付加
                    if (typeSetting.getShomeiSetting().isCreateDataDisc()) {
                        Option option = new Option();
                        option.setValue("1");
                        optionList.add(option);
                    }

                    // DL付カード
                    if (sizeSetting.isDlCard() || sizeSetting.isDlOnly()) {
                        Option option = new Option();
                        option.setValue("2");
                        optionList.add(option);
                    }

                    options.setOptionList(optionList);
                    item.setOptions(options);
                }

                itemList.add(item);
                i++;
            }
        } else {
            itemList.add(createNetOrderItem(subEvent));
        }

        return itemList;
    }

    /**
     * Fills the fields shared by all sub-events. Shomei callers then override seq, id, template,
     * trimming and quantity.
     */
    private Item createNetOrderItem(SubEvent subEvent) {
        GoodsSampleTypeSetting typeSetting = subEvent.getGoodsSampleTypeSetting();
        Item item = new Item();
        item.setSeq(String.valueOf(subEvent.getSeq()));

        // Id and template are set only when the setting has an item id; the looked-up template is
        // dereferenced directly.
        if (typeSetting.getItemId() != null) {
            item.setId(typeSetting.getItemId());
            item.setTemplateId(service.getItemTemplateById(typeSetting.getItemId()).getId());
        }

        item.setQuantity("1");
        item.setSampleItem(createSampleItem(typeSetting));
        // The sample title is added only when a global setting exists; createSampleTitle relies on
        // this check.
        if (setting.getGlobalSetting() != null) {
            item.setSampleTitle(createSampleTitle());
        }
        item.setMonitorJudge(typeSetting.isAssembleMonitorJudge() ? "1" : "0");
        item.setTrimming(typeSetting.isAssembleTrimming() ? "1" : "0");
        // String image is left unset for quick upload, as are absentee info and category trimming.
        if (!order.getMenuType().isQuickUpload()) {
            item.setStringImage(typeSetting.isAssembleSyasyoku() ? "1" : "0");
        }
        item.setImages(createImages(subEvent));
        item.setAbsenteeInfo(createAbsenteeInfo(typeSetting));

        return item;
    }

    /**
     * Returns null for quick upload. It also returns null when the photo type is neither group
     * photo nor group and the menu is not digicame print.
     */
    private AbsenteeInfo createAbsenteeInfo(GoodsSampleTypeSetting typeSetting) {
        if (order.getMenuType().isQuickUpload()) {
            return null;
        }

        if (!typeSetting.getPhotoType().isGroupPhoto()
                && !typeSetting.getPhotoType().isGroup()
                && !order.getMenuType().isDigicamePrint()) {
            return null;
        }

        AbsenteeInfo absenteeInfo = new AbsenteeInfo();
        absenteeInfo.setBorder(typeSetting.getAbsenteeBorder().getCode());
        absenteeInfo.setShape(typeSetting.getAbsenteeFrame().getCode());
        absenteeInfo.setPosition(typeSetting.getAbsenteePosition().getCode());
        absenteeInfo.setMargin(String.valueOf(typeSetting.getAbsenteeMargin()));
        setAbsenteeExtraSetting(absenteeInfo, typeSetting);

        return absenteeInfo;
    }

    /**
     * Later steps win. With sna omakase, common complete data zeroes shape and position; a
     * sub-event's own complete data then resets position to right-to-left. A group photo menu with
     * a non-common setting finally forces right-to-left as well.
     */
    private void setAbsenteeExtraSetting(AbsenteeInfo absenteeInfo, GoodsSampleTypeSetting typeSetting) {
        // スナパークの完全データの設定処理
        if (order.getMenuType().isSnaOmakaseSeries()) {
            // The common setting for this photo type is dereferenced without a check, so in this
            // branch it must exist.
            GoodsSampleTypeSetting commonSetting = setting.getCommonTypeSetting(typeSetting.getPhotoType());

            if (commonSetting.isCompleteData()) {
                absenteeInfo.setShape("0");
                absenteeInfo.setPosition("0");
            }

            if (typeSetting.isCompleteData()) {
                absenteeInfo.setPosition(AbsenteePosition.RIGHT_TO_LEFT.getCode());
            }
        }

        // 団体写真の団体設定以外の時は右から左に強制してデータを切り替える
        if (order.getMenuType().isGroupPhoto() && !typeSetting.isCommonSetting()) {
            absenteeInfo.setPosition(AbsenteePosition.RIGHT_TO_LEFT.getCode());
        }
    }

    /**
     * Each order photo is followed directly by its absentee photos in sorted order; photo A with
     * absentees a1 and a2, then photo B, gives A, a1, a2, B.
     */
    private Images createImages(SubEvent subEvent) {
        Images images = new Images();
        List<Image> imageList = new ArrayList<>();
        subEvent.getSortedOrderPhotoInfoStream()
                .forEach(p -> {
                    imageList.add(createNetOrderImageOrderPhoto(p));
                    p.getAbsenteePhotoInfoStream().forEach(ap -> {
                        imageList.add(createNetOrderImage(ap));
                    });
                });

        images.setImageList(imageList);

        return images;
    }

    /**
     * Starts from the base image, then replaces the default quantity "1" and adds the trim code
     * only where the photo has those values.
     */
    private Image createNetOrderImageOrderPhoto(OrderPhotoInfo photoInfo) {
        Image image = createNetOrderImage(photoInfo);

        if (photoInfo.getTrimIndication() != null) {
            image.setTrimIndication(String.valueOf(photoInfo.getTrimIndication().getCode()));
        }

        if (photoInfo.getQuantity() != null) {
            image.setQuantity(String.valueOf(photoInfo.getQuantity()));
        }

        return image;
    }

    /**
     * Base image shared by order and absentee photos. Date print follows the photo's own sub-event
     * setting, not the sub-event whose list it is added to.
     */
    private Image createNetOrderImage(AbstractPhotoInfo photoInfo) {
        Image image = new Image();
        image.setId(photoInfo.getId());
        image.setOkyakusamaNo(String.valueOf(sendOrderInfo.getOkyakusamaBango()));
        image.setCustomerNo("");
        image.setQuantity("1");
        image.setDatePrint(photoInfo.getSubEvent().getGoodsSampleTypeSetting().isDatePrint() ? "1" : "0");

        return image;
    }

    /**
     * A blank title gives type "0" with no title text; otherwise type "4" carries the configured
     * sample title.
     */
    private SampleTitle createSampleTitle() {
        SampleTitle sampleTitle = new SampleTitle();

        boolean isTitleBlank = setting.getGlobalSetting().isTitleBlank();
        sampleTitle.setType(isTitleBlank ? "0" : "4");
        sampleTitle.setTitle(isTitleBlank ? null : setting.getGlobalSetting().getSampleTitle());

        return sampleTitle;
    }

    /**
     * Without a sample item id the item carries no sample item at all.
     */
    private SampleItem createSampleItem(GoodsSampleTypeSetting typeSetting) {
        if (typeSetting.getSampleItemId() == null) {
            return null;
        }

        SampleItem sampleItem = new SampleItem();

        sampleItem.setId(typeSetting.getSampleItemId());
        sampleItem.setTemplateId(typeSetting.getSampleItemTemplateId());
        sampleItem.setPaging(typeSetting.isPagingBySubEvent() ? "1" : "0");
        sampleItem.setWebUp(getWebUp());
        sampleItem.setSampleNoMode(order.getSampleNoMode().getCode());

        return sampleItem;
    }

    /**
     * Event menus give "0" when the event type value is 0 and "1" otherwise. Other menus give "1"
     * only in the isEpg case, otherwise "0".
     */
    private String getWebUp() {
        if (order.getMenuType().isEventMenu()) {
            if (0 == orderEvent.getEventType().getValue()) {
                return "0";
            }

            return "1";
        }

        if (isEpg()) {
            return "1";
        }

        return "0";
    }

    private boolean isEpg() {
        // Reads the event from the order again rather than the orderEvent field captured in the
        // constructor.
        return order.getMenuType().isOmakase() && order.getEvent().getWebUseFlg();
    }

    /**
     * 受注タイプを判定して返す
     */
    private String getNetOrderType() {

        // ナビ：一般撮影
        switch (order.getMenuType()) {
            // SNAPSNAP, SNAPPARK, OMAKASE and QUICK_UPLOAD all share type "1".
            case SNAPSNAP:
                return "1";
            case SNAPPARK:
                return "1";

            // ナビ：団写撮影
            case GROUP_PHOTO:
                return "3";

            // ナビ：証明撮影
            case SHOMEI:
                return "2";

            // ナビ：デジカメプリント
            case DIGICAME_PRINT:
                return "4";

            // 校アプ：一般撮影
            case OMAKASE:
                return "1";

            // クイックアップロード
            case QUICK_UPLOAD:
                return "1";
            // Any menu type not listed produces an empty type string.
            default:
                return "";
        }
    }

    /**
     * カテゴリータイプを取得する
     */
    CategoryInfoType getCategoryType(PhotoType photoType) {
        // Menu checks take precedence over photo type: digicame print and group photo menus map to
        // GROUP_PHOTO, and the shomei menu maps to SHOMEI. Under other menus only SNAP stays SNAP;
        // for example, a SHOMEI or DIGICAME setting under a SNAPSNAP menu maps to GROUP.
        MenuType menutype = order.getMenuType();
        if (MenuType.DIGICAME_PRINT.equals(menutype)) {
            return CategoryInfoType.GROUP_PHOTO;
        }

        if (MenuType.SHOMEI.equals(menutype)) {
            return CategoryInfoType.SHOMEI;
        }

        if (MenuType.GROUP_PHOTO.equals(menutype)) {
            return CategoryInfoType.GROUP_PHOTO;
        }

        if (PhotoType.SNAP.equals(photoType)) {
            return CategoryInfoType.SNAP;
        }

        return CategoryInfoType.GROUP;
    }
}
