/*
 * Lets the operator give each sub-event of one photo type its own goods and display-sample
 * setting, writing the settings into the order only when OK is pressed. The table lists the
 * order's sub-events for the photo type. Selecting a row saves the controls into the previous
 * row's setting and then loads the new row's setting into the controls. The combo boxes form a
 * chain: the toggles (group photos only) decide the item list, the item decides the sample-item
 * list, and the sample item decides the background-color list. Each selection change writes the
 * controls back into the selected setting unless a load is running.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleGlobalSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;
import jp.norrolor.neosj.feature.tableView.GoodsSampleSubEventTableProperty;

/**
 * スナップおまかせシリーズ用の商品・展示見本設定画面コントローラ。
 * サブイベントごとの商品・展示見本個別設定画面の表示をする
 */
public class SnaOmakaseSeriesGoodsSubEventSettingController extends StepController {
    //region private property
    @FXML
    private TableView<GoodsSampleSubEventTableProperty> subEventTable;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> nameCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> sampleNoCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, Integer> photoNumberCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> itemTypeCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> sampleItemCol;

    @FXML
    private AnchorPane settingAreaPane;    // 個別設定部分全体のペイン
    @FXML
    private AnchorPane syasyokuPane;    // 写植組み込みトグル群
    @FXML
    private AnchorPane trimmingPane;    // 顔加工対応トグル群
    @FXML
    private ToggleGroup syasyokuToggleGroup;    // 写植組み込みトグル群
    @FXML
    private ToggleButton syasyokuYesToggle;
    @FXML
    private ToggleButton syasyokuNoToggle;
    @FXML
    private ToggleGroup trimmingToggleGroup;    // 顔加工対応トグル群
    @FXML
    private ToggleButton trimmingYesToggle;
    @FXML
    private ToggleButton trimmingNoToggle;
    @FXML
    private ToggleGroup monitorJudgeToggleGroup;    // モニター調整の可否トグル群
    @FXML
    private ToggleButton monitorJudgeYesToggle;
    @FXML
    private ToggleButton monitorJudgeNoToggle;
    @FXML
    private ComboBox<Item> itemComboBox;

    @FXML
    private AnchorPane sampleSettingPane;    // サンプル設定のペイン
    @FXML
    private ComboBox<Item> sampleItemComboBox;                  // 見本商品コンボボックス
    @FXML
    private ComboBox<Type> sampleBackgroundColorComboBox;       // 見本背景色コンボボックス

    @FXML
    private Button cancelButton;    // 元の画面へ戻る
    @FXML
    private Button okButton;        // 画面上の内容で反映して元の画面に戻る

    /**
     * Fixed at construction; chooses snap or group behaviour, whether the syasyoku and trimming
     * panes show, and which sub-events the table lists.
     */
    private PhotoType photoType;
    private GoodsSampleSettingService service;
    /**
     * The object returned by the selected row's getSubEventSetting; save writes into it and OK
     * later adds it to the order. It is null while no row is selected, which turns save and load
     * into no-ops.
     */
    private GoodsSampleTypeSetting selectedSetting;  // 現在選択中のサブイベントの商品・展示見本設定
    /**
     * True only for the span of loadSubEventSetting, because the selections made there fire
     * listeners whose saves would otherwise store half-loaded control values.
     */
    private boolean isIgnoreSave;  // 選択中のサブイベントを内部処理で切り替える時、一時的に保存をしない。

    //endregion

    //region constructor & initializer
    public SnaOmakaseSeriesGoodsSubEventSettingController(Order order, PhotoType photoType) {
        super(order);
        // Built on the same order the superclass keeps; it supplies the converters and every
        // option list below.
        this.service = new GoodsSampleSettingService(order);
        this.photoType = photoType;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        // Toggles are set up before the choice boxes because resetItemList, called from
        // initChoiceBoxes, reads the three toggle groups when the photo type is group.
        initToggleButtons();
        initChoiceBoxes();
        initSubEventTable();
        initSampleSettingPanes();
        // Runs last, so the table listener already exists when rows are added; no row is selected
        // yet, so the setting area stays hidden.
        initDisplay();
    }

