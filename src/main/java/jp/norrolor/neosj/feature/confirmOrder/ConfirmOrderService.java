/*
 * Builds the rows and small JavaFX pieces of an order confirmation screen from one Order. Most
 * public getters read a setting or count photo infos, turn the result into a display string and
 * wrap it with a label through createProperty into a SingleValueTableProperty, or a
 * DoubleValueTableProperty for middle category rows. Settings come from getGoodsSampleTypeSetting,
 * which picks a sub-event's own setting when one is given and the order's common setting for the
 * photo type when it is null. Item names, background colours and shomei number tags are resolved
 * by id through an ItemInfoService. The createSingleValueTable, createDoubleValueTable and
 * create*Pane methods build empty fixed-row-height tables and styled label panes that callers fill
 * with those rows.
 */
package jp.norrolor.neosj.feature.confirmOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.ShomeiCategory;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.TrimIndicationType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleGlobalSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSizeSetting;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.tableView.DoubleValueTableProperty;
import jp.norrolor.neosj.feature.tableView.SingleValueTableProperty;

public class ConfirmOrderService {

    /**
     * The order that almost every row is derived from; it is assigned only in the constructor and
     * only read afterwards.
     */
    private Order order;
    /**
     * The order stores only ids for items, sample items and background colours, so each name shown
     * in a row is resolved through this service.
     */
    private ItemInfoService itemInfoService;
    /**
     * Row height in pixels shared by both table builders; it serves as the fixed cell size and
     * also as the extra height added for the header row.
     */
    private static final double TABLE_ROW_HEIGHT = 26.0;

    /**
     * Most row methods dereference the order and its nested settings without null checks, so a
     * null order fails on the first such call.
     */
    public ConfirmOrderService(Order order) {
        this.order = order;
        itemInfoService = new ItemInfoService();
    }

    public SingleValueTableProperty getEventDeliveryType() {
        final String value = this.order.getEvent().getDeliveryType().getLabel();
        return createProperty("商品配送", value);
    }

    public SingleValueTableProperty getEventWebPublish() {
        // The web-publish value depends only on the event type: an event type that is only a
        // sample gives the "not" answer, any other gives the "yes" answer.
        final String value = this.order.getEvent().getEventType().isOnlySample() ? "しない" : "する";
        return createProperty("スナスナWEB公開", value);
    }

    public SingleValueTableProperty getSampleNoMode() {
        final String value = this.order.getSampleNoMode().getLabel();
        return createProperty("見本採番方式", value);
    }

    public SingleValueTableProperty getEventMark() {
        final String value = this.order.getEvent().getMark().getValue();
        return createProperty("イベント記号", value);
    }

    /**
     * Counts every photo info of the type whatever its quantity, so zero-quantity photos are
     * included; three photo infos give "全3枚".
     */
    public SingleValueTableProperty getPhotoNumber(PhotoType photoType) {
        final String numStr = String.valueOf(this.order.getOrderPhotoInfoList(photoType).size());
        final String value = String.format("全%s枚", numStr);
        return createProperty("画像数", value);
    }
    /**
     * Same count over all photo infos of one sub-event, with the sub-event's name as the row label
     * instead of a fixed one.
     */
    public SingleValueTableProperty getPhotoNumber(SubEvent subEvent) {
        final String numStr = String.valueOf(subEvent.getAllOrderPhotoInfoStream().count());
        final String value = String.format("%s枚", numStr);
        return createProperty(subEvent.getName(), value);
    }

    /**
     * Unlike getPhotoNumber, only photos accepted by isPrintOrderPhoto are counted: quantities
     * null, 2 and 0 give a cut number of 2.
     */
    public SingleValueTableProperty getCutNumber(PhotoType photoType) {
        final String value = String.valueOf(this.order.getOrderPhotoInfoList(photoType).stream().filter(p -> isPrintOrderPhoto(p)).count());
        return createProperty("カット数合計", value);
    }
    /**
     * Sub-event subtotal using the same print filter as the order-level cut number.
     */
    public SingleValueTableProperty getCutNumber(SubEvent subEvent) {
        final String value = String.valueOf(subEvent.getAllOrderPhotoInfoStream().filter(p -> isPrintOrderPhoto(p)).count());
        return createProperty("カット数小計", value);
    }

