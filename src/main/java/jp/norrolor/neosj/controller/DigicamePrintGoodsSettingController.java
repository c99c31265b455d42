/*
 * Edits the common goods settings of a DIGICAME order: enhance allowed, assembled monitor
 * judgement, item and date printing. initialize first makes sure the order holds a
 * GoodsSampleSetting with a common DIGICAME type setting, seeding a new one from
 * DigicamePrintConfig defaults. It then wires the toggles and combo box and copies stored values
 * into the controls while change handling is suppressed. The controls act as the working copy:
 * saveToOrder writes them back before going back, going forward, saving or opening the sub-event
 * screen. It also copies three of the flags into every type setting. Picking another item drops
 * all non-common type settings and the sub-event links to them.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.AppConfig;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.DigicamePrintConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

public class DigicamePrintGoodsSettingController extends StepController {

    // 補正可否
    @FXML
    private ToggleGroup isEnhanceAllowedToggleGroup;
    @FXML
    private ToggleButton isEnhanceAllowedToggleTrue;
    @FXML
    private ToggleButton isEnhanceAllowedToggleFalse;
    @FXML
    private Pane enhanceAllowDescriptionPane;

    // 組写真モニター判定
    @FXML
    private ToggleGroup isAssembleMonitorJudgeToggleGroup;
    @FXML
    private ToggleButton isAssembleMonitorJudgeToggleTrue;
    @FXML
    private ToggleButton isAssembleMonitorJudgeToggleFalse;

    // 商品
    @FXML
    private ComboBox<Item> itemComboBox;

    // 日付入れ
    @FXML
    private ToggleGroup isDatePrintToggleGroup;
    @FXML
    private ToggleButton isDatePrintToggleTrue;
    @FXML
    private ToggleButton isDatePrintToggleFalse;
    @FXML
    private Pane datePrintDescriptionPane;

    @FXML
    private Button subEventSettingButton;

    @FXML
    private ImageView subEventSettingImage;

    /**
     * Supplies the item list and item converter for the combo box, and is built from the same
     * order.
     */
    private GoodsSampleSettingService service;

    /**
     * The order's goods sample setting; it is assigned in initGoodsSampleData and stays null until
     * initialize runs.
     */
    private GoodsSampleSetting setting;

    /** このフラグが true の場合は画面で起きた変更による設定反映をおこなわない */
    private boolean isIgnoreChangeEvent;

    /**
     * Defaults read once in the constructor; they are used only when a new common type setting
     * must be created.
     */
    private DigicamePrintConfig config;

    public DigicamePrintGoodsSettingController(Order order) {
        super(order);
        service = new GoodsSampleSettingService(order);
        config = BasicDefaultConfig.load().getDigicamePrintConfig();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        // データセットアップ
        initGoodsSampleData();
        initToggleButtons();
        initComboBoxes();

        // The flag is raised while stored values load, so that setItem changing the combo
        // selection does not reach clearSubEventSetting and wipe saved sub-event settings.
        isIgnoreChangeEvent = true;
        initDisplay();
        isIgnoreChangeEvent = false;
    }

    private void initGoodsSampleData() {
        // A missing setting is created, and a common DIGICAME type setting is added only when none
        // exists, so coming back to this screen keeps earlier choices.
        if (order.getGoodsSampleSetting() == null) {
            order.setGoodsSampleSetting(new GoodsSampleSetting());
        }
        setting = order.getGoodsSampleSetting();
        if (!hasData()) {
            setting.addTypeSettingList(createCommonTypeSetting());
        }
    }

    private void initToggleButtons() {
        // 未選択状態を許可しない
        ToggleUtils.addListenerRejectNonSelected(isEnhanceAllowedToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isAssembleMonitorJudgeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isDatePrintToggleGroup);

        // These two listeners keep one rule: monitor judgement on implies enhance allowed. Turning
        // enhance off turns judgement off, and turning judgement on turns enhance on; for example,
        // with both on, choosing enhance false leaves both false.
        isEnhanceAllowedToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (!isEnhanceAllowed()) {
                setAssembleMonitorJudge(false);
            }
        });
        isAssembleMonitorJudgeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (isAssembleMonitorJudge()) {
                setEnhanceAllowed(true);
            }
        });
    }

    private void initComboBoxes() {
        itemComboBox.setConverter(service.getItemConverter());

        resetItemList();
        // The listener is attached after resetItemList, so selecting the first item while the list
        // is filled does not clear sub-event settings.
        itemComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> itemComboBoxOnChange());
    }

    private void initDisplay() {
        loadSetting();
    }

    private GoodsSampleTypeSetting createCommonTypeSetting() {
        // The item id and both flags come from the config, while syasyoku and trimming start off
        // and the absentee frame starts as ELLIPSE.
        GoodsSampleTypeSetting setting = new GoodsSampleTypeSetting(PhotoType.DIGICAME, true);
        setting.setEnhanceAllowed(config.getIsEnhanceAllowed());
        setting.setAssembleMonitorJudge(config.getIsAssembleMonitorJudge());
        setting.setItemId(config.getItemId());
        setting.setAssembleSyasyoku(false);
        setting.setAssembleTrimming(false);
        setting.setAbsenteeFrame(AbsenteeFrame.ELLIPSE);
        return setting;
    }

    private void itemComboBoxOnChange() {
        clearSubEventSetting();
    }

    private void resetItemList() {
        itemComboBox.getItems().clear();
        itemComboBox.getItems().addAll(getItemList());
        // Gives the combo a value whenever the list is not empty; loadSnapSetting later replaces
        // it with the stored item.
        itemComboBox.getSelectionModel().selectFirst();
    }

    private List<Item> getItemList() {
        return service.getDigicamePrintItemList();
    }

    private void controlSubEventSettingIcon() {
        // Shown only while sub-event goods settings exist, so this is called again after loading
        // and after clearing.
        subEventSettingImage.setVisible(order.hasSubEventGoodsSetting(PhotoType.DIGICAME));
    }

    private void loadSetting() {
        loadSnapSetting();
    }

    private void loadSnapSetting() {
        GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.DIGICAME);
        if(snapSetting != null){
            setEnhanceAllowed(snapSetting.isEnhanceAllowed());
            setAssembleMonitorJudge(snapSetting.isAssembleMonitorJudge());
            setItem(snapSetting.getItemId());
            setDatePrint(snapSetting.isDatePrint());

            controlSubEventSettingIcon();
        }
    }

    private void saveToOrder() {
        saveSnapSetting();
    }

    private void saveSnapSetting() {

        GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.DIGICAME);

        // もしも無ければなにも保存しない
        if(snapSetting == null) {
            return;
        }

        snapSetting.setEnhanceAllowed(isEnhanceAllowed());
        snapSetting.setAssembleMonitorJudge(isAssembleMonitorJudge());
        // The item id is written only to the common setting; no selection stores null.
        snapSetting.setItemId(getItemObjectId(getItem()));
        snapSetting.setDatePrint(isDatePrint());

        // すべてのタイプ設定に共通項目を反映する
        order.getGoodsSampleSetting().getTypeSettingList().stream().forEach(typeSetting -> {
            typeSetting.setEnhanceAllowed(isEnhanceAllowed());
            typeSetting.setAssembleMonitorJudge(isAssembleMonitorJudge());
            typeSetting.setDatePrint(isDatePrint());
        });
    }

    @FXML
    public void subEventSettingButtonOnAction(ActionEvent event) {
        subEventSettingButtonOnClick();
    }

    /**
     * Saving must come first because validateRequireSelects checks the item id stored in the
     * order, not the combo box, so an unsaved choice would be judged by its old value.
     */
    private void subEventSettingButtonOnClick() {

        // 現在の入力内容を保存
        saveToOrder();

        // バリデーションエラーがある場合は遷移しない
        if (!validateRequireSelects()) {
            return;
        }

        transitionTo(new DigicamePrintGoodsSubEventSettingController(order));
    }

    private boolean validateSetting() {

        if (!validateRequireSelects()) {
            return false;
        }

        return true;
    }

    private boolean validateRequireSelects() {

        GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.DIGICAME);
        if(snapSetting != null){
            // The item is the only required value; if the common setting is absent, the check
            // passes.
            if (snapSetting.getItemId() == null) {
                showErrorDialog("商品種情報がありません");
                return false;
            }
        }

        return true;
    }

    private boolean hasData() {
        return setting.getCommonTypeSetting(PhotoType.DIGICAME) != null;
    }

    private void clearSubEventSetting() {
        if (isIgnoreChangeEvent) {
            return;
        }

        // サブイベント設定をクリア(全体設定以外をリストから削除)
        Iterator<GoodsSampleTypeSetting> it = setting.getTypeSettingList().iterator();
        while (it.hasNext()) {
            GoodsSampleTypeSetting typeSetting = it.next();
            if (typeSetting.isCommonSetting()) {
                continue;
            }
            it.remove();
        }
        // サブイベント設定IDの紐付けをクリア
        order.getAllSubEvent().forEach(s -> s.setGoodsSampleTypeSettingId(null));

        controlSubEventSettingIcon();
    }

    private GoodsSampleTypeSetting getCommonTypeSetting(PhotoType photoType) {
        return setting.getCommonTypeSetting(photoType);
    }

    @Override
    protected String getScreenTitle() {
        return "商品の設定";
    }

    @FXML
    private void enhanceAllowedDescriptionLinkOnClicked(MouseEvent mouseEvent) {
        // The support host and the path are joined with no separator added between them.
        String url = AppConfig.xml.getSupportHost() + AppConfig.xml.getEnhanceNoteUrl();
        openBrowserBy(url);
    }

    @FXML
    private void datePrintDescriptionLinkOnClicked(MouseEvent mouseEvent) {
        String url = AppConfig.xml.getSupportHost() + AppConfig.xml.getDatePrintSampleUrl();
        openBrowserBy(url);
    }

    @Override
    protected void transitionToBack() {
        saveToOrder();
        // Going back saves the current choices without validating them, and marks sample numbers
        // as not assigned.
        order.setSampleNoAssigned(false);
        super.transitionToBack();
    }

    @Override
    protected void transitionToNext() {
        // Values are saved before validation, so the order keeps the edits even when validation
        // fails and the screen stays open.
        saveToOrder();
        if (!validateSetting()) {
            return;
        }
        super.transitionToNext();
    }

    @Override
    protected void save() {
        saveToOrder();
        super.save();
    }

    private void setEnhanceAllowed(boolean isEnhanceAllowed) {
        if (isEnhanceAllowed) {
            isEnhanceAllowedToggleTrue.setSelected(true);
        } else {
            isEnhanceAllowedToggleFalse.setSelected(true);
        }
    }

    private boolean isEnhanceAllowed() {
        return isEnhanceAllowedToggleTrue.isSelected();
    }

    private void setAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
        if (isAssembleMonitorJudge) {
            isAssembleMonitorJudgeToggleTrue.setSelected(true);
        } else {
            isAssembleMonitorJudgeToggleFalse.setSelected(true);
        }
    }

    private boolean isAssembleMonitorJudge() {
        return isAssembleMonitorJudgeToggleTrue.isSelected();
    }

    /**
     * Selects the first item whose id equals itemId; when no item matches, including a null
     * itemId, select receives null.
     */
    private void setItem(String itemId) {
        itemComboBox.getSelectionModel().select(
                itemComboBox.getItems().stream()
                        .filter(i -> i.getId().equals(itemId))
                        .findFirst()
                        .orElse(null)
        );
    }

    private Item getItem() {
        return itemComboBox.getValue();
    }

    private void setDatePrint(boolean isDatePrintJudge) {
        if (isDatePrintJudge) {
            isDatePrintToggleTrue.setSelected(true);
        } else {
            isDatePrintToggleFalse.setSelected(true);
        }
    }

    private boolean isDatePrint() {
        // Precondition: some toggle in the group is selected, since equals is called on the
        // selected toggle.
        return isDatePrintToggleGroup.getSelectedToggle().equals(isDatePrintToggleTrue);
    }

    /**
     * A missing selection maps to a null id, which validateRequireSelects then reports as missing
     * item data.
     */
    private String getItemObjectId(Item obj) {
        if (obj == null) {
            return null;
        }
        return obj.getId();
    }
}
