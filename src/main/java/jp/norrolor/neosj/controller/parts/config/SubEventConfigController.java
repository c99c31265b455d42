/*
 * Binds the sub-event section of a BasicDefaultConfig to two toggle groups, sort unit and
 * ascending order; setConfig must run before loadConfig or updateConfig. The sort unit is fixed in
 * both directions: loading always selects the file-name toggle and saving always writes FILE_NAME,
 * whatever the config or the UI holds. Only the ascending flag actually passes from config to UI
 * and back.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SubEventConfig;
import jp.norrolor.neosj.common.entity.config.SubEventSortUnit;
import jp.norrolor.neosj.common.util.ToggleUtils;

public class SubEventConfigController extends ConfigController {

	@FXML
	private ToggleGroup sortUnitToggleGroup;
	@FXML
	private ToggleButton sortUnitFileNameToggle;
	@FXML
	private ToggleButton sortUnitNoneToggle;

	@FXML
	private ToggleGroup isAscToggleGroup;
	@FXML
	private ToggleButton isAscToggleTrue;
	@FXML
	private ToggleButton isAscToggleFalse;

	@FXML
	private ScrollPane rootScrollPane;

	/**
	 * Null until setConfig runs; loadConfig and updateConfig dereference it without a check.
	 */
	private SubEventConfig config;

	@Override
	public void setConfig(BasicDefaultConfig basicDefaultConfig) {
		this.config = basicDefaultConfig.getSubEventConfig();
	}

	/**
	 * 初期化。
	 *
	 * fxmlがロードされた際の初期化イベント
	 *
	 * @param location
	 * @param resources
	 */
	public void initialize(URL location, ResourceBundle resources) {
		initToggleGroups();
	}

	/**
	 * トグルグループの初期化を行います。
	 */
	private void initToggleGroups() {
		// ToggleGroupの選択済みを変更不可にするリスナーの登録
		ToggleUtils.addListenerRejectNonSelected(sortUnitToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isAscToggleGroup);
	}

	/**
	 * バインドされたコンフィグの読み込みを行います。
	 */
	@Override
	public void loadConfig() {
		setSortUnit(config.getSortUnit());
		setAsc(config.getIsAsc());
	}

	/**
	 * バインドされたコンフィグの書き込みを行います。
	 */
	@Override
	public void updateConfig() {
		config.setSortUnit(getSortUnit());
		config.setIsAsc(isAsc());
	}

	/**
	 * 並び替え単位。
	 *
	 * 【UI】
	 * なし/ファイル名
	 *
	 * @param value
	 */
	private void setSortUnit(SubEventSortUnit value) {
		// 設定値に関わらず常にファイル名を選択する
		sortUnitFileNameToggle.setSelected(true);
	}

	/**
	 * 並び替え単位。
	 *
	 * 【UI】
	 * なし/ファイル名
	 *
	 * @return
	 */
	private SubEventSortUnit getSortUnit() {
		// トグルの選択状態に関わらず常にファイル名
		return SubEventSortUnit.FILE_NAME;
	}

	/**
	 * 昇順ソート。
	 *
	 * @param value
	 */
	private void setAsc(boolean value) {
		// The two buttons share isAscToggleGroup, so selecting one deselects the other; isAsc
		// returns false unless the True button is selected.
		if (value)
			isAscToggleTrue.setSelected(true);
		else
			isAscToggleFalse.setSelected(true);
	}

	/**
	 * 昇順ソート。
	 *
	 * @return
	 */
	private boolean isAsc() {
		return isAscToggleTrue.isSelected();
	}

}