    private void initToggleButtons() {
        ToggleUtils.addListenerRejectNonSelected(syasyokuToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(trimmingToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(monitorJudgeToggleGroup);

        // グループのみ、写植組みこみ選択はじめトグルボタンのリスナ登録
        if (photoType.isGroup()) {
            syasyokuPane.setVisible(true);
            trimmingPane.setVisible(true);

            // For group photos the item list depends on all three toggles, so any toggle change
            // rebuilds it; that selects the first item and cascades into the sample lists.
            syasyokuToggleGroup.selectedToggleProperty().addListener(
                    (observable, oldValue, newValue) -> resetItemList()
            );
            trimmingToggleGroup.selectedToggleProperty().addListener(
                    (observable, oldValue, newValue) -> resetItemList()
            );
            monitorJudgeToggleGroup.selectedToggleProperty().addListener(
                    (observable, oldValue, newValue) -> resetItemList()
            );

        } else {
            // Other photo types hide these two panes and register no toggle listeners, so toggle
            // changes never rebuild the item list; the monitor judge toggles are not hidden here.
            syasyokuPane.setVisible(false);
            trimmingPane.setVisible(false);
        }
    }

    private void initChoiceBoxes() {
        itemComboBox.setConverter(service.getItemConverter());
        sampleItemComboBox.setConverter(service.getItemConverter());
        sampleBackgroundColorComboBox.setConverter(service.getTypeConverter());

        // Filled before the listeners below are added, so this first selectFirst neither rebuilds
        // the sample lists nor saves.
        this.resetItemList();

        // itemComboBoxの項目が選択変化したときに、sampleItemComboBoxのリストを再設定する
        itemComboBox.getSelectionModel().selectedItemProperty()
                .addListener((selected, oldItem, newItem) -> itemChoiceBoxOnChange());
        // sampleItemComboBoxの項目が選択変化したときに、sampleBackgroundColorComboBoxのリストを再設定する
        sampleItemComboBox.getSelectionModel().selectedItemProperty()
                .addListener((selected, oldItem, newItem) -> sampleChoiceBoxOnChange());
    }

    private void initSubEventTable() {
        // Each string is looked up by PropertyValueFactory as a property or getter name on
        // GoodsSampleSubEventTableProperty, so renaming one side breaks the column silently.
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        sampleNoCol.setCellValueFactory(new PropertyValueFactory<>("sampleNo"));
        photoNumberCol.setCellValueFactory(new PropertyValueFactory<>("photoNumber"));
        itemTypeCol.setCellValueFactory(new PropertyValueFactory<>("itemType"));
        sampleItemCol.setCellValueFactory(new PropertyValueFactory<>("sampleItem"));

        subEventTable.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldSelection, newSelection) -> {
                    // Runs while selectedSetting still points at the row being left, so the
                    // pending edits go into that row before the switch.
                    this.saveToSubEventSetting();

                    // A cleared selection hides the setting area, and the load below then returns
                    // at once.
                    if (newSelection == null) {
                        this.selectedSetting = null;
                        settingAreaPane.setVisible(false);
                    } else {
                        this.selectedSetting = newSelection.getSubEventSetting();
                        settingAreaPane.setVisible(true);
                    }

                    this.loadSubEventSetting();
                });
    }

    private void initSampleSettingPanes() {
        // 展示見本を使うか、表示するかで設定画面の展示見本ペインの表示非表示を変える
        // 画像の場合は表示されない。
        boolean visible = getGlobalSetting().isCreateSample()
                && DisplaySampleType.IMPOSITION.equals(getCommonTypeSetting().getDisplaySampleType());

        // For example, createSample true with display sample type IMPOSITION shows the pane;
        // createSample false hides it whatever the type is. Both values come from the order's
        // global and common settings at initialization only.
        sampleSettingPane.setVisible(visible);
    }


