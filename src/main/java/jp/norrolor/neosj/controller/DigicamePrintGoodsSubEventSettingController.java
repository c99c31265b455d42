/*
 * Lets the user pick a digicame-print item for each sub-event of the order and, on OK, attaches
 * each row's setting to the order. The table lists every sub-event of the order, and each row
 * wraps a sub-event and a GoodsSampleTypeSetting. Selecting a row makes that row's setting the
 * shared selectedSetting and loads its item id into the combo box. Combo box changes are written
 * straight back into selectedSetting, and switching rows first saves into the outgoing setting.
 * The isIgnoreSave flag suppresses those write-backs while the combo box is refilled
 * programmatically.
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
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;
import jp.norrolor.neosj.feature.tableView.GoodsSampleSubEventTableProperty;

public class DigicamePrintGoodsSubEventSettingController extends StepController {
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
	private AnchorPane settingAreaPane;
	@FXML
	private ComboBox<Item> itemComboBox;
	@FXML
	private Button cancelButton;
	@FXML
	private Button okButton;

	private GoodsSampleSettingService service;

	// 現在選択中のサブ・イベントの設定
	private GoodsSampleTypeSetting selectedSetting;

	// 保存を無視するフラグ
	private boolean isIgnoreSave;

	public DigicamePrintGoodsSubEventSettingController(Order order) {
		super(order);
		this.service = new GoodsSampleSettingService(order);
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);

		// The combo box gets its items and listener before initDisplay adds rows, and its listener
		// saves nothing until a row is selected because selectedSetting is still null.
		initComboBoxes();
		initSubEventTable();
		initDisplay();
	}

	private void initComboBoxes() {
		itemComboBox.setConverter(service.getItemConverter());

		// The list is filled and its first item selected before the listener is attached, so this
		// initial selection is not reported as a change.
		resetItemList();
		// Every selection change, including those made by resetItemList and setItem, reaches
		// itemComboBoxOnChange; saves are skipped during loads by isIgnoreSave and, when no row is
		// selected, by a null selectedSetting.
		itemComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> itemComboBoxOnChange());

	}

	private void initSubEventTable() {
		nameCol.setCellValueFactory(new PropertyValueFactory<GoodsSampleSubEventTableProperty, String>("name"));
		sampleNoCol.setCellValueFactory(new PropertyValueFactory<GoodsSampleSubEventTableProperty, String>("sampleNo"));
		photoNumberCol
			.setCellValueFactory(new PropertyValueFactory<GoodsSampleSubEventTableProperty, Integer>("photoNumber"));
		itemTypeCol.setCellValueFactory(
			new PropertyValueFactory<GoodsSampleSubEventTableProperty, String>("itemType")
		);

		subEventTable
			.getSelectionModel()
			.selectedItemProperty()
			.addListener(
				(observable, oldSelection, newSelection) -> {
					// Saves the combo box value into the previous row's setting before
					// selectedSetting is replaced, so an edit is kept when the user switches rows.
					saveToSubEventSetting();

					if (newSelection == null) {
						selectedSetting = null;
						settingAreaPane.setVisible(false);
					} else {
						selectedSetting = newSelection.getSubEventSetting();
						settingAreaPane.setVisible(true);
					}

					// For a null selection loadSubEventSetting returns at once, leaving the combo
					// box as it was while the pane is hidden.
					loadSubEventSetting();
				}
			);
	}

	private void initDisplay() {
		// 選択されるまでは非表示
		settingAreaPane.setVisible(false);

		// サブ・イベント一覧を表示
		order.getAllSubEvent()
			.forEach(subEvent -> subEventTable.getItems().add(new GoodsSampleSubEventTableProperty(subEvent, service.getItemInfoService())));
	}

	private void itemComboBoxOnChange() {
		saveToSubEventSetting();

		// After the new item id has been saved into the selected row's setting, that row's
		// property is told to refresh.
		subEventTable.getSelectionModel().getSelectedItem().refresh();
	}

	private void resetItemList() {
		itemComboBox.getItems().clear();
		itemComboBox.getItems().addAll(getItemList());
		// Once the listener exists, selecting the first item fires it, so later callers rely on
		// isIgnoreSave to keep this default from overwriting the stored setting.
		itemComboBox.getSelectionModel().selectFirst();
	}

	private List<Item> getItemList() {
		return service.getDigicamePrintItemList();
	}

	private void loadSubEventSetting() {
		// サブ・イベントが非選択なら何もしない
		if (selectedSetting == null) {
			return;
		}

		// 商品が変更されてもサブ・イベントに保存されないように
		isIgnoreSave = true;

		// 商品をセット
		resetItemList();
		// setItem replaces the first-item default; if the stored id matches no item in the list,
		// the selection ends up empty.
		setItem(selectedSetting.getItemId());

		isIgnoreSave = false;
	}

	private void saveToSubEventSetting() {
		// Without this guard, a load would overwrite the stored item id with the first list item
		// that resetItemList selects.
		if (selectedSetting == null || isIgnoreSave) {
			return;
		}
		// With nothing selected in the combo box, getItemId yields null, so the setting's item id
		// becomes null.
		selectedSetting.setItemId(getItemId());
	}

	/**
	 * 「キャンセル」がクリックされたときの処理.
	 *
	 * @param event
	 */
	@FXML
	public void cancelButtonOnClick(MouseEvent event) {
		ConfirmDialog dialog = new ConfirmDialog("確認", "設定した内容を破棄して元のページに戻りますか？");

		// Nothing is written to the order in this method; the screen returns to the current step's
		// main page only when the user confirms.
		if (dialog.confirm()) {
			transitionToNowStepMain();
		}
	}

	/**
	 * 「OK」がクリックされたときの処理.
	 *
	 * @param event
	 */
	@FXML
	public void okButtonOnClick(MouseEvent event) {
		// 値を保存
		saveToSubEventSetting();

		// The order's list of type settings is edited in place for every row below.
		List<GoodsSampleTypeSetting> typeSettingList = order
			.getGoodsSampleSetting()
			.getTypeSettingList();

		for (GoodsSampleSubEventTableProperty property : subEventTable.getItems()) {
			SubEvent subEvent = property.getSubEvent();
			GoodsSampleTypeSetting subEventSetting = property.getSubEventSetting();
			GoodsSampleTypeSetting nowSubEventSetting = subEvent.getGoodsSampleTypeSetting();

			// 割り当て解除するため削除
			if (!nowSubEventSetting.isCommonSetting()) {
				// A sub-event's current setting is removed from the list unless it is a common
				// setting; common settings stay in the list.
				typeSettingList.remove(nowSubEventSetting);
			}

			// 割り当て
			typeSettingList.add(subEventSetting);
			// Together with the add just above, each sub-event is left referring by id to the
			// setting held by its row.
			subEvent.setGoodsSampleTypeSettingId(subEventSetting.getId());
		}

		transitionToNowStepMain();
	}

	@Override
	protected String getScreenTitle() {
		return "商品の設定";
	}

	/**
	 * Matches by id against the current combo box items; a null or unknown id finds nothing, so
	 * null is selected and the selection is cleared.
	 */
	private void setItem(String id) {
		itemComboBox.getSelectionModel().select(
			itemComboBox.getItems()
				.stream()
				.filter(i -> i.getId().equals(id))
				.findFirst()
				.orElse(null)
		);
	}

	private Item getItem() {
		return itemComboBox.getValue();
	}

	private String getItemId() {
		return getItemObjectId(getItem());
	}

	/**
	 * A null item gives a null id instead of throwing.
	 */
	private String getItemObjectId(Item item) {
		if (item == null) {
			return null;
		}

		return item.getId();
	}
}