    /**
     * A null quantity is summed as 1 and zero stays 0, matching isPrintOrderPhoto; quantities
     * null, 2 and 0 sum to 3, shown as "3枚".
     */
    public SingleValueTableProperty getQuantity(PhotoType photoType) {
        final String numStr = String.valueOf(this.order.getOrderPhotoInfoList(photoType).stream().mapToInt(p -> p.getQuantity() == null ? 1 : p.getQuantity()).sum());
        final String value = String.format("%s枚", numStr);
        return createProperty("合計注文枚数", value);
    }
    /**
     * Sub-event subtotal with the same null-counts-as-one rule.
     */
    public SingleValueTableProperty getQuantity(SubEvent subEvent) {
        final String numStr = String.valueOf(subEvent.getAllOrderPhotoInfoStream().mapToInt(p -> p.getQuantity() == null ? 1 : p.getQuantity()).sum());
        final String value = String.format("%s枚", numStr);
        return createProperty("注文枚数小計", value);
    }

    /**
     * The total is the per-photo amount summed over all size settings of the common SHOMEI
     * setting, multiplied by the number of printable SHOMEI photos.
     */
    public SingleValueTableProperty getShomeiQuantity() {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(PhotoType.SHOMEI).getShomeiSetting();
        // For F_SHOMEI the per-size amount is the configured sheet number; for any other category
        // it is value1 of the shomei item's number tag whose id equals the size setting's print
        // number tag id, parsed with Integer.parseInt, so a non-numeric tag value throws
        // NumberFormatException.
        final int eachQuantity = setting.getSizeSettingList().stream().mapToInt(sizeSetting -> {
            if(ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
                return sizeSetting.getSheetNumber();
            } else {
                return Integer.parseInt(itemInfoService.getShomeiItemById(sizeSetting.getItemId()).getNumTagList().stream().filter(t -> t.getId().equals(sizeSetting.getPrintNumberTagId())).findFirst().orElse(null).getValue1());
            }
        }).sum();
        // Worked example: F_SHOMEI with sheet numbers 2 and 3 gives eachQuantity 5, and four
        // printable photos give 4 × 5 = 20; count() returns a long, so the product is a long.
        final long cutNumber = order.getOrderPhotoInfoList(PhotoType.SHOMEI).stream().filter(p -> isPrintOrderPhoto(p)).count();
        final String value = String.valueOf(cutNumber * eachQuantity);
        return createProperty("＊合計注文枚数（シート）", value);
    }

    /**
     * Per-size row: F_SHOMEI shows the face count from the item's first number tag together with
     * the sheet number, other categories show the print number found by the same tag-id match that
     * getShomeiQuantity uses.
     */
    public SingleValueTableProperty getShomeiQuantity(ShomeiSizeSetting sizeSetting) {
        final String value;
        if(ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
            // The face count is read from index 0 of the tag list, so the item needs at least one
            // number tag or get throws IndexOutOfBoundsException.
            final String faceNumberStr = itemInfoService.getShomeiItemById(sizeSetting.getItemId()).getNumTagList().get(0).getValue1();
            final String sheetNumberStr = String.valueOf(sizeSetting.getSheetNumber());
            value = String.format("各%s面　各%sシート", faceNumberStr, sheetNumberStr);
        } else {
            final String printNumberStr = itemInfoService.getShomeiItemById(sizeSetting.getItemId()).getNumTagList().stream().filter(t -> t.getId().equals(sizeSetting.getPrintNumberTagId())).findFirst().orElse(null).getValue1();
            value = String.format("各%s枚", printNumberStr);
        }
        return createProperty("注文数量", value);
    }

