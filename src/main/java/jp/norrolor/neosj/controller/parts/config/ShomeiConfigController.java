/*
 * Binds the certificate section of a BasicDefaultConfig to a JavaFX form made of yes/no toggle
 * pairs, two trimming-type toggle groups, one checkbox per item, an item combo box and a
 * downloadable-days combo box. setConfig must run before loadConfig or updateConfig, because both
 * go through the config field it sets. initialize must also run first, since it builds the item
 * checkboxes and combo entries that loadConfig later selects by name-tag id. loadConfig copies
 * config values into the controls, and updateConfig reads the controls back into the same config
 * object.
 */
package jp.norrolor.neosj.controller.parts.config;

import com.google.common.collect.Streams;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.MarginTrimmingType;
import jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType;
import jp.norrolor.neosj.common.entity.config.ShomeiConfig;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.ShomeiCategory;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiDownloadableDays;
import jp.norrolor.neosj.common.util.ShomeiUtils;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.itemInfo.ShomeiItem;

public class ShomeiConfigController extends ConfigController {

	@FXML
	private ToggleGroup isCreateDataDiscToggleGroup;
	@FXML
	private ToggleButton isCreateDataDiscToggleTrue;
	@FXML
	private ToggleButton isCreateDataDiscToggleFalse;

	@FXML
	private ToggleGroup isSealPastingToggleGroup;
	@FXML
	private ToggleButton isSealPastingToggleTrue;
	@FXML
	private ToggleButton isSealPastingToggleFalse;

	@FXML
	private ToggleGroup isPunchingToggleGroup;
	@FXML
	private ToggleButton isPunchingToggleTrue;
	@FXML
	private ToggleButton isPunchingToggleFalse;

	@FXML
	private ToggleGroup isFileNamePrintToggleGroup;
	@FXML
	private ToggleButton isFileNamePrintToggleTrue;
	@FXML
	private ToggleButton isFileNamePrintToggleFalse;

	@FXML
	private ToggleGroup isClassCardPrintToggleGroup;
	@FXML
	private ToggleButton isClassCardPrintToggleTrue;
	@FXML
	private ToggleButton isClassCardPrintToggleFalse;

	@FXML
	private ToggleGroup isAssembleTrimmingToggleGroup;
	@FXML
	private ToggleButton isAssembleTrimmingToggleTrue;
	@FXML
	private ToggleButton isAssembleTrimmingToggleFalse;

	@FXML
	private ToggleGroup marginTrimmingTypeToggleGroup;
	@FXML
	private ToggleButton marginTrimmingTypeNoMarginToggle;
	@FXML
	private ToggleButton marginTrimmingTypeFaceSizeToggle;
	@FXML
	private AnchorPane marginTrimmingTypePane;

	@FXML
	private ToggleGroup schoolBadgeTrimmingTypeToggleGroup;
	@FXML
	private ToggleButton schoolBadgeTrimmingTypeFaceSizeToggle;
	@FXML
	private ToggleButton schoolBadgeTrimmingTypeSchoolBadgeToggle;
	@FXML
	private AnchorPane schoolBadgeTrimmingTypePane;

	@FXML
	private VBox itemBox;
	@FXML
	private ComboBox<ShomeiItem> itemIdComboBox;

	@FXML
	private ScrollPane rootScrollPane;

	/**
	 * Null until setConfig runs; loadConfig and updateConfig dereference it without a check, so
	 * calling either earlier throws a NullPointerException.
	 */
	private ShomeiConfig config;

	/**
	 * Created in initialize and used by getItemList and initItemIdComboBox, so all item setup
	 * depends on initialize having run.
	 */
	private ItemInfoService itemInfoService;

	@FXML
	private Pane dlCardDownloadableDaysPane;
	@FXML
	private ComboBox<String> downloadableDaysComboBox;

	@Override
	public void setConfig(BasicDefaultConfig basicDefaultConfig) {
		this.config = basicDefaultConfig.getShomeiConfig();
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
		// Must be assigned before initSelectionNodes, which reaches the service through
		// getItemList.
		itemInfoService = new ItemInfoService();

		initToggleGroups();
		initSelectionNodes();
	}