    private void initDisplay() {
        // Hidden until a row is selected.
        settingAreaPane.setVisible(false);
        for (SubEvent subEvent : order.getSubEventList(photoType)) {
            // One row per sub-event of this photo type, in the order's list order.
            subEventTable.getItems().add(
                    new GoodsSampleSubEventTableProperty(subEvent, service.getItemInfoService())
            );
        }
    }

    private void itemChoiceBoxOnChange() {
        // The sample list is rebuilt before saving; its selectFirst also rebuilds the background
        // list, so the ids saved below belong to the new item.
        this.resetSampleItemList();

        this.saveToSubEventSetting();
        subEventTable.getSelectionModel().getSelectedItem().refresh();
    }

    private void sampleChoiceBoxOnChange() {
        // The background list is rebuilt before saving, so the saved color id matches the new
        // sample item.
        this.resetSampleBackgroundColorList();

        this.saveToSubEventSetting();
        subEventTable.getSelectionModel().getSelectedItem().refresh();
    }

    //endregion

    //region reset methods

    /**
     * 商品選択肢のリストをリセットをする
     */
    private void resetItemList() {
        itemComboBox.getItems().clear();
        itemComboBox.getItems().addAll(this.getItemList());
        itemComboBox.getSelectionModel().selectFirst();
    }

    /**
     * 見本商品選択肢のリストをリセットをする
     */
    private void resetSampleItemList() {
        // Keyed by the chosen item id, the print type and display sample type of the common
        // setting, and the photo type.
        sampleItemComboBox.getItems().clear();
        sampleItemComboBox.getItems().addAll(
                service.getSnaOmakaseSeriesSampleItemList(
                        this.getItemId(),
                        this.getCommonTypeSetting().getPrintType(),
                        this.getCommonTypeSetting().getDisplaySampleType(),
                        this.photoType
                ));
        sampleItemComboBox.getSelectionModel().selectFirst();
    }

    /**
     * 背景色選択肢のリストをリセットをする
     */
    private void resetSampleBackgroundColorList() {
        // Keyed by the chosen sample Item object itself, not its id, together with the photo type.
        sampleBackgroundColorComboBox.getItems().clear();
        sampleBackgroundColorComboBox.getItems().addAll(
                service.getSnaOmakaseSeriesBackgroundColorList(
                        this.getSampleItem(),
                        this.photoType
                ));
        sampleBackgroundColorComboBox.getSelectionModel().selectFirst();
    }

    /**
     * 商品選択肢のリストを取得する
     *
     * @return 商品選択肢のリスト
     */
    private List<Item> getItemList() {
        // Snap is checked first and its list ignores the toggles; the group list is filtered by
        // all three toggle values.
        if (photoType.isSnap()) {
            return service.getSnaOmakaseSeriesSnapItemList();
        } else if (photoType.isGroup()) {
            return service.getSnaOmakaseSeriesGroupItemList(
                    this.getAssembleSyasyoku(), this.getAssembleTrimming(), this.getAssembleMonitorJudge());
        }
        return null;
    }

    //endregion

    //region save & load methods
    private void loadSubEventSetting() {
        if (selectedSetting == null) {
            return;
        }

        isIgnoreSave = true;
        // Toggles are restored first because, for group photos, they decide which items the item
        // list offers.
        this.setAssembleSyasyoku(selectedSetting.isAssembleSyasyoku());
        this.setAssembleTrimming(selectedSetting.isAssembleTrimming());
        this.setAssembleMonitorJudge(selectedSetting.isAssembleMonitorJudge());

        // Called explicitly because snap has no toggle listeners, and for group photos a toggle
        // that keeps its value fires nothing.
        resetItemList();
        // Selecting the item fires its listener, which rebuilds the sample list, so setSampleItem
        // searches the fresh list; the sample item likewise rebuilds the background list before
        // the color is set. An id missing from its list passes null to select.
        this.setItem(selectedSetting.getItemId());
        this.setSampleItem(selectedSetting.getSampleItemId());
        this.setSampleBackgroundColor(selectedSetting.getSampleBackgroundColorId());
        // Cleared only after all three selections, so every save fired by the cascade above is
        // skipped.
        isIgnoreSave = false;
    }