    /**
     * Collects every sample number of the type, including zero-quantity photos; numbers 12, 5 and
     * 30 give "5～30", and a photo type with no photos falls back to "0～0".
     */
    public SingleValueTableProperty getSampleNumberRange(PhotoType photoType) {
        final List<Integer> list = this.order.getOrderPhotoInfoList(photoType).stream().map(p -> p.getSampleNo()).collect(Collectors.toList());
        final String min = String.valueOf(list.stream().min((o1, o2) -> o1 - o2).orElse(0));
        final String max = String.valueOf(list.stream().max((o1, o2) -> o1 - o2).orElse(0));
        final String value = String.format("%s～%s", min, max);
        return createProperty("見本番号範囲", value);
    }
    /**
     * Here the bounds come straight from the sub-event's own minimum and maximum rather than from
     * scanning its photos.
     */
    public SingleValueTableProperty getSampleNumberRange(SubEvent subEvent) {
        final String min = String.valueOf(subEvent.getMinSampleNumber());
        final String max = String.valueOf(subEvent.getMaxSampleNumber());
        final String value = String.format("%s～%s", min, max);
        return createProperty("見本番号範囲", value);
    }

    /**
     * A complete-data setting shows a fixed message and ignores both flags; otherwise the syasyoku
     * and trimming flags are joined into one string.
     */
    public SingleValueTableProperty getAssembleSyasyokuAndTrimming(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        final String value;
        if (setting.isCompleteData()) {
            value = "完成データの為不要";
        } else {
            final String syasyoku = setting.isAssembleSyasyoku() ? "あり" : "なし";
            final String trimming = setting.isAssembleTrimming() ? "する" : "しない";
            value = String.format("ラボ写植%s・トリミング設定%s", syasyoku, trimming);
        }
        return createProperty("ラボ写植・トリミング設定", value);
    }
    /**
     * Like the other per-setting rows, this passes subEvent unchanged to
     * getGoodsSampleTypeSetting, so a null sub-event reads the order's common setting for the
     * photo type.
     */
    public SingleValueTableProperty getAssembleSyasyoku(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        final String value = setting.isAssembleSyasyoku() ? "あり" : "なし";
        return createProperty("ラボ写植", value);
    }
    public SingleValueTableProperty getAssembleTrimming(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        final String value = setting.isAssembleTrimming() ? "する" : "しない";
        return createProperty("おまかせトリミング", value);
    }
    public SingleValueTableProperty getAssembleMonitorJudge(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        final String value = setting.isAssembleMonitorJudge() ? "する" : "しない";
        return createProperty("画像ジャッジ", value);
    }

    /**
     * The lookup takes both the order's menu type and the setting's item id; the resulting item's
     * display name is the value.
     */
    public SingleValueTableProperty getServiceItem(PhotoType photoType, SubEvent subEvent){
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        final String value = itemInfoService.getServiceItemById(order.getMenuType(), setting.getItemId()).getDisplayName();
        return createProperty("商品種", value);
    }
    public SingleValueTableProperty getEnhanceAllowed(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        final String value = setting.isEnhanceAllowed() ? "する" : "しない";
        return createProperty("画像の補正を許可", value);
    }
    public SingleValueTableProperty getDatePrint(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        final String value = setting.isDatePrint() ? "する" : "しない";
        return createProperty("日付プリント", value);
    }
    /**
     * When the global setting disables sample creation, this method and the next four return a
     * fixed no-display-sample row without reading any sample field; the type setting is still
     * fetched first.
     */
    public SingleValueTableProperty getDisplaySampleType(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        if(!getGlobalSetting().isCreateSample()) {
            return createProperty("展示見本","展示見本なし");
        }
        final String value = setting.getDisplaySampleType().getLabel();
        return createProperty("展示見本", value);
    }
    public SingleValueTableProperty getPrintType(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        if(!getGlobalSetting().isCreateSample()) {
            return createProperty("展示見本印刷方式","展示見本なし");
        }
        final String value = setting.getPrintType().getName();
        return createProperty("展示見本印刷方式", value);
    }
    public SingleValueTableProperty getSampleItem(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        if(!getGlobalSetting().isCreateSample()) {
            return createProperty("展示見本商品種","展示見本なし");
        }
        // The sample item is looked up by the setting's sample item id, a separate field from the
        // item id used by getServiceItem.
        final String value = itemInfoService.getSampleItemById(order.getMenuType(), setting.getSampleItemId()).getDisplayName();
        return createProperty("展示見本商品種", value);
    }
    public SingleValueTableProperty getSampleBackgroundColor(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        if(!getGlobalSetting().isCreateSample()) {
            return createProperty("展示見本背景色","展示見本なし");
        }
        // The background colour is resolved by id under the order's menu type and shown by name.
        final String value = itemInfoService.getBackgroundColorById(order.getMenuType(), setting.getSampleBackgroundColorId()).getName();
        return createProperty("展示見本背景色", value);
    }