	/**
	 * トグルグループの初期化を行います。
	 */
	private void initToggleGroups() {
		// ToggleGroupの選択済みを変更不可にするリスナーの登録
		ToggleUtils.addListenerRejectNonSelected(isCreateDataDiscToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isSealPastingToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isPunchingToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isFileNamePrintToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isClassCardPrintToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isAssembleTrimmingToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(marginTrimmingTypeToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(schoolBadgeTrimmingTypeToggleGroup);

		// 断裁の有無に応じて裁断機パラメータの表示を切り替えるリスナーの登録
		isAssembleTrimmingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			// Reads the True button instead of newValue and shows or hides both trimming-type
			// panes together; because this is a change listener, visibility is updated only when
			// the selected toggle actually changes.
			boolean isShow = isAssembleTrimming();
			marginTrimmingTypePane.setVisible(isShow);
			schoolBadgeTrimmingTypePane.setVisible(isShow);
		});

	}

	/**
	 * 選択用ノードの初期化を行います。
	 */
	private void initSelectionNodes() {
		// initItemBox and initItemIdComboBox each call getItemList separately, so the service is
		// queried twice.
		initItemBox();
		initItemIdComboBox();
		initDownloadableDaysComboBox();
	}

	/**
	 * 有効なダウンロードデータ無処日数を初期化します。
	 */
	private void initDownloadableDaysComboBox() {
		// The combo holds day strings; setDownloadableDays selects by value.getDays() and
		// getDownloadableDays maps the selected string back through getByDays.
		downloadableDaysComboBox.getItems().addAll(ShomeiDownloadableDays.getDaysList());
		controlDlCardDownloadableDaysDisplay();
	}

	/**
	 * ダウンロードデータ無処日数の表示を制御します。
	 */
	private void controlDlCardDownloadableDaysDisplay() {
		// setManaged is switched together with setVisible so that a hidden pane also drops out of
		// layout and leaves no empty gap.
		if (ShomeiUtils.isDlPeriodConfigOn()) {
			dlCardDownloadableDaysPane.setManaged(true);
			dlCardDownloadableDaysPane.setVisible(true);
		} else {
			dlCardDownloadableDaysPane.setManaged(false);
			dlCardDownloadableDaysPane.setVisible(false);
		}
	}

	/**
	 * 商品ごとのチェックボックスを作成してアイテムボックスに追加します。
	 */
	private void initItemBox() {
		List<ShomeiItem> items = getItemList();
		List<CheckBox> checkBoxList = createShomeiItemCheckBoxList(items);
		// Each checkbox's id is the item's name-tag id, which setItemBox and getItemBox use as the
		// map key.
		itemBox.getChildren().addAll(checkBoxList);
	}

	/**
	 * ドロップダウンを初期化します。
	 */
	private void initItemIdComboBox() {
		List<ShomeiItem> items = getItemList();
		// The converter supplied by the service decides the text shown for each item in the
		// drop-down.
		itemIdComboBox.setConverter(itemInfoService.getShomeiItemConverter());
		itemIdComboBox.getItems().addAll(items);
	}

	/**
	 * 証明書商品の一覧を取得します。
	 *
	 * @return
	 */
	private List<ShomeiItem> getItemList() {
		List<ShomeiItem> tempItems = itemInfoService.getValidShomeiItemList(MenuType.SHOMEI);

		// Orders all SS-category items first and all F-category items after them, each group in
		// the service's order, and drops items with a null tag or any other category. For example,
		// [F1, SS1, X, SS2] becomes [SS1, SS2, F1].
		List<ShomeiItem> items = Streams.concat(
				// SS証明書を先頭に；タグがnullの場合は例外になるので明示的に除外する
				tempItems.stream().filter(i -> i.getCategoryTag() != null && i.getCategoryTag().getValue1().equals(ShomeiCategory.SS_SHOMEI.getCode())),
				// F証明書を末尾に
				tempItems.stream().filter(i -> i.getCategoryTag() != null && i.getCategoryTag().getValue1().equals(ShomeiCategory.F_SHOMEI.getCode())))
				.collect(Collectors.toList());

		// 同じ名札IDの商品は先頭のものだけを残す
		List<String> nameTagIdList = new ArrayList<>();
		List<ShomeiItem> distinctItems = new ArrayList<>();
		// Because SS items come first, an SS item wins over an F item that has the same name-tag
		// id. For example, [SS1(A), SS2(B), F1(A)] becomes [SS1, SS2]. The contains check scans
		// the list on every item.
		for (ShomeiItem item : items) {
			if (nameTagIdList.contains(item.getNameTag().getId()))
				continue;
			nameTagIdList.add(item.getNameTag().getId());
			distinctItems.add(item);
		}

		return distinctItems;
	}

