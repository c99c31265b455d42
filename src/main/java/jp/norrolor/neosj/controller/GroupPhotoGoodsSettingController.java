/*
 * JavaFX step screen that edits the group-photo goods sample settings held on an Order. The
 * constructor and initialize() make sure the order has a common GROUP_PHOTO type setting, and fill
 * it from the group-photo config when it is missing. They then copy that setting into the toggles
 * and item combo box. Control values flow back into the setting only through saveToOrder(), which
 * runs before presets, sub-event editing, save and navigation. Changing the selected item drops
 * every per-sub-event type setting, but only once initialize() has cleared isIgnoreChangeEvent.
 * Moving forward also clears syasyoku input groups that no longer fit each sub-event's item.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.config.GroupPhotoConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderCategory;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.controller.parts.goods.PresetControlButtonsController;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

public class GroupPhotoGoodsSettingController extends StepController {

    @FXML
    private PresetControlButtonsController presetControlButtonsController;

    // 集合写真設定
    @FXML
    private VBox groupSettingBox;

    @FXML
    private Pane groupMonitorJudgePane;
    @FXML
    private Pane groupTrimmingPane;
    @FXML
    private Pane groupSyasyokuPane;

    @FXML
    private Pane groupAbsenteeFramePane;
    @FXML
    private Pane groupAbsenteePositionPane;

    // シャ燭貼込みの有無
    @FXML
    private ToggleGroup groupSyasyokuToggleGroup;
    @FXML
    private ToggleButton groupSyasyokuYesToggle;
    @FXML
    private ToggleButton groupSyasyokuNoToggle;
    // トリミングの有無
    @FXML
    private ToggleGroup groupTrimmingToggleGroup;
    @FXML
    private ToggleButton groupTrimmingYesToggle;
    @FXML
    private ToggleButton groupTrimmingNoToggle;
    // 目パチ判定の有無
    @FXML
    private ToggleGroup groupMonitorJudgeToggleGroup;
    @FXML
    private ToggleButton groupMonitorJudgeYesToggle;
    @FXML
    private ToggleButton groupMonitorJudgeNoToggle;
    // 集合写真
    @FXML
    private ComboBox<Item> groupItemComboBox;
    // 集合写真(不在部)
    @FXML
    private ToggleGroup groupAbsenteeFrameToggleGroup;
    @FXML
    private ToggleButton groupAbsenteeFrameEllipseToggle;
    @FXML
    private ToggleButton groupAbsenteeFrameSquareToggle;
    @FXML
    private ToggleButton groupAbsenteeFrameRoundCornerToggle;
    // 集合写真(開始位置)
    @FXML
    private ToggleGroup groupAbsenteePositionToggleGroup;
    @FXML
    private ToggleButton groupAbsenteePositionRightToLeftToggle;
    @FXML
    private ToggleButton groupAbsenteePositionLeftToRightToggle;
    @FXML
    private Button groupSubEventSettingButton;
    @FXML
    private ImageView groupSubEventSettingImage;

    /**
     * Built per order in the constructor; supplies the filtered item lists, the item converter and
     * the item and template lookups used when saving and validating.
     */
    private GoodsSampleSettingService service;

    /**
     * The order's GoodsSampleSetting, assigned in initGoodsSampleData(); it stays null until
     * initialize() runs, so the load and save helpers rely on that call having happened.
     */
    private GoodsSampleSetting setting;

    /**
     * Loaded once in the constructor and read only by createCommonTypeSetting() for the defaults
     * of a new common setting.
     */
    private GroupPhotoConfig config;

    // true の間は商品変更時のサブイベント設定のクリアを行わない
    private boolean isIgnoreChangeEvent;

    /**
     * The flag starts true so that item selections made while initialize() fills and loads the
     * controls do not wipe sub-event settings the order already has.
     */
    public GroupPhotoGoodsSettingController(Order order) {
        super(order);
        service = new GoodsSampleSettingService(order);
        config = BasicDefaultConfig.load().getGroupPhotoConfig();
        isIgnoreChangeEvent = true;
    }

    /**
     * The order of calls matters. The setting must exist before initDisplay() loads it. The combo
     * box is refilled from the toggles, so every toggle group needs a selection before
     * initComboBoxes() runs. The category override runs after loading so it wins over stored
     * values.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        initPresetButtons();
        initGoodsSampleData();
        initToggleButtons();
        initComboBoxes();
        initDisplay();
        isIgnoreChangeEvent = false;
    }

    /**
     * Both handlers first push the current controls into the order so the preset sees them. The
     * controls are reloaded only when loadPreset() reports success. Because the change flag is
     * already false by then, an item change caused by the reload clears sub-event settings.
     */
    private void initPresetButtons() {
        presetControlButtonsController.getLoadPresetButton().setOnAction(event -> {
            saveToOrder();
            if(presetControlButtonsController.loadPreset()) {
                loadSetting();
            }
        });
        presetControlButtonsController.getSavePresetButton().setOnAction(event -> {
            saveToOrder();
            presetControlButtonsController.savePreset();
        });
    }

    /**
     * An existing common GROUP_PHOTO setting is kept as is. A config-based one is added only when
     * the order has none, for example on a new order.
     */
    private void initGoodsSampleData() {
        if(order.getGoodsSampleSetting() == null) {
            order.setGoodsSampleSetting(new GoodsSampleSetting());
        }
        setting = order.getGoodsSampleSetting();
        if(!hasData()) {
            setting.addTypeSettingList(createCommonTypeSetting());
        }
    }

    /**
     * Only the syasyoku, trimming and monitor-judge groups refilter the item list, because those
     * three values are what getGroupPhotoItemList() filters by. The absentee groups only choose
     * values that are saved.
     */
    private void initToggleButtons() {
        ToggleUtils.addListenerRejectNonSelected(groupSyasyokuToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupTrimmingToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupMonitorJudgeToggleGroup);

        ToggleUtils.addListenerRejectNonSelected(groupAbsenteeFrameToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupAbsenteePositionToggleGroup);

        groupSyasyokuToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
        groupTrimmingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
        groupMonitorJudgeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
    }

    /**
     * The converter is set before the items are added. The change listener is attached after the
     * first fill, so that fill never reaches clearSubEventSetting().
     */
    private void initComboBoxes() {
        groupItemComboBox.setConverter(service.getItemConverter());
        resetItemList();
        groupItemComboBox.getSelectionModel().selectedItemProperty().addListener((selected, oldItem, newItem) -> itemComboBoxOnChange());
    }

    private void initDisplay() {
        loadSetting();
        initCategorySetting();
    }

    /**
     * For COMPLETE_DATA orders, every option is forced to a fixed value and its pane is removed,
     * so the user can change only the item. The forced values reach the order on the next
     * saveToOrder().
     */
    private void initCategorySetting() {
        if(OrderCategory.COMPLETE_DATA.equals(order.getOrderCategory())) {
            setGroupAssembleSyasyoku(false);
            setGroupAssembleTrimming(false);
            setGroupAssembleMonitorJudge(false);
            setGroupAbsenteeFrame(AbsenteeFrame.SQUARE);
            setGroupAbsenteePosition(AbsenteePosition.RIGHT_TO_LEFT);
            groupSettingBox.getChildren().remove(groupMonitorJudgePane);
            groupSettingBox.getChildren().remove(groupTrimmingPane);
            groupSettingBox.getChildren().remove(groupSyasyokuPane);
            groupSettingBox.getChildren().remove(groupAbsenteeFramePane);
            groupSettingBox.getChildren().remove(groupAbsenteePositionPane);
        }
    }

    /**
     * Trimming, monitor judge, item id, absentee frame and absentee position come from the
     * GROUP_PHOTO goods sample config. Date printing is always off. The true passed to the
     * constructor is what hasData() and getCommonTypeSetting() later find.
     */
    private GoodsSampleTypeSetting createCommonTypeSetting() {
        GoodsSampleTypeSetting setting = new GoodsSampleTypeSetting(PhotoType.GROUP_PHOTO, true);
        GoodsSampleConfig goodsSampleConfig = config.getGoodsSampleConfig(PhotoType.GROUP_PHOTO);
        setting.setAssembleTrimming(goodsSampleConfig.getIsAssembleTrimming());
        setting.setAssembleMonitorJudge(goodsSampleConfig.getIsAssembleMonitorJudge());
        setting.setItemId(goodsSampleConfig.getItemId());
        setting.setAbsenteeFrame(goodsSampleConfig.getAbsenteeFrame());
        setting.setAbsenteePosition(goodsSampleConfig.getAbsenteePosition());
        setting.setDatePrint(false);
        return setting;
    }

    private void itemComboBoxOnChange() {
        clearSubEventSetting();
    }

    /**
     * Each refill replaces the whole list with the items that match the three current toggles, so
     * an item outside the new filter can no longer be chosen.
     */
    private void resetItemList() {
        groupItemComboBox.getItems().clear();
        groupItemComboBox.getItems().addAll(getItemList());
    }

    private List<Item> getItemList() {
    	return service.getGroupPhotoItemList(getGroupAssembleSyasyoku(), getGroupAssembleTrimming(), getGroupAssembleMonitorJudge());
    }

    private void loadSetting() {
        loadGroupSetting();
    }

    /**
     * The toggles are set before the item, so the list has already been refiltered for them when
     * setGroupItem() looks up the stored id. If nothing in that list matches the id, the selection
     * becomes null. Without a common setting, nothing is loaded.
     */
    private void loadGroupSetting() {
        GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP_PHOTO);
        if(groupSetting != null) {
            setGroupAssembleSyasyoku(groupSetting.isAssembleSyasyoku());
            setGroupAssembleTrimming(groupSetting.isAssembleTrimming());
            setGroupAssembleMonitorJudge(groupSetting.isAssembleMonitorJudge());
            setGroupItem(groupSetting.getItemId());
            setGroupAbsenteeFrame(groupSetting.getAbsenteeFrame());
            setGroupAbsenteePosition(groupSetting.getAbsenteePosition());
            controlSubEventSettingIcon();
        }
    }

    private void saveToOrder() {
        saveGroupSetting();
    }

    /**
     * When an item is selected, the derived fields are refreshed. For example, item type 424
     * always gets enhance disabled. Any other type gets enhance equal to the monitor-judge toggle.
     * The sample item is looked up from the selected item's id and its template from the sample
     * item's id, and a missing link stores null. With no item selected, those derived fields keep
     * their earlier values.
     */
    private void saveGroupSetting() {
        GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP_PHOTO);
        if(groupSetting == null) {
            return;
        }
        groupSetting.setAssembleSyasyoku(getGroupAssembleSyasyoku());
        groupSetting.setAssembleTrimming(getGroupAssembleTrimming());
        groupSetting.setAssembleMonitorJudge(getGroupAssembleMonitorJudge());
        groupSetting.setItemId(getGroupItemId());
        groupSetting.setAbsenteeFrame(getGroupAbsenteeFrame());
        groupSetting.setAbsenteePosition(getGroupAbsenteePosition());
        if(getGroupItem() != null) {
            if(getGroupItem().getItemType().equals(424)) {
                groupSetting.setEnhanceAllowed(false);
            } else {
                groupSetting.setEnhanceAllowed(getGroupAssembleMonitorJudge());
            }
            Item sampleItem = service.getGroupPhotoSampleItemByServiceItemId(getGroupItemId());
            groupSetting.setSampleItemId(sampleItem == null ? null : sampleItem.getId());
            Template template = sampleItem == null ? null : service.getItemTemplateById(sampleItem.getId());
            groupSetting.setSampleItemTemplateId(template == null ? null : template.getId());
        }
        // サブイベント単位の集計は行わないので常に false
        groupSetting.setPagingBySubEvent(false);
        // The absentee frame and position are copied onto every type setting in the list, common
        // and per-sub-event alike, so all of them share the values chosen here.
        order.getGoodsSampleSetting().getTypeSettingList().stream().forEach(typeSetting -> {
            typeSetting.setAbsenteeFrame(getGroupAbsenteeFrame());
            typeSetting.setAbsenteePosition(getGroupAbsenteePosition());
        });
    }

    @FXML
    public void groupSubEventSettingButtonOnAction(ActionEvent event) {
        subEventSettingButtonOnClick();
    }

    /**
     * Validation reads the stored setting rather than the controls, so the save has to come first.
     * Navigation happens only when the item, sample item and template are all present.
     */
    private void subEventSettingButtonOnClick() {
        saveToOrder();

        if(!validateRequireSelects()) {
            return;
        }

        transitionTo(new GroupPhotoGoodsSubEventSettingController(order));
    }

    private boolean validateSetting() {
        if(!validateRequireSelects()) {
            return false;
        }
        return true;
    }

    /**
     * The checks run in order: item id, then sample item id, then sample template. Only the first
     * failure is reported. If there is no common setting, all checks pass.
     */
    private boolean validateRequireSelects() {
        GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP_PHOTO);
        if(groupSetting != null && groupSetting.getItemId() == null) {
            showErrorDialog("集合商品種情報がありません");
            return false;
        }
        if(groupSetting != null && groupSetting.getSampleItemId() == null) {
            showErrorDialog("見本商品種情報がありません");
            return false;
        }
        if(groupSetting != null && service.getItemTemplateById(groupSetting.getSampleItemId()) == null) {
            showErrorDialog("見本商品種テンプレート情報がありません");
            return false;
        }

        return true;
    }

    private boolean hasData() {
        return setting.getCommonTypeSetting(PhotoType.GROUP_PHOTO) != null;
    }

    /*
     * 全ての種別についてサブイベント単位設定したものを削除する。
     *  */
    private void clearSubEventSetting() {
        // Set while the constructor and initialize() run, so loading the screen keeps existing
        // sub-event settings.
        if(isIgnoreChangeEvent) {
            return;
        }
        // Removing through the iterator lets the list shrink during the loop without a
        // ConcurrentModificationException. Only settings whose isCommonSetting() is false are
        // dropped.
        Iterator<GoodsSampleTypeSetting> it = setting.getTypeSettingList().iterator();
        while(it.hasNext()) {
            GoodsSampleTypeSetting typeSetting = it.next();
            if(! typeSetting.isCommonSetting()) {
                it.remove();
            }
        }
        // Sub-events are detached from the removed settings, and the icon is updated because the
        // order may no longer have sub-event goods settings.
        order.getAllSubEvent().forEach(s -> s.setGoodsSampleTypeSettingId(null));
        controlSubEventSettingIcon();
    }

    /*
     * シャ燭貼込みなしの設定、またはサイズ種の違うシャ燭データは入力グループをクリアする。
     * サブイベント単位での設定も見る。
     */
    private void deleteDifferentSizeSyasyokuData() {
        // Each sub-event is judged by its own type setting and item. For example, a photo whose
        // syasyoku size name differs from that item's size name, or any photo with syasyoku data
        // when syasyoku is off, gets an empty input group. Photos without syasyoku data are left
        // as they are.
        for(SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
            GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
            Item item = service.getItemById(subEventSetting.getItemId());
            for(OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
                SyasyokuData syasyokuData = photoInfo.getSyasyokuData();
                if(syasyokuData != null) {
                    if(! subEventSetting.isAssembleSyasyoku() || !syasyokuData.getItemSizeName().equals(item.getItemSizeName())) {
                        photoInfo.setSyasyokuInputGroup("");
                    }
                }
            }
        }
    }

    private GoodsSampleTypeSetting getCommonTypeSetting(PhotoType photoType) {
        return setting.getCommonTypeSetting(photoType);
    }

    @Override
    protected String getScreenTitle() {
        return "商品の設定";
    }

    /**
     * The image is shown only while the order reports a sub-event goods setting for GROUP_PHOTO.
     */
    private void controlSubEventSettingIcon() {
        groupSubEventSettingImage.setVisible(order.hasSubEventGoodsSetting(PhotoType.GROUP_PHOTO));
    }

    /**
     * Going back saves without validating and resets the sample-number-assigned flag on the order.
     */
    @Override
    protected void transitionToBack() {
        saveToOrder();
        order.setSampleNoAssigned(false);
        super.transitionToBack();
    }

    /**
     * When validation fails, the screen stays open with the error dialog, and the syasyoku cleanup
     * is skipped.
     */
    @Override
    protected void transitionToNext() {
        saveToOrder();
        if(validateSetting()) {
            deleteDifferentSizeSyasyokuData();
            super.transitionToNext();
        }
    }

    @Override
    protected void save() {
        saveToOrder();
        super.save();
    }

    // 関数 Set --------------------------------------------------------------------
    private void setGroupItem(String id){
        // Matches the id against the currently filtered list. A null or unmatched id selects null,
        // which leaves the combo box empty.
        groupItemComboBox.getSelectionModel().select(groupItemComboBox.getItems().stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null));
    }

    private void setGroupAssembleSyasyoku(boolean isAssembleSyasyoku) {
        if (isAssembleSyasyoku) {
            groupSyasyokuYesToggle.setSelected(true);
        } else {
            groupSyasyokuNoToggle.setSelected(true);
        }
    }

    private void setGroupAssembleTrimming(boolean isAssembleTrimming) {
        if (isAssembleTrimming) {
            groupTrimmingYesToggle.setSelected(true);
        } else {
            groupTrimmingNoToggle.setSelected(true);
        }
    }

    private void setGroupAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
        if (isAssembleMonitorJudge) {
            groupMonitorJudgeYesToggle.setSelected(true);
        } else {
            groupMonitorJudgeNoToggle.setSelected(true);
        }
    }

    /**
     * Any value that is not ELLIPSE or SQUARE, null included, selects the round-corner toggle.
     */
    private void setGroupAbsenteeFrame(AbsenteeFrame absenteeFrame) {
        if (AbsenteeFrame.ELLIPSE.equals(absenteeFrame)) {
            groupAbsenteeFrameEllipseToggle.setSelected(true);
        } else if (AbsenteeFrame.SQUARE.equals(absenteeFrame)){
            groupAbsenteeFrameSquareToggle.setSelected(true);
        } else {
            groupAbsenteeFrameRoundCornerToggle.setSelected(true);
        }
    }

    /**
     * Any value that is not RIGHT_TO_LEFT, null included, selects left-to-right.
     */
    private void setGroupAbsenteePosition(AbsenteePosition absenteePosition) {
        if (AbsenteePosition.RIGHT_TO_LEFT.equals(absenteePosition)) {
            groupAbsenteePositionRightToLeftToggle.setSelected(true);
        } else {
            groupAbsenteePositionLeftToRightToggle.setSelected(true);
        }
    }

    //  関数 Get -------------------------------------------------------------------
    private Item getGroupItem() {
        return groupItemComboBox.getValue();
    }

    private String getGroupItemId() {
        return getItemObjectId(getGroupItem());
    }

    /**
     * These three getters call equals() on the selected toggle, so each group must have a
     * selection when they run.
     */
    private boolean getGroupAssembleSyasyoku() {
        return groupSyasyokuToggleGroup.getSelectedToggle().equals(groupSyasyokuYesToggle);
    }

    private boolean getGroupAssembleTrimming() {
        return groupTrimmingToggleGroup.getSelectedToggle().equals(groupTrimmingYesToggle);
    }

    private boolean getGroupAssembleMonitorJudge() {
        return groupMonitorJudgeToggleGroup.getSelectedToggle().equals(groupMonitorJudgeYesToggle);
    }

    /**
     * Any toggle other than ellipse or square maps to ROUND_CORNER, which mirrors
     * setGroupAbsenteeFrame().
     */
    private AbsenteeFrame getGroupAbsenteeFrame() {
        if (groupAbsenteeFrameToggleGroup.getSelectedToggle().equals(groupAbsenteeFrameEllipseToggle)) {
            return AbsenteeFrame.ELLIPSE;
        } else if (groupAbsenteeFrameToggleGroup.getSelectedToggle().equals(groupAbsenteeFrameSquareToggle)){
            return AbsenteeFrame.SQUARE;
        } else {
            return AbsenteeFrame.ROUND_CORNER;
        }
    }

    private AbsenteePosition getGroupAbsenteePosition() {
        if (groupAbsenteePositionToggleGroup.getSelectedToggle().equals(groupAbsenteePositionRightToLeftToggle)) {
            return AbsenteePosition.RIGHT_TO_LEFT;
        } else {
            return AbsenteePosition.LEFT_TO_RIGHT;
        }
    }
    //---------------------------------------------------------------------------------

    private String getItemObjectId(Item item) {
        if(item == null){
            return null;
        }
        return item.getId();
    }
}