    public SingleValueTableProperty getPagingBySubEvent(PhotoType photoType, SubEvent subEvent) {
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        if(!getGlobalSetting().isCreateSample()) {
            return createProperty("サブイベント別改ページ","展示見本なし");
        }
        final String value = setting.isPagingBySubEvent() ? "あり" : "なし";
        return createProperty("サブイベント別改ページ", value);
    }

    /**
     * The value is the same in both branches; only the label changes, to the group wording when
     * the menu type reports isDigicamePrint.
     */
    public SingleValueTableProperty getSubEventSetting(PhotoType photoType) {
        final String value = this.order.hasSubEventGoodsSetting(photoType) ? "あり" : "なし";
        if(this.order.getMenuType().isDigicamePrint()) {
            return createProperty("グループ別設定", value);
        } else {
            return createProperty("サブイベント別設定", value);
        }
    }
    /**
     * Same value as getSubEventSetting, but always with the group label whatever the menu type.
     */
    public SingleValueTableProperty getGroupSetting(PhotoType photoType) {
        final String value = this.order.hasSubEventGoodsSetting(photoType) ? "あり" : "なし";
        return createProperty("※グループ別設定", value);
    }

    public SingleValueTableProperty getAbsenteeFrame(PhotoType photoType,SubEvent subEvent){
        final GoodsSampleTypeSetting setting = getGoodsSampleTypeSetting(photoType, subEvent);
        final String value = setting.getAbsenteeFrame().getValue();
        return createProperty("欠席者の形状", value);
    }

    /**
     * This and the following shomei rows always read the common setting for the photo type, never
     * a sub-event setting, and dereference its ShomeiSetting without a null check.
     */
    public SingleValueTableProperty getCreateDataDisc(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        final String value = setting.isCreateDataDisc() ? "つくる" : "不要";
        return createProperty("データ書き出し", value);
    }

    public SingleValueTableProperty getSealPasting(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        final String value = setting.isSealPasting() ? "する" : "しない";
        return createProperty("シール貼り", value);
    }

    public SingleValueTableProperty getPunching(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        final String value = setting.isPunching() ? "する" : "しない";
        return createProperty("打ち抜き", value);
    }

    public SingleValueTableProperty getFileNamePrint(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        final String value = setting.isFileNamePrint() ? "する" : "しない";
        return createProperty("ファイル名印字", value);
    }

    public SingleValueTableProperty getClassCardPrint(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        final String value = setting.isClassCardPrint() ? "プリントする" : "プリントしない";
        return createProperty("クラスカード", value);
    }

    public SingleValueTableProperty getShomeiAssembleTrimming(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        final String value = setting.isAssembleTrimming() ? "する" : "しない";
        return createProperty("ラボでのトリミング作業", value);
    }

    public SingleValueTableProperty getMarginTrimmingType(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        final String value = setting.getMarginTrimmingType().getLabel();
        return createProperty("余白が出た場合の対応方法", value);
    }

    public SingleValueTableProperty getSchoolBadgeTrimmingType(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        final String value = setting.getSchoolBadgeTrimmingType().getLabel();
        return createProperty("校章が切れる場合の対応方法", value);
    }