	/**
	 * バインドされたコンフィグの読み込みを行います。
	 */
	@Override
	public void loadConfig() {
		setCreateDataDisc(config.getIsCreateDataDisc());
		setSealPasting(config.getIsSealPasting());
		setPunching(config.getIsPunching());
		setFileNamePrint(config.getIsFileNamePrint());
		setClassCardPrint(config.getIsClassCardPrint());
		setAssembleTrimming(config.getIsAssembleTrimming());
		setMarginTrimmingType(config.getMarginTrimmingType());
		setSchoolBadgeTrimmingType(config.getSchoolBadgeTrimmingType());
		// These two calls select controls that initialize created, so the UI must already be
		// initialised; a null map passed to setItemBox throws.
		setItemBox(config.getItemsNameTagIdSelectedMap());
		setItemsNameTagId(config.getItemsNameTagId());
		// setDownloadableDays calls getDays() on the value, so a null value here throws a
		// NullPointerException.
		setDownloadableDays(config.getShomeiDownloadableDays());
	}

	/**
	 * バインドされたコンフィグの書き込みを行います。
	 */
	@Override
	public void updateConfig() {
		// Each boolean is taken from its True button alone, so if neither button of a pair is
		// selected the saved value is false.
		config.setIsCreateDataDisc(isCreateDataDisc());
		config.setIsSealPasting(isSealPasting());
		config.setIsPunching(isPunching());
		config.setIsFileNamePrint(isFileNamePrint());
		config.setIsClassCardPrint(isClassCardPrint());
		config.setIsAssembleTrimming(isAssembleTrimming());
		config.setMarginTrimmingType(getMarginTrimmingType());
		config.setSchoolBadgeTrimmingType(getSchoolBadgeTrimmingType());
		// Collectors.toMap throws on duplicate keys; the checkbox ids stay unique because
		// getItemList keeps only one item per name-tag id.
		config.setItemsNameTagIdSelectedMap(getItemBox());
		config.setItemsNameTagId(getItemsNameTagId());
		config.setShomeiDownloadableDays(getDownloadableDays());
	}

	/**
	 * アイテムの選択状態を全選択にします。
	 *
	 * @param event
	 */
	@FXML
	private void selectAllItemOnAction(ActionEvent event) {
		selectAllCheckBox(itemBox);
	}

	/**
	 * アイテムの選択状態を全非選択にします。
	 *
	 * @param event
	 */
	@FXML
	private void unselectAllItemOnAction(ActionEvent event) {
		unselectAllCheckBox(itemBox);
	}

	/**
	 * データディスクを作成するか否か。
	 *
	 * @param value
	 */
	private void setCreateDataDisc(boolean value) {
		// The two buttons share a ToggleGroup, so selecting one deselects the other. The other
		// yes/no setters below work the same way.
		if (value)
			isCreateDataDiscToggleTrue.setSelected(true);
		else
			isCreateDataDiscToggleFalse.setSelected(true);
	}

	/**
	 * データディスクを作成するか否か。
	 *
	 * @return
	 */
	private boolean isCreateDataDisc() {
		return isCreateDataDiscToggleTrue.isSelected();
	}

