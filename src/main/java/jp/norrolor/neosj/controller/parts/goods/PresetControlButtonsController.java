/*
 * Backs the buttons that load and save presets of an order's goods sample settings. The
 * constructor keeps the order from the shared step DTO. initialize then loads the preset config
 * for that order's menu type, so it must run before either button action. loadPreset and
 * savePreset each open a modal dialog listing the current preset names and stop on cancel.
 * Otherwise doLoad copies the chosen preset into the order's settings, or doSave copies the
 * order's settings into a new or existing preset and writes the whole config to file.
 */
package jp.norrolor.neosj.controller.parts.goods;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.preset.GoodsSamplePreset;
import jp.norrolor.neosj.common.entity.preset.GoodsSamplePresetConfig;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.controller.AbstractController;
import jp.norrolor.neosj.controller.dialog.PresetLoadController;
import jp.norrolor.neosj.controller.dialog.PresetSaveDialogController;
import jp.norrolor.neosj.controller.parts.StepControllerShareDto;

public class PresetControlButtonsController extends AbstractController {
	@FXML protected Button loadPresetButton;
	@FXML protected Button savePresetButton;

	/**
	 * Holds the presets for the order's menu type; it stays null until initialize assigns it.
	 */
	private GoodsSamplePresetConfig presetConfig;
	private Order order;

	public PresetControlButtonsController(StepControllerShareDto dto) {
		order = dto.getOrder();
	}
	
    public void initialize(URL location, ResourceBundle resources) {
		presetConfig = GoodsSamplePresetConfig.load(order.getMenuType());
    }
	
	/**
	 * Returns true only when a preset was applied and false when the dialog was canceled; the
	 * dialog's result is read as soon as show returns.
	 */
	public boolean loadPreset() {
		PresetLoadController controller = new PresetLoadController(this.getPresetNameList());
		ModalDialog<PresetLoadController> dialog = new ModalDialog<>(controller);
		dialog.show();
		
		// キャンセルの場合
		if(controller.isCanceled())return false;
		
		// プリセット適用の実行
		doLoad(controller);
		return true;
	}
	
	public void savePreset() {
		PresetSaveDialogController controller = new PresetSaveDialogController(this.getPresetNameList());
		ModalDialog<PresetSaveDialogController> dialog = new ModalDialog<>(controller);
		dialog.show();
		
		// キャンセルの場合
		if(controller.isCanceled())return;
		
		// プリセット保存の実行
		doSave(controller);
	}
	
	/**
	 * Names come out in the same order as the preset list, so an index picked in either dialog
	 * maps straight back to presetConfig.getPresetList(); an empty config gives an empty list.
	 */
	private List<String> getPresetNameList() {
		List<String> list = new ArrayList<>();
		list.addAll(presetConfig.getPresetList().stream()
				.map(d -> d.getName())
				.collect(Collectors.toList()));
		return list;
	}

	private void doLoad(PresetLoadController controller) {
		// Works on a clone of the chosen preset's data rather than the stored preset object, and
		// first replaces the order's global setting wholesale with the preset's.
		GoodsSampleSetting presetData = presetConfig.getPresetList().get(controller.getPresetSelectedIndex()).getData().clone();
		GoodsSampleSetting setting = order.getGoodsSampleSetting();
		
		// 全体設定を上書き
		setting.setGlobalSetting(presetData.getGlobalSetting());
		// 個別設定を上書き
		for(GoodsSampleTypeSetting typeSetting : presetData.getTypeSettingList()) {
			// Only photo types the order already has a common type setting for are replaced: the
			// old entry is removed and the preset's entry added. For example, a preset with types
			// A and B applied to an order holding only A replaces A and ignores B.
			GoodsSampleTypeSetting orderSetting = setting.getCommonTypeSetting(typeSetting.getPhotoType());
			if(orderSetting != null) {
				setting.getTypeSettingList().remove(orderSetting);
				setting.addTypeSettingList(typeSetting);
			}
		}
		
	}
	
	private void doSave(PresetSaveDialogController controller) {
		// Keeps the global setting and only the type settings flagged as common, taken from a
		// clone of the order's settings. The config file is written after either branch below, so
		// new and overwritten presets are both persisted.
		GoodsSampleSetting nowSetting = order.getGoodsSampleSetting().clone();
		// 共通の個別設定だけを保存したい
		nowSetting.setTypeSettingList(nowSetting.getTypeSettingList().stream().filter(t -> t.isCommonSetting()).collect(Collectors.toList()));
		
		// Overwrite replaces the data of the preset at the selected index and keeps its name;
		// otherwise a new preset named from the dialog text is appended.
		if(controller.isOverWrite()) {
			int selectedIndex = controller.getPresetSelectedIndex();
			GoodsSamplePreset preset = presetConfig.getPresetList().get(selectedIndex);
			preset.setData(nowSetting);
			// TODO プリセットに格納されていた設定から2回目以降のフィルタは必要なさそう
			preset.getData().setTypeSettingList(preset.getData().getTypeSettingList().stream().filter(t -> t.isCommonSetting()).collect(Collectors.toList()));
		}else {
			GoodsSamplePreset preset = new GoodsSamplePreset();
			preset.setName(controller.getPresetSaveText());
			preset.setData(nowSetting);
			presetConfig.addPreset(preset);
		}
		
		// ファイルに保存
		presetConfig.saveToFile();
	}
	
	public Button getLoadPresetButton() {
		return loadPresetButton;
	}
	
	public Button getSavePresetButton() {
		return savePresetButton;
	}
}