    public SingleValueTableProperty getPrintFolderFileName(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        // The setting is an int: only 1 gives the printing label, and any other value, 0 included,
        // gives the not-printing label.
        final String value = 1 == setting.getPrintFolderFileName() ? "印字する" : "印字しない";
        return createProperty("ＤＬカードへのフォルダ名/ファイル名の印字", value);
    }

    public SingleValueTableProperty getDownloadableDays(PhotoType photoType) {
        final ShomeiSetting setting = getGoodsSampleTypeSetting(photoType).getShomeiSetting();
        // The days value is already a string and is embedded into a sentence that counts from the
        // planned shipping date.
        final String value = setting.getShomeiDownloadableDays().getDays();
        return createProperty("ＤＬカードダウンロード期限", "出荷予定日から" + value + "日後の末日まで");
    }

    /**
     * When the lab-default flag is set the numeric face size is ignored; otherwise the number is
     * shown with a mm suffix.
     */
    public SingleValueTableProperty getFaceSize(ShomeiSizeSetting sizeSetting) {
        final String value = sizeSetting.isFaceSizeLabo() ? "ラボ規定" : String.format("%smm", String.valueOf(sizeSetting.getFaceSize()));
        return createProperty("顔寸指示", value);
    }

    /**
     * Same lab-default rule as getFaceSize, applied to the top offset.
     */
    public SingleValueTableProperty getTopOffset(ShomeiSizeSetting sizeSetting) {
        final String value = sizeSetting.isTopOffsetLabo() ? "ラボ規定" : String.format("%smm", String.valueOf(sizeSetting.getTopOffset()));
        return createProperty("頭上余白", value);
    }

    /**
     * One row per sub-event of the photo type, in the order the Order returns them, each labelled
     * with the sub-event's name and showing its own minimum and maximum sample numbers.
     */
    public List<SingleValueTableProperty> getSampleNumberRangeList(PhotoType photoType) {
        return this.order.getSubEventList(photoType).stream().map(subEvent -> {
            final String min = String.valueOf(subEvent.getMinSampleNumber());
            final String max = String.valueOf(subEvent.getMaxSampleNumber());
            final String value = String.format("%s～%s", min, max);
            return createProperty(subEvent.getName(), value);
        }).collect(Collectors.toList());
    }

    /**
     * Only sub-events whose setting enables trimming and that contain at least one printable photo
     * get a row.
     */
    public List<SingleValueTableProperty> getTrimIndicationList(PhotoType photoType) {
        return this.order.getSubEventList(photoType).stream().filter(s -> s.getGoodsSampleTypeSetting().isAssembleTrimming()).filter(s -> 0 < s.getAllOrderPhotoInfoStream().filter(p -> isPrintOrderPhoto(p)).count()).map(subEvent -> {
            // The loop keeps the first trim indication as reference and stops at the first photo
            // that differs: A, A, B gives the per-image label, A, A gives A's label; it scans all
            // photos, including the zero-quantity ones the filter above ignored.
            boolean isAllSame = true;
            TrimIndicationType trimIndication = null;
            for (final OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
                // A null reference means none has been taken yet, so a photo whose own trim
                // indication is null leaves it unset and a later photo becomes the reference.
                if (null == trimIndication) {
                    trimIndication = photoInfo.getTrimIndication();
                } else {
                    if (!trimIndication.equals(photoInfo.getTrimIndication())) {
                        isAllSame = false;
                        break;
                    }
                }
            }
            final String value = isAllSame ? trimIndication.getLabel() : "画像個別指定";
            return createProperty(subEvent.getName(), value);
        }).collect(Collectors.toList());
    }

    /**
     * Rows only for sub-events with a printable photo; the value tells whether the sub-event has
     * any absentee photo info at all.
     */
    public List<SingleValueTableProperty> getHasAbsenteeList(PhotoType photoType) {
        return this.order.getSubEventList(photoType).stream().filter(s -> 0 < s.getAllOrderPhotoInfoStream().filter(p -> isPrintOrderPhoto(p)).count()).map(subEvent -> {
            final boolean hasAbsentee = 0 < subEvent.getAllAbsenteePhotoInfoStream().count();
            final String value = hasAbsentee ? "あり" : "なし";
            return createProperty(subEvent.getName(), value);
        }).collect(Collectors.toList());
    }