	/**
	 * シール貼作業を行うか否か。
	 *
	 * @param value
	 */
	private void setSealPasting(boolean value) {
		if (value)
			isSealPastingToggleTrue.setSelected(true);
		else
			isSealPastingToggleFalse.setSelected(true);
	}

	/**
	 * シール貼作業を行うか否か。
	 *
	 * @return
	 */
	private boolean isSealPasting() {
		return isSealPastingToggleTrue.isSelected();
	}

	/**
	 * パンチ穴作業を行うか否か。
	 *
	 * @param value
	 */
	private void setPunching(boolean value) {
		if (value)
			isPunchingToggleTrue.setSelected(true);
		else
			isPunchingToggleFalse.setSelected(true);
	}

	/**
	 * パンチ穴作業を行うか否か。
	 *
	 * @return
	 */
	private boolean isPunching() {
		return isPunchingToggleTrue.isSelected();
	}

	/**
	 * ファイル名プリントを行うか否か。
	 *
	 * @param value
	 */
	private void setFileNamePrint(boolean value) {
		if (value)
			isFileNamePrintToggleTrue.setSelected(true);
		else
			isFileNamePrintToggleFalse.setSelected(true);
	}

	/**
	 * ファイル名プリントを行うか否か。
	 *
	 * @return
	 */
	private boolean isFileNamePrint() {
		return isFileNamePrintToggleTrue.isSelected();
	}

	/**
	 * クラス別カードプリントをするか否か。
	 *
	 * @param value
	 */
	private void setClassCardPrint(boolean value) {
		if (value)
			isClassCardPrintToggleTrue.setSelected(true);
		else
			isClassCardPrintToggleFalse.setSelected(true);
	}

	/**
	 * クラス別カードプリントをするか否か。
	 *
	 * @return
	 */
	private boolean isClassCardPrint() {
		return isClassCardPrintToggleTrue.isSelected();
	}

	/**
	 * 断裁を行うか否か。
	 *
	 * @param value
	 */
	private void setAssembleTrimming(boolean value) {
		if (value)
			isAssembleTrimmingToggleTrue.setSelected(true);
		else
			isAssembleTrimmingToggleFalse.setSelected(true);
	}

	/**
	 * 断裁を行うか否か。
	 *
	 * @return
	 */
	private boolean isAssembleTrimming() {
		return isAssembleTrimmingToggleTrue.isSelected();
	}

	/**
	 * 出力する裁断機パラメータの余白の設定種類。
	 *
	 * @param value
	 */
	private void setMarginTrimmingType(MarginTrimmingType value) {
		// A null or unmatched value selects neither toggle and leaves the current selection as it
		// is; the getter returns null only when neither toggle is selected.
		if (MarginTrimmingType.NO_MARGIN.equals(value))
			marginTrimmingTypeNoMarginToggle.setSelected(true);
		else if (MarginTrimmingType.FACE_SIZE.equals(value))
			marginTrimmingTypeFaceSizeToggle.setSelected(true);
	}

	/**
	 * 出力する裁断機パラメータの余白の設定種類。
	 *
	 * @return
	 */
	private MarginTrimmingType getMarginTrimmingType() {
		if (marginTrimmingTypeNoMarginToggle.isSelected())
			return MarginTrimmingType.NO_MARGIN;
		else if (marginTrimmingTypeFaceSizeToggle.isSelected())
			return MarginTrimmingType.FACE_SIZE;
		else
			return null;
	}

	/**
	 * 校章位置を出力する裁断機パラメータの設定種類。
	 *
	 * @param value
	 */
	private void setSchoolBadgeTrimmingType(SchoolBadgeTrimmingType value) {
		// As with the margin type, a null or unmatched value leaves the current selection
		// unchanged.
		if (SchoolBadgeTrimmingType.FACE_SIZE.equals(value))
			schoolBadgeTrimmingTypeFaceSizeToggle.setSelected(true);
		else if (SchoolBadgeTrimmingType.SCHOOL_BUDGE.equals(value))
			schoolBadgeTrimmingTypeSchoolBadgeToggle.setSelected(true);
	}

