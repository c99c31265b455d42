/*
 * Edits, per sub-event of a group photo order, which goods item and which assembly options
 * (syasyoku, trimming, monitor judge) apply, then writes the result into the order. Selecting a
 * table row saves the previous row's GoodsSampleTypeSetting and loads the new one into three
 * yes/no toggle groups and an item combo box. A toggle change refetches the item list from
 * GoodsSampleSettingService, and an item change saves again and refreshes the row. OK moves each
 * row's setting into the order's type setting list, while cancel only asks for confirmation before
 * leaving.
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
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderCategory;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;
import jp.norrolor.neosj.feature.tableView.GoodsSampleSubEventTableProperty;

public class GroupPhotoGoodsSubEventSettingController extends StepController {

    @FXML
    private TableView<GoodsSampleSubEventTableProperty>     subEventTable;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> nameCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> sampleNoCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> isAssembleMonitorJudgeCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> isAssembleTrimmingCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> isAssembleSyasyokuCol;
    @FXML
    private TableColumn<GoodsSampleSubEventTableProperty, String> itemTypeCol;

    @FXML
    private AnchorPane								settingAreaPane;
    @FXML
    private VBox settingBox;
    @FXML
    private AnchorPane monitorJudgePane;
    @FXML
    private AnchorPane syasyokuPane;
    @FXML
    private AnchorPane trimmingPane;
    @FXML
    private ToggleGroup      						syasyokuToggleGroup;
    @FXML
    private ToggleButton							syasyokuYesToggle;
    @FXML
    private ToggleButton							syasyokuNoToggle;
    @FXML
    private ToggleGroup      						trimmingToggleGroup;
    @FXML
    private ToggleButton							trimmingYesToggle;
    @FXML
    private ToggleButton							trimmingNoToggle;
    @FXML
    private ToggleGroup      						monitorJudgeToggleGroup;
    @FXML
    private ToggleButton							monitorJudgeYesToggle;
    @FXML
    private ToggleButton							monitorJudgeNoToggle;
    @FXML
    private ComboBox<Item>						    itemComboBox;
    @FXML
    private Button									cancelButton;
    @FXML
    private Button									okButton;

    /**
     * Built from the same order in the constructor; supplies the item converter, the filtered item
     * lists, the sample item and template lookups, and the item info service given to each table
     * row.
     */
    private GoodsSampleSettingService service;
    /**
     * Setting of the row shown in the settings pane, or null when no row is selected; saving and
     * loading act on it and return early while it is null.
     */
    private GoodsSampleTypeSetting selectedSetting;
    /**
     * True only while loadSubEventSetting pushes stored values into the controls, so the listeners
     * those changes fire do not write half-loaded state back into selectedSetting.
     */
    private boolean isIgnoreSave;

    public GroupPhotoGoodsSubEventSettingController(Order order) {
        super(order);

        this.service = new GoodsSampleSettingService(order);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        initToggleButtons();
        initComboBoxes();
        initSubEventTable();
        initDisplay();
    }

    private void initToggleButtons() {
        ToggleUtils.addListenerRejectNonSelected(syasyokuToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(trimmingToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(monitorJudgeToggleGroup);

        // Each option filters the item list, so changing any of the three replaces the combo
        // contents and selects the first match.
        syasyokuToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
        trimmingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
        monitorJudgeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> resetItemList());
    }

    private void initComboBoxes() {
    	itemComboBox.setConverter(service.getItemConverter());
    	// The list is filled before the selection listener is attached, so this first fill neither
    	// saves nor refreshes a row.
    	resetItemList();
    	itemComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> itemComboBoxOnChange());
    }

    private void initSubEventTable() {
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        sampleNoCol.setCellValueFactory(new PropertyValueFactory<>("sampleNo"));
        isAssembleMonitorJudgeCol.setCellValueFactory(new PropertyValueFactory<>("isAssembleMonitorJudge"));
        isAssembleTrimmingCol.setCellValueFactory(new PropertyValueFactory<>("isAssembleTrimming"));
        isAssembleSyasyokuCol.setCellValueFactory(new PropertyValueFactory<>("isAssembleSyasyoku"));
        itemTypeCol.setCellValueFactory(new PropertyValueFactory<>("itemType"));

        // Saving runs before selectedSetting is replaced, so pending edits go to the row being
        // left; only then is the new row's setting loaded, or the pane hidden when the selection
        // is cleared.
        subEventTable.getSelectionModel().selectedItemProperty()
        .addListener((observable, oldSelection, newSelection) -> {
            saveToSubEventSetting();
            if (newSelection == null) {
                selectedSetting = null;
                settingAreaPane.setVisible(false);
            } else {
            	selectedSetting = newSelection.getSubEventSetting();
                settingAreaPane.setVisible(true);
            }
            loadSubEventSetting();
        });
    }

    private void initDisplay() {
        settingAreaPane.setVisible(false);
        initCategorySetting();

        // One row per sub-event; each row supplies the setting that edits are written to and that
        // OK later adds to the order's list.
        order.getAllSubEvent().forEach(subEvent -> {
        	subEventTable.getItems().add(new GoodsSampleSubEventTableProperty(subEvent, service.getItemInfoService()));
        });
    }

    private void initCategorySetting() {
        // For COMPLETE_DATA orders the three option panes are taken out of the layout, leaving
        // only the item choice.
        if(OrderCategory.COMPLETE_DATA.equals(order.getOrderCategory())) {
            settingBox.getChildren().remove(monitorJudgePane);
            settingBox.getChildren().remove(trimmingPane);
            settingBox.getChildren().remove(syasyokuPane);
        }
    }

    private void itemComboBoxOnChange() {
        // Writes the new item into the selected row's setting, then refreshes that row so its
        // columns show the change.
        saveToSubEventSetting();
    	subEventTable.getSelectionModel().getSelectedItem().refresh();
    }

    private void resetItemList() {
        itemComboBox.getItems().clear();
        itemComboBox.getItems().addAll(getItemList());
        // Selecting the first entry means an option change replaces the previous choice unless it
        // is reselected by id afterwards.
        itemComboBox.getSelectionModel().selectFirst();
    }

    private List<Item> getItemList() {
        return service.getGroupPhotoItemList(getAssembleSyasyoku(), getAssembleTrimming(), getAssembleMonitorJudge());
    }

    private void loadSubEventSetting() {
        if(selectedSetting == null)
            return;

        // Each setter below can fire a toggle listener that rebuilds the item list and changes the
        // combo selection, which would otherwise call saveToSubEventSetting with a mix of old and
        // new values.
        isIgnoreSave = true;
        setAssembleSyasyoku(selectedSetting.isAssembleSyasyoku());
        setAssembleTrimming(selectedSetting.isAssembleTrimming());
        setAssembleMonitorJudge(selectedSetting.isAssembleMonitorJudge());

        // For COMPLETE_DATA the stored options are overridden so the item list is fetched with all
        // three off; a stored yes/yes/no shows as no/no/no.
        if (OrderCategory.COMPLETE_DATA.equals(order.getOrderCategory())) {
        	this.setAssembleSyasyoku(false);
        	this.setAssembleTrimming(false);
        	this.setAssembleMonitorJudge(false);
        }

        // The list must be rebuilt for the loaded options before the stored item id can be found
        // in it; if the id is not in the new list, setItem leaves no item selected.
        resetItemList();
        setItem(selectedSetting.getItemId());
        isIgnoreSave = false;
    }

    private void saveToSubEventSetting() {
        if(selectedSetting == null || isIgnoreSave)
            return;

        selectedSetting.setAssembleSyasyoku(getAssembleSyasyoku());
        selectedSetting.setAssembleTrimming(getAssembleTrimming());
        selectedSetting.setAssembleMonitorJudge(getAssembleMonitorJudge());
        selectedSetting.setItemId(getItemId());
        // Enhancement is only set when an item is chosen; with no item the previous enhanceAllowed
        // value stays.
        if (this.getItem() != null) {
	        if (this.getItem().getItemType().equals(424)) {
	        	// 商品種別424は画像補正をオフ
	        	selectedSetting.setEnhanceAllowed(false);
	        } else  {
	        	// 画像補正の有無はモニタ判定有りの場合オン
	            selectedSetting.setEnhanceAllowed(this.getAssembleMonitorJudge());
	        }
        }

        // The sample item is derived from the chosen service item and the template from that
        // sample item; without a sample item both ids become null.
        Item sampleItem = service.getGroupPhotoSampleItemByServiceItemId(getItemId());
        String sampleItemId = sampleItem == null ? null : sampleItem.getId();
        selectedSetting.setSampleItemId(sampleItemId);
        Template template = service.getItemTemplateById(sampleItemId);
        selectedSetting.setSampleItemTemplateId(template == null ? null : template.getId());
    }

    @FXML
    public void cancelButtonOnClick(MouseEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("確認", "設定した内容を破棄して元のページに戻りますか？");

        if(dialog.confirm()) {
            transitionToNowStepMain();
        }
    }

    @FXML
    public void okButtonOnClick(MouseEvent event) {
        // Stores the visible row's pending edits first, since edits are otherwise only saved on a
        // row or item change.
        saveToSubEventSetting();

        List<GoodsSampleTypeSetting> typeSettingList = order.getGoodsSampleSetting().getTypeSettingList();

        // For every row, the sub-event's current setting is swapped for the row's setting in the
        // order's list, and the sub-event is linked to it by id.
        for (GoodsSampleSubEventTableProperty property : subEventTable.getItems()) {
            SubEvent subEvent = property.getSubEvent();
            GoodsSampleTypeSetting subEventSetting = property.getSubEventSetting();
            GoodsSampleTypeSetting nowSubEventSetting = subEvent.getGoodsSampleTypeSetting();

            // 共通種別設定でない場合は元の種別設定を一覧から削除する
            if(!nowSubEventSetting.isCommonSetting())
                typeSettingList.remove(nowSubEventSetting);

            // A common setting is left in the list, since only non-common previous settings are
            // removed before the row's setting is appended.
            typeSettingList.add(subEventSetting);
            subEvent.setGoodsSampleTypeSettingId(subEventSetting.getId());
        }

        transitionToNowStepMain();
    }

    @Override
    protected String getScreenTitle() {
        return "商品の設定";
    }

    private void setItem(String id) {
    	// Picks the first item whose id equals the given id; with no match or a null id,
    	// select(null) leaves the combo empty.
    	itemComboBox.getSelectionModel().select(itemComboBox.getItems().stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null));
    }

    /**
     * Selecting the yes or no button relies on the toggle group to deselect the other one.
     */
    private void setAssembleSyasyoku(boolean isAssembleSyasyoku) {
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

    /**
     * True when the group's selected toggle is the yes button; one of the two buttons must be
     * selected, as the selected toggle is dereferenced.
     */
    private boolean getAssembleSyasyoku() {
        return syasyokuToggleGroup.getSelectedToggle().equals(syasyokuYesToggle);
    }

    private boolean getAssembleTrimming() {
        return trimmingToggleGroup.getSelectedToggle().equals(trimmingYesToggle);
    }

    private boolean getAssembleMonitorJudge() {
        return monitorJudgeToggleGroup.getSelectedToggle().equals(monitorJudgeYesToggle);
    }

    /**
     * Lets getItemId return null when the combo has no item, which then flows into the setting's
     * item id.
     */
    private String getItemObjectId(Item item) {
        if (item == null) {
            return null;
        }
        return item.getId();
    }

}