    /**
     * The first row carries the middle category's name with both values null and acts as a
     * heading; each sub-event follows as an indented row with its service item name and its total
     * photo count, zero-quantity photos included.
     */
    public List<DoubleValueTableProperty> getMiddleCategoryDetailList(MiddleCategory middleCategory) {
        final List<DoubleValueTableProperty> middleCategoryDetailList = new ArrayList<>();
        middleCategoryDetailList.add(createProperty(middleCategory.getName(), null, null));
        middleCategory.getSubEventList().forEach(subEvent -> {
            // String.valueOf turns a null sub-event name into the text "null" rather than
            // throwing.
            final String subEventName = String.format("　└　%s", String.valueOf(subEvent.getName()));
            final String itemId = subEvent.getGoodsSampleTypeSetting().getItemId();
            final String value1 = itemInfoService.getServiceItemById(order.getMenuType(), itemId).getDisplayName();
            final String value2 = String.format("%s枚", String.valueOf(subEvent.getAllOrderPhotoInfoStream().count()));
            middleCategoryDetailList.add(createProperty(subEventName, value1, value2));
        });
        return middleCategoryDetailList;
    }

    /**
     * Read through the order on every call with nothing cached, so changes to the order's settings
     * show up on the next call.
     */
    public GoodsSampleGlobalSetting getGlobalSetting() {
        return order.getGoodsSampleSetting().getGlobalSetting();
    }

    public GoodsSampleTypeSetting getGoodsSampleTypeSetting(PhotoType photoType) {
        return getGoodsSampleTypeSetting(photoType, null);
    }

    /**
     * A null sub-event selects the common setting for the photo type; a non-null one returns the
     * sub-event's own setting and ignores photoType entirely.
     */
    public GoodsSampleTypeSetting getGoodsSampleTypeSetting(PhotoType photoType, SubEvent subEvent) {
        if(subEvent == null) {
            return order.getGoodsSampleSetting().getCommonTypeSetting(photoType);
        } else {
            return subEvent.getGoodsSampleTypeSetting();
        }
    }

    /**
     * The first argument fills the name column and the second the value column of the table built
     * by createSingleValueTable.
     */
    private SingleValueTableProperty createProperty(String string, String value) {
        return new SingleValueTableProperty(string, value);
    }

    private DoubleValueTableProperty createProperty(String string, String value1, String value2) {
        return new DoubleValueTableProperty(string, value1, value2);
    }

    /**
     * The title, subtitle, sub-event name and shomei size name panes differ only in their text and
     * CSS style class; all are built by createLabelPane.
     */
    public Pane createTitlePane(String text) {
        return createLabelPane(text, "confirm-title-label");
    }

    public Pane createSubTitlePane(String text) {
        return createLabelPane(text, "confirm-sub-title-label");
    }

    public Pane createSubEventNamePane(SubEvent subEvent) {
        return createLabelPane(subEvent.getName(), "confirm-sub-event-name-label");
    }

    /**
     * The shown name is the service item's display name under the order's menu type, found by the
     * size setting's item id.
     */
    public Pane createShomeiSizeNamePane(ShomeiSizeSetting sizeSetting) {
        final Item item = itemInfoService.getServiceItemById(order.getMenuType(), sizeSetting.getItemId());
        return createLabelPane(item.getDisplayName(), "confirm-shomei-size-name-label");
    }

    /**
     * Default spacer of 20 pixels height.
     */
    public Pane createWhitePane() {
        return createWhitePane(20.0);
    }

    /**
     * Spacer pane with the white background style class and no children; only its preferred height
     * is set.
     */
    public Pane createWhitePane(double height) {
        final Pane pane = new Pane();
        pane.setPrefHeight(height);
        pane.getStyleClass().add("background-white");
        return pane;
    }