	/**
	 * 校章位置を出力する裁断機パラメータの設定種類。
	 *
	 * @return
	 */
	private SchoolBadgeTrimmingType getSchoolBadgeTrimmingType() {
		if (schoolBadgeTrimmingTypeFaceSizeToggle.isSelected())
			return SchoolBadgeTrimmingType.FACE_SIZE;
		else if (schoolBadgeTrimmingTypeSchoolBadgeToggle.isSelected())
			return SchoolBadgeTrimmingType.SCHOOL_BUDGE;
		else
			return null;
	}

	/**
	 * 作業・ファイル名プリントの有効商品の設定状態。
	 *
	 * @param valueMap
	 */
	private void setItemBox(Map<String, Boolean> valueMap) {

		itemBox.getChildren().stream()
				.filter(n -> (n instanceof CheckBox))
				.forEach(checkBox -> {
					// Checkboxes whose id is missing from the map keep their current state, which
					// on a fresh form is the default chosen in createShomeiItemCheckBoxList.
					if (valueMap.containsKey(checkBox.getId()))
						((CheckBox) checkBox).setSelected(valueMap.get(checkBox.getId()));
				});
	}

	/**
	 * 作業・ファイル名プリントの有効商品の設定状態。
	 *
	 * @return
	 */
	private Map<String, Boolean> getItemBox() {
		// Only CheckBox children are collected, so any other nodes in itemBox never reach the map.
		return itemBox.getChildren().stream()
				.filter(n -> (n instanceof CheckBox))
				.collect(Collectors.toMap(Node::getId, n -> ((CheckBox) n).isSelected()));
	}

	/**
	 * 作業完了・ファイル名プリント完了用ファイルの書き出し商品の設定状態。
	 *
	 * @param value
	 */
	private void setItemsNameTagId(String value) {
		// A null value or an unknown id matches no item, so item becomes null and is passed to
		// select.
		ShomeiItem item = itemIdComboBox.getItems().stream()
				.filter(i -> i.getNameTag().getId().equals(value))
				.findFirst().orElse(null);

		itemIdComboBox.getSelectionModel().select(item);
	}

	/**
	 * 作業完了・ファイル名プリント完了用ファイルの書き出し商品の設定状態。
	 *
	 * @return
	 */
	private String getItemsNameTagId() {
		// When nothing is selected this returns null, and updateConfig stores that null in the
		// config.
		ShomeiItem item = itemIdComboBox.getSelectionModel().getSelectedItem();
		if (item == null)
			return null;

		return item.getNameTag().getId();
	}

	/**
	 * 商品IDをキーとした各商品チェックボックスの一覧を作成して返します。
	 *
	 * @param items
	 * @return
	 */
	protected List<CheckBox> createShomeiItemCheckBoxList(List<ShomeiItem> items) {

		List<CheckBox> checkBoxList = new ArrayList<>();

		items.stream().forEach(item -> {
			CheckBox checkBox = new CheckBox(item.getNameTag().getName());
			checkBox.setId(item.getNameTag().getId());
			checkBoxList.add(checkBox);

			// 初期状態は有効状態からのみ選択状態にする
			Integer displayType = item.getDisplayType();
			// Only displayType 10 starts out selected; null or any other value starts unselected.
			// The null check comes first so that unboxing a null Integer cannot throw. loadConfig
			// may later override these defaults through setItemBox.
			if (displayType != null && displayType == 10) {
				checkBox.setSelected(true);
			} else {
				checkBox.setSelected(false);
			}
		});

		return checkBoxList;
	}

	/**
	 * 有効なダウンロードデータ無処日数。
	 *
	 * @param value
	 */
	private void setDownloadableDays(ShomeiDownloadableDays value) {
		downloadableDaysComboBox.getSelectionModel().select(value.getDays());
	}

	/**
	 * 有効なダウンロードデータ無処日数。
	 *
	 * @return
	 */
	private ShomeiDownloadableDays getDownloadableDays() {
		// When nothing is selected, null is passed to getByDays.
		return ShomeiDownloadableDays.getByDays(downloadableDaysComboBox.getSelectionModel().getSelectedItem());
	}

}
