/*
 * Lets the user rename and delete saved presets. Each of eight toggle buttons maps to the rows of
 * one menu-type and preset-type combination, loaded either as a goods-sample config or as a
 * syasyoku config. Selecting a toggle replaces the table contents with that toggle's rows. Rename
 * and delete change the Preset objects and their config in memory and enable the save button. Save
 * writes every loaded config to file and returns to the config menu, while the back buttons ask
 * for confirmation and leave without saving.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.preset.GoodsSamplePresetConfig;
import jp.norrolor.neosj.common.entity.preset.Preset;
import jp.norrolor.neosj.common.entity.preset.PresetConfig;
import jp.norrolor.neosj.common.entity.preset.PresetType;
import jp.norrolor.neosj.common.entity.preset.SyasyokuPresetConfig;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.controller.dialog.PresetNameChangeDialogController;
import jp.norrolor.neosj.feature.tableView.PresetConfigTableProperty;

public class PresetConfigController extends AbstractController {

	@FXML
	private ToggleGroup presetConfigToggleGroup;
	@FXML
	private ToggleButton snapGoodsPresetConfigToggleButton;
	@FXML
	private ToggleButton snapSyasyokuPresetConfigToggleButton;
	@FXML
	private ToggleButton omakaseGoodsPresetConfigToggleButton;
	@FXML
	private ToggleButton omakaseSyasyokuPresetConfigToggleButton;
	@FXML
	private ToggleButton groupPhotoGoodsPresetConfigToggleButton;
	@FXML
	private ToggleButton groupPhotoSyasyokuPresetConfigToggleButton;
	@FXML
	private ToggleButton shomeiGoodsPresetConfigToggleButton;
	@FXML
	private ToggleButton quickUploadGoodsPresetConfigToggleButton;

	@FXML
	private TableView<PresetConfigTableProperty> presetConfigTable;
	@FXML
	private TableColumn<PresetConfigTableProperty, String> namePresetConfigTableColumn;
	@FXML
	private TableColumn<PresetConfigTableProperty, HBox> buttonsPresetConfigTableColumn;

	@FXML
	private Button saveButton;

	/** 取得したpresetConfigのリスト */
	private List<PresetConfig<?>> loadedPresetConfigList;

	/** ToggleすべきTableのmap */
	private Map<Toggle, List<PresetConfigTableProperty>> presetToggleMap;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// The map must exist before the toggle group is set up, because changeConfigPane reads it
		// right away.
		initPresetToggleMap();

		initPresetConfigToggleGroups();
		initPresetConfigTable();
		// The button stays disabled until a rename or delete enables it.
		saveButton.setDisable(true);
	}

	private void initPresetToggleMap() {

		// Created here because every loadPreset call below appends to it.
		this.loadedPresetConfigList = new ArrayList<>();

		this.presetToggleMap = new HashMap<>();
		this.presetToggleMap.put(snapGoodsPresetConfigToggleButton,
				loadPreset(MenuType.SNAPSNAP, PresetType.GOODS));
		this.presetToggleMap.put(snapSyasyokuPresetConfigToggleButton,
				loadPreset(MenuType.SNAPSNAP, PresetType.SYASYOKU));
		this.presetToggleMap.put(omakaseGoodsPresetConfigToggleButton,
				loadPreset(MenuType.OMAKASE, PresetType.GOODS));
		this.presetToggleMap.put(omakaseSyasyokuPresetConfigToggleButton,
				loadPreset(MenuType.OMAKASE, PresetType.SYASYOKU));
		this.presetToggleMap.put(groupPhotoGoodsPresetConfigToggleButton,
				loadPreset(MenuType.GROUP_PHOTO, PresetType.GOODS));
		this.presetToggleMap.put(groupPhotoSyasyokuPresetConfigToggleButton,
				loadPreset(MenuType.GROUP_PHOTO, PresetType.SYASYOKU));
		this.presetToggleMap.put(shomeiGoodsPresetConfigToggleButton,
				loadPreset(MenuType.SHOMEI, PresetType.GOODS));
		this.presetToggleMap.put(quickUploadGoodsPresetConfigToggleButton,
				loadPreset(MenuType.QUICK_UPLOAD, PresetType.GOODS));
	}

	/**
	 * presetConfigのタブを初期化する
	 */
	private void initPresetConfigToggleGroups() {
		ToggleUtils.addListenerRejectNonSelected(presetConfigToggleGroup);
		presetConfigToggleGroup.selectedToggleProperty()
				.addListener((observable, oldValue, newValue) -> changeConfigPane());

		// Fills the table for the toggle selected when the screen opens, since the listener only
		// fires on later changes.
		changeConfigPane();
	}

	private void initPresetConfigTable() {
		// An empty label replaces the default placeholder text for an empty table.
		presetConfigTable.setPlaceholder(new Label(""));

		namePresetConfigTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
		buttonsPresetConfigTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));

	}

	/**
	 * 初期画面表示時とタブ切り替え時にテーブルの内容を切り替える
	 */
	private void changeConfigPane() {
		ToggleButton toggle = ( ToggleButton ) this.presetConfigToggleGroup.getSelectedToggle();

		// The rows are copied into the table's own item list, so removing a row from the table
		// does not remove it from the map's list.
		presetConfigTable.getItems().clear();
		presetConfigTable.getItems().addAll(this.presetToggleMap.get(toggle));
	}

	/**
	 * 指定されたメニュー・タイプのpresetConfigをlistにして返す。
	 *
	 * @param menuType
	 * @param presetType
	 * @return
	 */
	private List<PresetConfigTableProperty> loadPreset(MenuType menuType, PresetType presetType) {

		PresetConfig<?> presetConfig;
		// Only GOODS and SYASYOKU have loaders; any other type gets an empty row list and adds no
		// config, so nothing is saved for it.
		if (PresetType.GOODS.equals(presetType)) {
			presetConfig = GoodsSamplePresetConfig.load(menuType);
		} else if (PresetType.SYASYOKU.equals(presetType)) {
			presetConfig = SyasyokuPresetConfig.load(menuType);
		} else {
			return new ArrayList<>();
		}
		this.loadedPresetConfigList.add(presetConfig);

		List<PresetConfigTableProperty> propertyList = new ArrayList<>();
		for (Preset preset : presetConfig.getPresetList()) {
			PresetConfigTableProperty property = new PresetConfigTableProperty(preset);

			addRenameLabelListener(property);
			// The delete handler captures this row's own config, so a deletion always edits the
			// config the preset came from.
			addDeleteButtonListener(presetConfig, property);

			propertyList.add(property);
		}

		return propertyList;
	}

	private void addRenameLabelListener(PresetConfigTableProperty property) {
		property.getRenameLabel().setOnMouseClicked(event -> {
			// Selects the clicked row so it stays highlighted while the name dialog is open.
			this.presetConfigTable.getSelectionModel().select(property);

			// 名称入力ダイアログを表示
			PresetNameChangeDialogController controller = new PresetNameChangeDialogController(
					property.getName());
			ModalDialog<PresetNameChangeDialogController> dialog = new ModalDialog<>(
					controller);
			dialog.show();
			// On cancel the preset name is left unchanged and the save button is not enabled.
			if (controller.isCanceled()) {
				return;
			}

			property.getPreset().setName(controller.getInputtedName());
			// Redraws the row so the table shows the new name.
			property.refresh();
			this.saveButton.setDisable(false);
		});
	}

	private void addDeleteButtonListener(PresetConfig<?> presetConfig,
			PresetConfigTableProperty property) {
		property.getDeleteButton().setOnMouseClicked(event -> {

			// 削除確認ダイアログを表示→OKなら削除
			ConfirmDialog dialog = new ConfirmDialog("削除確認", property.getName() + "を削除しますか？");
			if (dialog.confirm()) {
				// The table shows only the selected toggle's rows, so the clicked row belongs to
				// that toggle's list.
				ToggleButton toggle = ( ToggleButton ) presetConfigToggleGroup.getSelectedToggle();
				// The row is removed in three places: the tab's list so switching tabs doesn't
				// bring it back, the config's preset list which is what gets saved, and the table
				// items for the display.
				this.presetToggleMap.get(toggle).remove(property);
				presetConfig.getPresetList().remove(property.getPreset());
				presetConfigTable.getItems().remove(property);

				this.saveButton.setDisable(false);
			}
		});
	}

	@FXML
	private void returnToTopButtonOnAction(ActionEvent event) {
		// Nothing is saved on this path; the in-memory edits are simply left behind.
		ConfirmDialog dialog = new ConfirmDialog("確認", "編集内容を破棄してTOPに戻りますか？");
		if (dialog.confirm()) {
			transitionToTop();
		}
	}

	@FXML
	private void configureButtonOnAction(ActionEvent event) {
		ConfirmDialog dialog = new ConfirmDialog("確認", "編集内容を破棄して戻りますか？");
		if (dialog.confirm()) {
			// Behaves the same as returnButtonOnAction.
			transitionTo(new ConfigMenuController());
		}
	}

	@FXML
	private void returnButtonOnAction(ActionEvent event) {
		ConfirmDialog dialog = new ConfirmDialog("確認", "編集内容を破棄して戻りますか？");
		if (dialog.confirm()) {
			transitionTo(new ConfigMenuController());
		}
	}

	@FXML
	private void saveButtonOnAction(ActionEvent event) {
		// Saving happens before the transition, and there is no confirmation dialog on this path.
		save();

		transitionTo(new ConfigMenuController());
	}

	/**
	 * ファイルに保存
	 */
	private void save() {
		// Writes every loaded config, including those with no changes.
		this.loadedPresetConfigList.stream().forEach(config -> config.saveToFile());
	}
}
