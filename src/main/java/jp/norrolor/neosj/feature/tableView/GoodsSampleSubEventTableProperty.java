/*
 * Presents one sub-event as an editable row of goods sample settings. The constructor clones the
 * sub-event's GoodsSampleTypeSetting and turns a common setting into a sub-event-specific one.
 * From that copy it derives display text: item names looked up through ItemInfoService under the
 * order's menu type, and Japanese labels for the three assemble flags. Callers edit the object
 * returned by getSubEventSetting, then call refresh so the setting-derived columns are recomputed.
 * Name, sample range and photo count are fixed at construction.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

public class GoodsSampleSubEventTableProperty {
    private StringProperty name;
    private StringProperty sampleNo;
    private IntegerProperty photoNumber;
    private StringProperty itemType;
    private StringProperty sampleItem;
    private StringProperty isAssembleSyasyoku;
    private StringProperty isAssembleTrimming;
    private StringProperty isAssembleMonitorJudge;
    private SubEvent subEvent;
    private GoodsSampleTypeSetting subEventSetting;
    private ItemInfoService itemInfoService;

    public GoodsSampleSubEventTableProperty(SubEvent subEvent, ItemInfoService itemInfoService) {
        this.subEvent = subEvent;
        this.itemInfoService = itemInfoService;
        // The row keeps the object returned by clone() rather than the sub-event's own setting,
        // and every later read, edit and refresh goes through this kept object.
        this.subEventSetting = subEvent.getGoodsSampleTypeSetting().clone();

        // サブイベントにグループ設定も登録されていたら
        // グループ設定をサブイベントに登録して共通設定をオフにする
        if (this.subEventSetting.isCommonSetting()) {
            this.subEventSetting.resetId();
            this.subEventSetting.setCommonSetting(false);
        }

        this.name = new SimpleStringProperty(subEvent.getName());
        // The range joins the smallest and largest sample numbers with a full-width wave dash, so
        // a minimum of 1 and a maximum of 12 shows as "1～12".
        this.sampleNo = new SimpleStringProperty(subEvent.getMinSampleNumber() + "～" + subEvent.getMaxSampleNumber());
        // The photos are counted once here and are not updated by refresh. The long from count()
        // is cast to int.
        this.photoNumber = new SimpleIntegerProperty((int) subEvent.getAllOrderPhotoInfoStream().count());

        this.itemType = new SimpleStringProperty(getDisplayNameByItemId(subEventSetting.getItemId()));
        this.sampleItem = new SimpleStringProperty(getDisplayNameBySampleItemId(subEventSetting.getSampleItemId()));
        this.isAssembleSyasyoku = new SimpleStringProperty(getLabelAssembleSyasyoku(subEventSetting.isAssembleSyasyoku()));
        this.isAssembleTrimming = new SimpleStringProperty(getLabelAssembleTrimming(subEventSetting.isAssembleTrimming()));
        this.isAssembleMonitorJudge =
                new SimpleStringProperty(getLabelAssembleMonitorJudge(subEventSetting.isAssembleMonitorJudge()));
    }

    /**
     * Only the five columns derived from subEventSetting are rewritten here; it must be called
     * after the setting changes, because nothing binds these properties to it.
     */
    public void refresh() {
        this.itemTypeProperty().setValue(getDisplayNameByItemId(subEventSetting.getItemId()));
        this.sampleItemProperty().setValue(getDisplayNameBySampleItemId(subEventSetting.getSampleItemId()));
        this.isAssembleSyasyokuProperty().setValue(getLabelAssembleSyasyoku(subEventSetting.isAssembleSyasyoku()));
        this.isAssembleTrimmingProperty().setValue(getLabelAssembleTrimming(subEventSetting.isAssembleTrimming()));
        this.isAssembleMonitorJudgeProperty()
                .setValue(getLabelAssembleMonitorJudge(subEventSetting.isAssembleMonitorJudge()));
    }

    public StringProperty nameProperty() {
        return name;
    }

    public StringProperty sampleNoProperty() {
        return sampleNo;
    }

    public IntegerProperty photoNumberProperty() {
        return photoNumber;
    }

    public StringProperty itemTypeProperty() {
        return itemType;
    }

    public StringProperty sampleItemProperty() {
        return sampleItem;
    }

    public StringProperty isAssembleSyasyokuProperty() {
        return isAssembleSyasyoku;
    }

    public StringProperty isAssembleTrimmingProperty() {
        return isAssembleTrimming;
    }

    public StringProperty isAssembleMonitorJudgeProperty() {
        return isAssembleMonitorJudge;
    }

    /**
     * Looks up a service item by the menu type of the sub-event's order together with the id. When
     * no item is found the cell shows empty text instead of failing.
     */
    private String getDisplayNameByItemId(String itemId) {
        Item item = itemInfoService.getServiceItemById(this.subEvent.getOrder().getMenuType(), itemId);
        if (item == null) {
            return "";
        }

        return item.getDisplayName();
    }

    /**
     * Works like getDisplayNameByItemId but searches the sample items, and likewise returns an
     * empty string when none is found.
     */
    private String getDisplayNameBySampleItemId(String sampleItemId) {
        Item item = itemInfoService.getSampleItemById(this.subEvent.getOrder().getMenuType(), sampleItemId);
        if (item == null) {
            return "";
        }

        return item.getDisplayName();
    }

    /**
     * A true flag shows as あり and false as なし; the trimming label below uses the same pair of
     * words.
     */
    private String getLabelAssembleSyasyoku(boolean isAssembleSyasyoku) {
        if (isAssembleSyasyoku) {
            return "あり";
        }
        return "なし";
    }

    private String getLabelAssembleTrimming(boolean isAssembleTrimming) {
        if (isAssembleTrimming) {
            return "あり";
        }
        return "なし";
    }

    /**
     * This flag uses the verb form する or しない rather than the あり and なし used by the other two
     * flags.
     */
    private String getLabelAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
        if (isAssembleMonitorJudge) {
            return "する";
        }
        return "しない";
    }

    public SubEvent getSubEvent() {
        return subEvent;
    }

    public GoodsSampleTypeSetting getSubEventSetting() {
        return subEventSetting;
    }

}