    private void saveToSubEventSetting() {
        if (selectedSetting == null || isIgnoreSave) return;

        selectedSetting.setAssembleSyasyoku(this.getAssembleSyasyoku());
        selectedSetting.setAssembleTrimming(this.getAssembleTrimming());
        selectedSetting.setAssembleMonitorJudge(this.getAssembleMonitorJudge());
        // The enhance-allowed flag always takes the same value as monitor judge.
        selectedSetting.setEnhanceAllowed(this.getAssembleMonitorJudge());

        // These ids are null whenever the matching combo box has no value.
        selectedSetting.setSampleItemId(this.getSampleItemId());
        selectedSetting.setSampleBackgroundColorId(this.getSampleBackgroundColorId());
        selectedSetting.setItemId(this.getItemId());

        // 見本用テンプレート情報の取得
        Template template = service.getSampleItemTemplateById(
                this.getSampleItemId(),
                selectedSetting.getDisplaySampleType(),
                this.getSampleBackgroundColorId()
        );
        // An empty string is stored when no template matches the sample item, this setting's
        // display sample type and the background color.
        selectedSetting.setSampleItemTemplateId(template == null ? "" : template.getId());

        // スナップはプルダウンの商品の写植組み込みのみ可能にする
        if (photoType.isSnap()) {
            // Runs last, so for snap photos it overrides the toggle value saved above with whether
            // the chosen item allows syasyoku; with no item chosen the toggle value stays.
            Item item = itemComboBox.getValue();
            if (item == null) return;
            selectedSetting.setAssembleSyasyoku(service.isSnapSyasyokuItem(item));
        }

    }

    /**
     * サブイベント商品・展示見本設定の必須選択項目に選択されていない項目が無いかを調べる。
     * NGであればエラーダイアログを出す
     *
     * @return 必須項目への選択が出来ていればTrue
     */
    private boolean validateRequireSelects() {

        // 商品の見本商品
        boolean isSubEventSampleItemId =
                subEventTable.getItems().stream()
                        .map(s -> s.getSubEventSetting())
                        .filter(g -> g != null)
                        .anyMatch(g -> g.getSampleItemId() == null);

        // Checked only when the global setting creates samples. For example, with three rows where
        // the second has a null sample item id, validation fails even if the selected row is
        // complete.
        if (order.getGoodsSampleSetting().getGlobalSetting().isCreateSample()
                && ((selectedSetting != null && selectedSetting.getSampleItemId() == null) || isSubEventSampleItemId)) {
            showErrorDialog("見本商品種情報がありません");
            return false;
        }

        return true;

    }
    //endregion

    //region event methods
    @FXML
    public void cancelButtonOnClick(MouseEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("確認", "設定した内容を破棄して元のページに戻りますか？");
        // Declining keeps the operator on this screen with the current selections.
        if (dialog.confirm()) {
            this.transitionToNowStepMain();
        }
    }

    @FXML
    public void okButtonOnClick(MouseEvent event) {
        // The selected row's last edits are saved first so they are both validated and applied.
        this.saveToSubEventSetting();

        // On failure the error dialog has already been shown and the screen stays open.
        if (!this.validateRequireSelects()) return;

        List<GoodsSampleTypeSetting> typeSettingList = order.getGoodsSampleSetting().getTypeSettingList();
        for (GoodsSampleSubEventTableProperty property : subEventTable.getItems()) {
            SubEvent subEvent = property.getSubEvent();
            GoodsSampleTypeSetting subEventSetting = property.getSubEventSetting();
            GoodsSampleTypeSetting nowSubEventSetting = subEvent.getGoodsSampleTypeSetting();

            // A setting marked common stays in the list; only an individual setting is removed
            // before its replacement is added.
            if (!nowSubEventSetting.isCommonSetting()) {
                typeSettingList.remove(nowSubEventSetting);
            }

            typeSettingList.add(subEventSetting);
            // The sub-event now refers to its new setting by id.
            subEvent.setGoodsSampleTypeSettingId(subEventSetting.getId());
        }

        this.transitionToNowStepMain();
    }
    //endregion