    /**
     * Anchoring the label to all four edges with zero offsets makes it resize with the pane, so
     * its style class applies over the full pane area.
     */
    private Pane createLabelPane(String text, String style) {
        final AnchorPane pane = new AnchorPane();
        final Label label = new Label(text);
        label.getStyleClass().add(style);
        pane.getChildren().add(label);
        AnchorPane.setTopAnchor(label, 0.0);
        AnchorPane.setBottomAnchor(label, 0.0);
        AnchorPane.setRightAnchor(label, 0.0);
        AnchorPane.setLeftAnchor(label, 0.0);
        return pane;
    }

    // A photo without a quantity counts as printed once
    private boolean isPrintOrderPhoto(OrderPhotoInfo photoInfo) {
        // Only a quantity of zero or below excludes a photo; the cut counts, the shomei total and
        // the list filters all depend on this test.
        return null == photoInfo.getQuantity() || 0 < photoInfo.getQuantity();
    }

    /**
     * Returns an empty two-column table; callers add SingleValueTableProperty rows to its items
     * afterwards.
     */
    public TableView<SingleValueTableProperty> createSingleValueTable() {
        final TableView<SingleValueTableProperty> tableView = new TableView<>();
        tableView.getStyleClass().add("confirm-table");
        tableView.setFixedCellSize(TABLE_ROW_HEIGHT);
        // A null selection model turns off row selection for this display-only table.
        tableView.setSelectionModel(null);
        // The preferred height tracks the item count: 5 rows give 26 × 5 + 26 = 156 pixels, the
        // extra row height covering the header, so all rows fit at their fixed size.
        tableView.prefHeightProperty().bind(tableView.fixedCellSizeProperty().multiply(Bindings.size(tableView.getItems())).add(TABLE_ROW_HEIGHT));

        final TableColumn<SingleValueTableProperty, String> nameColumn = new TableColumn<>();
        // PropertyValueFactory finds the "name" property on each row reflectively, so renaming
        // that property in the row class leaves this column empty instead of failing to compile.
        nameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        nameColumn.setPrefWidth(300.0);
        tableView.getColumns().add(nameColumn);

        final TableColumn<SingleValueTableProperty, String> valueColumn = new TableColumn<>();
        valueColumn.setCellValueFactory(new PropertyValueFactory<>("value"));
        valueColumn.setPrefWidth(350.0);
        tableView.getColumns().add(valueColumn);
        return tableView;
    }
    /**
     * Same styling, fixed row height and height binding as createSingleValueTable, with three
     * columns for the name and two values of each DoubleValueTableProperty row.
     */
    public TableView<DoubleValueTableProperty> createDoubleValueTable() {
        final TableView<DoubleValueTableProperty> tableView = new TableView<>();
        tableView.getStyleClass().add("confirm-table");
        tableView.setFixedCellSize(TABLE_ROW_HEIGHT);
        tableView.setSelectionModel(null);
        tableView.prefHeightProperty().bind(tableView.fixedCellSizeProperty().multiply(Bindings.size(tableView.getItems())).add(TABLE_ROW_HEIGHT));

        final TableColumn<DoubleValueTableProperty, ?> nameColumn = new TableColumn<>();
        nameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        nameColumn.setPrefWidth(200.0);
        tableView.getColumns().add(nameColumn);

        final TableColumn<DoubleValueTableProperty, ?> value1Column = new TableColumn<>();
        // The "value1" and "value2" property names must match the row class, since
        // PropertyValueFactory looks them up by name at runtime.
        value1Column.setCellValueFactory(new PropertyValueFactory<>("value1"));
        value1Column.setPrefWidth(200.0);
        tableView.getColumns().add(value1Column);

        final TableColumn<DoubleValueTableProperty, ?> value2Column = new TableColumn<>();
        value2Column.setCellValueFactory(new PropertyValueFactory<>("value2"));
        value2Column.setPrefWidth(150.0);
        tableView.getColumns().add(value2Column);
        return tableView;
    }

}