    //region getter & setter methods

    private GoodsSampleGlobalSetting getGlobalSetting() {
        return order.getGoodsSampleSetting().getGlobalSetting();
    }

    private GoodsSampleTypeSetting getCommonTypeSetting() {
        // The common setting for this screen's photo type; it supplies the print type and display
        // sample type for the sample lists.
        return order.getGoodsSampleSetting().getCommonTypeSetting(this.photoType);
    }

    @Override
    protected String getScreenTitle() {
        return "商品・展示見本の設定";
    }


    private void setItem(String id) {
        // Searches the current list by exact id match; because select may fire the combo's
        // listener, it must run after the list has been rebuilt.
        itemComboBox.getSelectionModel().select(
                itemComboBox.getItems().stream().filter(i -> i.getId().equals(id))
                        .findFirst().orElse(null));
    }

    private void setSampleItem(String id) {
        sampleItemComboBox.getSelectionModel().select(
                sampleItemComboBox.getItems().stream().filter(i -> i.getId().equals(id))
                        .findFirst().orElse(null)
        );
    }

    private void setSampleBackgroundColor(String id) {
        sampleBackgroundColorComboBox.getSelectionModel().select(
                sampleBackgroundColorComboBox.getItems().stream().filter(i -> i.getId().equals(id))
                        .findFirst().orElse(null)
        );
    }

    private void setAssembleSyasyoku(boolean isAssembleSyasyoku) {
        // Selecting one toggle deselects the other in its group; for group photos this fires the
        // toggle listener and rebuilds the item list.
        if (isAssembleSyasyoku) {
            syasyokuYesToggle.setSelected(true);
        } else {
            syasyokuNoToggle.setSelected(true);
        }
    }

    private void setAssembleTrimming(boolean isAssembleTrimming) {
        if (isAssembleTrimming) {
            trimmingYesToggle.setSelected(true);
        } else {
            trimmingNoToggle.setSelected(true);
        }
    }

    private void setAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
        if (isAssembleMonitorJudge) {
            monitorJudgeYesToggle.setSelected(true);
        } else {
            monitorJudgeNoToggle.setSelected(true);
        }
    }

    private Item getItem() {
        return itemComboBox.getValue();
    }

    private String getItemId() {
        return getItemObjectId(this.getItem());
    }

    private Item getSampleItem() {
        return sampleItemComboBox.getValue();
    }

    private String getSampleItemId() {
        return getItemObjectId(this.getSampleItem());
    }

    private Type getSampleBackgroundColor() {
        return sampleBackgroundColorComboBox.getValue();
    }

    private String getSampleBackgroundColorId() {
        return getTypeObjectId(this.getSampleBackgroundColor());
    }

    private boolean getAssembleSyasyoku() {
        // True only when the Yes toggle is the selected one; the No toggle gives false.
        return syasyokuToggleGroup.getSelectedToggle().equals(syasyokuYesToggle);
    }

    private boolean getAssembleTrimming() {
        return trimmingToggleGroup.getSelectedToggle().equals(trimmingYesToggle);
    }

    private boolean getAssembleMonitorJudge() {
        return monitorJudgeToggleGroup.getSelectedToggle().equals(monitorJudgeYesToggle);
    }

    private String getItemObjectId(Item item) {
        // A null item maps to a null id, so an empty combo box saves null rather than failing.
        if (item == null)
            return null;
        return item.getId();
    }

    private String getTypeObjectId(Type type) {
        if (type == null)
            return null;
        return type.getId();
    }
    //endregion

}
