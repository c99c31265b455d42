/*
 * JavaFX controller for one configuration pane that edits the two GoodsSampleConfig sections, snap
 * and group, held by a SnaSeriesConfig. setConfig stores the SnaSeriesConfig. initialize fills the
 * check-box boxes and combo boxes from ItemInfoService for MenuType.SNAPSNAP. loadConfig then
 * copies each config value into its control, and updateConfig reads every control back into the
 * same two sections. show places only the snap pane or the group pane into groupingBox, depending
 * on photoType. setConfig must run before loadConfig or updateConfig, and setPhotoType must run
 * before show, because each of those methods dereferences the stored field.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.config.PrintTypeSelection;
import jp.norrolor.neosj.common.entity.config.SnaSeriesConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

public class SnaSeriesConfigController extends ConfigController {

	@FXML
	private ScrollPane rootScrollPane;
	@FXML
	private VBox groupingBox;
	@FXML
	private Pane snapConfigsPane;
	@FXML
	private Pane groupConfigsPane;
	@FXML
	private ToggleGroup isAssembleMonitorJudgeSnapToggleGroup;
	@FXML
	private ToggleButton isAssembleMonitorJudgeSnapToggleTrue;
	@FXML
	private ToggleButton isAssembleMonitorJudgeSnapToggleFalse;
	@FXML
	private VBox normalItemSnapBox;
	@FXML
	private VBox syasyokuItemSnapBox;
	@FXML
	private ComboBox<Item> itemIdSnapComboBox;
	@FXML
	private ToggleGroup displaySampleTypeSnapToggleGroup;
	@FXML
	private ToggleButton displaySampleTypeImpositionSnapToggle;
	@FXML
	private ToggleButton displaySampleTypeProductSnapToggle;
	@FXML
	private ToggleGroup printTypeSelectionSnapToggleGroup;
	@FXML
	private ToggleButton printTypeSelectionAllSnapToggle;
	@FXML
	private ToggleButton printTypeSelectionOnlySilverHalideSnapToggle;
	@FXML
	private ToggleButton printTypeSelectionOnlyPrinterSnapToggle;
	@FXML
	private VBox sampleBackgroundColorSnapBox;
	@FXML
	private VBox sampleItemSnapBox;
	@FXML
	private ToggleGroup isPagingBySubEventSnapToggleGroup;
	@FXML
	private ToggleButton isPagingBySubEventSnapToggleTrue;
	@FXML
	private ToggleButton isPagingBySubEventSnapToggleFalse;
	@FXML
	private ToggleGroup isAssembleMonitorJudgeGroupToggleGroup;
	@FXML
	private ToggleButton isAssembleMonitorJudgeGroupToggleTrue;
	@FXML
	private ToggleButton isAssembleMonitorJudgeGroupToggleFalse;
	@FXML
	private ToggleGroup isAssembleSyasyokuGroupToggleGroup;
	@FXML
	private ToggleButton isAssembleSyasyokuGroupToggleTrue;
	@FXML
	private ToggleButton isAssembleSyasyokuGroupToggleFalse;
	@FXML
	private ToggleGroup isAssembleTrimmingGroupToggleGroup;
	@FXML
	private ToggleButton isAssembleTrimmingGroupToggleTrue;
	@FXML
	private ToggleButton isAssembleTrimmingGroupToggleFalse;
	@FXML
	private VBox itemGroupBox;
	@FXML
	private ComboBox<Item> itemIdGroupComboBox;
	@FXML
	private ToggleGroup absenteeFrameGroupToggleGroup;
	@FXML
	private ToggleButton absenteeFrameEllipseGroupToggle;
	@FXML
	private ToggleButton absenteeFrameSquareGroupToggle;
	@FXML
	private ToggleButton absenteeFrameRoundCornerGroupToggle;
	@FXML
	private ToggleGroup absenteePositionGroupToggleGroup;
	@FXML
	private ToggleButton absenteePositionRightToLeftGroupToggle;
	@FXML
	private ToggleButton absenteePositionLeftToRightGroupToggle;
	@FXML
	private ToggleGroup displaySampleTypeGroupToggleGroup;
	@FXML
	private ToggleButton displaySampleTypeImpositionGroupToggle;
	@FXML
	private ToggleButton displaySampleTypeProductGroupToggle;
	@FXML
	private ToggleGroup printTypeSelectionGroupToggleGroup;
	@FXML
	private ToggleButton printTypeSelectionAllGroupToggle;
	@FXML
	private ToggleButton printTypeSelectionOnlySilverHalideGroupToggle;
	@FXML
	private ToggleButton printTypeSelectionOnlyPrinterGroupToggle;
	@FXML
	private VBox sampleBackgroundColorGroupBox;
	@FXML
	private VBox sampleItemGroupBox;
	@FXML
	private ToggleGroup isPagingBySubEventGroupToggleGroup;
	@FXML
	private ToggleButton isPagingBySubEventGroupToggleTrue;
	@FXML
	private ToggleButton isPagingBySubEventGroupToggleFalse;

	/**
	 * Chooses which section show displays; it stays null until setPhotoType is called.
	 */
	private PhotoType photoType;
	/**
	 * Snap and group section holder; both loadConfig and updateConfig read and write through it.
	 */
	private SnaSeriesConfig config;
	/**
	 * Created in initialize and used only while the selection controls are being built.
	 */
	private ItemInfoService itemInfoService;

	@Override
	public void setConfig(BasicDefaultConfig basicDefaultConfig) {
		this.config = basicDefaultConfig.getSnaSeriesConfig();
	}

	/**
	 * Builds the service first because every init*Box method below calls it. Toggle listeners are
	 * attached before any values are loaded, so they also see the selections that loadConfig
	 * makes.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		this.itemInfoService = new ItemInfoService();

		initToggleGroups();
		initSelectionNodes();
	}

	private void initToggleGroups() {
		ToggleUtils.addListenerRejectNonSelected(isAssembleMonitorJudgeSnapToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(displaySampleTypeSnapToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(printTypeSelectionSnapToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isPagingBySubEventSnapToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isAssembleMonitorJudgeGroupToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isAssembleSyasyokuGroupToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isAssembleTrimmingGroupToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(absenteeFrameGroupToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(absenteePositionGroupToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(displaySampleTypeGroupToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(printTypeSelectionGroupToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isPagingBySubEventGroupToggleGroup);
	}

	/**
	 * Builds the snap controls first and then the group controls. Every list is queried with
	 * MenuType.SNAPSNAP, so both sections offer items from the same menu.
	 */
	private void initSelectionNodes() {
		initNormalItemSnapBox();
		initSyasyokuItemSnapBox();
		initItemIdSnapComboBox();
		initSampleBackgroundColorSnapBox();
		initSampleItemSnapBox();
		initItemGroupBox();
		initItemIdGroupComboBox();
		initSampleBackgroundColorGroupBox();
		initSampleItemGroupBox();
	}

	/**
	 * Check boxes made here are the ones setItemSnapBox and getItemSnapBox match by node id,
	 * together with those in syasyokuItemSnapBox.
	 */
	private void initNormalItemSnapBox() {
		List<Item> items = itemInfoService.getValidSnapNormalServiceItemList(MenuType.SNAPSNAP);
		List<CheckBox> checkBoxList = createItemCheckBoxList(items);
		normalItemSnapBox.getChildren().addAll(checkBoxList);
	}

	private void initSyasyokuItemSnapBox() {
		List<Item> items = itemInfoService.getValidSnapSyasyokuServiceItemList(MenuType.SNAPSNAP);
		List<CheckBox> checkBoxList = createItemCheckBoxList(items);
		syasyokuItemSnapBox.getChildren().addAll(checkBoxList);
	}

	/**
	 * The converter from ItemInfoService sets how each Item is shown. setItemIdSnap later looks up
	 * the selection among exactly these items by id.
	 */
	private void initItemIdSnapComboBox() {
		List<Item> items = itemInfoService.getValidSnapServiceItemList(MenuType.SNAPSNAP);

		itemIdSnapComboBox.setConverter(itemInfoService.getItemConverter());
		itemIdSnapComboBox.getItems().addAll(items);
	}

	private void initSampleBackgroundColorSnapBox() {
		List<Type> types = itemInfoService.getBackgroundColorList(MenuType.SNAPSNAP);
		List<CheckBox> checkBoxList = createTypeCheckBoxList(types);
		sampleBackgroundColorSnapBox.getChildren().addAll(checkBoxList);
	}

	/**
	 * Applies the same display-type filter as initSampleItemGroupBox, so the snap and group sample
	 * boxes list the same items.
	 */
	private void initSampleItemSnapBox() {
		List<Item> items = itemInfoService.getAllValidSampleItemList(MenuType.SNAPSNAP);
		items = items.stream().filter(i -> i.getDisplayType() == 0 || i.getDisplayType() == 10).collect(Collectors.toList());
		List<CheckBox> checkBoxList = createItemCheckBoxList(items);
		sampleItemSnapBox.getChildren().addAll(checkBoxList);
	}

	private void initItemGroupBox() {
		// The same service list also fills itemIdGroupComboBox, so the group check boxes and the
		// group combo box offer identical items.
		List<Item> items = itemInfoService.getValidGroupServiceItemList(MenuType.SNAPSNAP);
		List<CheckBox> checkBoxList = createItemCheckBoxList(items);
		itemGroupBox.getChildren().addAll(checkBoxList);
	}

	private void initItemIdGroupComboBox() {
		List<Item> items = itemInfoService.getValidGroupServiceItemList(MenuType.SNAPSNAP);

		itemIdGroupComboBox.setConverter(itemInfoService.getItemConverter());
		itemIdGroupComboBox.getItems().addAll(items);
	}

	private void initSampleBackgroundColorGroupBox() {
		List<Type> types = itemInfoService.getBackgroundColorList(MenuType.SNAPSNAP);
		List<CheckBox> checkBoxList = createTypeCheckBoxList(types);
		sampleBackgroundColorGroupBox.getChildren().addAll(checkBoxList);
	}

	private void initSampleItemGroupBox() {
		List<Item> items = itemInfoService.getAllValidSampleItemList(MenuType.SNAPSNAP);
		items = items.stream().filter(i -> i.getDisplayType() == 0 || i.getDisplayType() == 10).collect(Collectors.toList());
		List<CheckBox> checkBoxList = createItemCheckBoxList(items);
		sampleItemGroupBox.getChildren().addAll(checkBoxList);
	}

	@Override
	public void loadConfig() {
		GoodsSampleConfig snapConfig = config.getSnapConfig();
		setAssembleMonitorJudgeSnap(snapConfig.getIsAssembleMonitorJudge());
		setItemSnapBox(snapConfig.getUseItemSelectedMap());
		setItemIdSnap(snapConfig.getItemId());
		setDisplaySampleTypeSnap(snapConfig.getDisplaySampleType());
		setPrintTypeSelectionSnap(snapConfig.getPrintTypeSelection());
		setSampleBackgroundColorSnapBox(snapConfig.getUseSampleBackgroundColorSelectedMap());
		setSampleItemSnapBox(snapConfig.getUseSampleItemSelectedMap());
		setPagingBySubEventSnap(snapConfig.isPagingBySubEvent());

		GoodsSampleConfig groupConfig = config.getGroupConfig();
		setAssembleMonitorJudgeGroup(groupConfig.getIsAssembleMonitorJudge());
		setAssembleSyasyokuGroup(groupConfig.getIsAssembleSyasyoku());
		setAssembleTrimmingGroup(groupConfig.getIsAssembleTrimming());
		setItemGroupBox(groupConfig.getUseItemSelectedMap());
		setItemIdGroup(groupConfig.getItemId());
		setAbsenteeFrameGroup(groupConfig.getAbsenteeFrame());
		setAbsenteePositionGroup(groupConfig.getAbsenteePosition());
		setDisplaySampleTypeGroup(groupConfig.getDisplaySampleType());
		setPrintTypeSelectionGroup(groupConfig.getPrintTypeSelection());
		setSampleBackgroundColorGroupBox(groupConfig.getUseSampleBackgroundColorSelectedMap());
		setSampleItemGroupBox(groupConfig.getUseSampleItemSelectedMap());
		setPagingBySubEventGroup(groupConfig.isPagingBySubEvent());
	}

	@Override
	public void updateConfig() {
		GoodsSampleConfig snapConfig = config.getSnapConfig();
		snapConfig.setIsAssembleMonitorJudge(isAssembleMonitorJudgeSnap());
		snapConfig.setUseItemSelectedMap(getItemSnapBox());
		snapConfig.setItemId(getItemIdSnap());
		snapConfig.setDisplaySampleType(getDisplaySampleTypeSnap());
		snapConfig.setPrintTypeSelection(getPrintTypeSelectionSnap());
		snapConfig.setUseSampleBackgroundColorSelectedMap(getSampleBackgroundColorSnapBox());
		snapConfig.setUseSampleItemSelectedMap(getSampleItemSnapBox());
		snapConfig.setPagingBySubEvent(isPagingBySubEventSnap());

		GoodsSampleConfig groupConfig = config.getGroupConfig();
		groupConfig.setIsAssembleMonitorJudge(isAssembleMonitorJudgeGroup());
		groupConfig.setIsAssembleSyasyoku(isAssembleSyasyokuGroup());
		groupConfig.setIsAssembleTrimming(isAssembleTrimmingGroup());
		groupConfig.setUseItemSelectedMap(getItemGroupBox());
		groupConfig.setItemId(getItemIdGroup());
		groupConfig.setAbsenteeFrame(getAbsenteeFrameGroup());
		groupConfig.setAbsenteePosition(getAbsenteePositionGroup());
		groupConfig.setDisplaySampleType(getDisplaySampleTypeGroup());
		groupConfig.setPrintTypeSelection(getPrintTypeSelectionGroup());
		groupConfig.setUseSampleBackgroundColorSelectedMap(getSampleBackgroundColorGroupBox());
		groupConfig.setUseSampleItemSelectedMap(getSampleItemGroupBox());
		groupConfig.setPagingBySubEvent(isPagingBySubEventGroup());
	}

	@FXML
	private void selectAllItemSnapMouseOnClicked(ActionEvent event) {
		selectAllCheckBox(normalItemSnapBox);
		selectAllCheckBox(syasyokuItemSnapBox);
	}

	@FXML
	private void unselectAllItemSnapMouseOnClicked(ActionEvent event) {
		unselectAllCheckBox(normalItemSnapBox);
		unselectAllCheckBox(syasyokuItemSnapBox);
	}

	@FXML
	private void selectAllSampleItemSnapOnAction(ActionEvent event) {
		selectAllCheckBox(sampleItemSnapBox);
	}

	@FXML
	private void unselectAllSampleItemSnapOnAction(ActionEvent event) {
		unselectAllCheckBox(sampleItemSnapBox);
	}

	@FXML
	private void selectAllItemGroupOnAction(ActionEvent event) {
		selectAllCheckBox(itemGroupBox);
	}

	@FXML
	private void unselectAllItemGroupOnAction(ActionEvent event) {
		unselectAllCheckBox(itemGroupBox);
	}

	@FXML
	private void selectAllSampleItemGroupOnAction(ActionEvent event) {
		selectAllCheckBox(sampleItemGroupBox);
	}

	@FXML
	private void unselectAllSampleItemGroupOnAction(ActionEvent event) {
		unselectAllCheckBox(sampleItemGroupBox);
	}

	/**
	 * A true value selects the True toggle and false selects the False toggle. The boolean getter
	 * returns true only while the True toggle is selected.
	 */
	private void setAssembleMonitorJudgeSnap(boolean value) {
		if (value) {
			this.isAssembleMonitorJudgeSnapToggleTrue.setSelected(true);
		} else {
			this.isAssembleMonitorJudgeSnapToggleFalse.setSelected(true);
		}
	}

	private boolean isAssembleMonitorJudgeSnap() {
		return this.isAssembleMonitorJudgeSnapToggleTrue.isSelected();
	}

	@SuppressWarnings("unchecked")
	private void setItemSnapBox(Map<String, Boolean> valueMap) {
		Stream.concat(
				this.normalItemSnapBox.getChildren().stream(),
				this.syasyokuItemSnapBox.getChildren().stream()
				)
		.filter(n -> n instanceof CheckBox)
		.forEach(checkBox -> {
			if (valueMap.containsKey(checkBox.getId())) {
				((CheckBox) checkBox).setSelected(valueMap.get(checkBox.getId()));
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Boolean> getItemSnapBox() {
		return (Map)Stream.concat(
				this.normalItemSnapBox.getChildren().stream(),
				this.syasyokuItemSnapBox.getChildren().stream()
				)
				.filter(n -> n instanceof CheckBox)
				.collect(Collectors.toMap(
						Node::getId,
						n -> ((CheckBox) n).isSelected()
						));
	}

	/**
	 * Searches the combo's loaded items for the first one with a matching id. A null or unknown id
	 * finds nothing, and null is then passed to select. Each item's getId must be non-null,
	 * because equals is called on it.
	 */
	private void setItemIdSnap(String value) {
		Item item = this.itemIdSnapComboBox.getItems().stream()
				.filter(i -> i.getId().equals(value))
				.findFirst()
				.orElse(null);
		this.itemIdSnapComboBox.getSelectionModel().select(item);
	}

	/**
	 * Returns null when nothing is selected, so the stored item id can be null after updateConfig.
	 */
	private String getItemIdSnap() {
		Item item = this.itemIdSnapComboBox.getSelectionModel().getSelectedItem();
		if (item == null) {
			return null;
		} else {
			return item.getId();
		}
	}

	/**
	 * Only IMPOSITION and PRODUCT select a toggle. Any other value, including null, leaves the
	 * group's current selection unchanged.
	 */
	private void setDisplaySampleTypeSnap(DisplaySampleType value) {
		if (DisplaySampleType.IMPOSITION.equals(value)) {
			this.displaySampleTypeImpositionSnapToggle.setSelected(true);
		} else if (DisplaySampleType.PRODUCT.equals(value)) {
			this.displaySampleTypeProductSnapToggle.setSelected(true);
		}
	}

	/**
	 * Checks the toggles in a fixed order and returns the first one selected, or null when the
	 * group has no selection.
	 */
	private DisplaySampleType getDisplaySampleTypeSnap() {
		if (this.displaySampleTypeImpositionSnapToggle.isSelected()) {
			return DisplaySampleType.IMPOSITION;
		}
		if (this.displaySampleTypeProductSnapToggle.isSelected()) {
			return DisplaySampleType.PRODUCT;
		}
		return null;
	}

	/**
	 * Maps each of the three PrintTypeSelection constants to its toggle. A null value selects none
	 * of them and leaves the current toggle unchanged.
	 */
	private void setPrintTypeSelectionSnap(PrintTypeSelection value) {
		if (PrintTypeSelection.ALL.equals(value)) {
			this.printTypeSelectionAllSnapToggle.setSelected(true);
		} else if (PrintTypeSelection.ONLY_SILVER_HALIDE.equals(value)) {
			this.printTypeSelectionOnlySilverHalideSnapToggle.setSelected(true);
		} else if (PrintTypeSelection.ONLY_PRINTER.equals(value)) {
			this.printTypeSelectionOnlyPrinterSnapToggle.setSelected(true);
		}
	}

	/**
	 * Checked in the order ALL, ONLY_SILVER_HALIDE, ONLY_PRINTER. Within one ToggleGroup at most
	 * one toggle is selected, so the order matters only when none is.
	 */
	private PrintTypeSelection getPrintTypeSelectionSnap() {
		if (this.printTypeSelectionAllSnapToggle.isSelected()) {
			return PrintTypeSelection.ALL;
		}
		if (this.printTypeSelectionOnlySilverHalideSnapToggle.isSelected()) {
			return PrintTypeSelection.ONLY_SILVER_HALIDE;
		}
		if (this.printTypeSelectionOnlyPrinterSnapToggle.isSelected()) {
			return PrintTypeSelection.ONLY_PRINTER;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void setSampleBackgroundColorSnapBox(Map<String, Boolean> valueMap) {
		this.sampleBackgroundColorSnapBox.getChildren().stream()
		.filter(n -> n instanceof CheckBox)
		.forEach(checkBox -> {
			if (valueMap.containsKey(checkBox.getId())) {
				((CheckBox) checkBox).setSelected(valueMap.get(checkBox.getId()));
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Boolean> getSampleBackgroundColorSnapBox() {
		return (Map)this.sampleBackgroundColorSnapBox.getChildren().stream()
			.filter(n -> n instanceof CheckBox)
			.collect(Collectors.toMap(
					Node::getId,
					n -> ((CheckBox) n).isSelected()
					));
	}

	@SuppressWarnings("unchecked")
	private void setSampleItemSnapBox(Map<String, Boolean> valueMap) {
		this.sampleItemSnapBox.getChildren().stream()
		.filter(n -> n instanceof CheckBox)
		.forEach(checkBox -> {
			if (valueMap.containsKey(checkBox.getId())) {
				((CheckBox) checkBox).setSelected(valueMap.get(checkBox.getId()));
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Boolean> getSampleItemSnapBox() {
		return (Map)this.sampleItemSnapBox.getChildren().stream()
		.filter(n -> n instanceof CheckBox)
		.collect(Collectors.toMap(
				Node::getId,
				n -> ((CheckBox) n).isSelected()
				));
	}

	/**
	 * Paging is a two-way toggle. Loading false selects the False button explicitly, rather than
	 * clearing the True one.
	 */
	private void setPagingBySubEventSnap(boolean value) {
		if (value) {
			this.isPagingBySubEventSnapToggleTrue.setSelected(true);
		} else {
			this.isPagingBySubEventSnapToggleFalse.setSelected(true);
		}
	}

	private boolean isPagingBySubEventSnap() {
		return this.isPagingBySubEventSnapToggleTrue.isSelected();
	}

	/**
	 * The group section keeps its own monitor-judge toggles, separate from the snap ones, so the
	 * two sections can differ.
	 */
	private void setAssembleMonitorJudgeGroup(boolean value) {
		if (value) {
			this.isAssembleMonitorJudgeGroupToggleTrue.setSelected(true);
		} else {
			this.isAssembleMonitorJudgeGroupToggleFalse.setSelected(true);
		}
	}

	private boolean isAssembleMonitorJudgeGroup() {
		return this.isAssembleMonitorJudgeGroupToggleTrue.isSelected();
	}

	/**
	 * Exists only for the group section; the snap section has no syasyoku assemble setting.
	 */
	private void setAssembleSyasyokuGroup(boolean value) {
		if (value) {
			this.isAssembleSyasyokuGroupToggleTrue.setSelected(true);
		} else {
			this.isAssembleSyasyokuGroupToggleFalse.setSelected(true);
		}
	}

	private boolean isAssembleSyasyokuGroup() {
		return this.isAssembleSyasyokuGroupToggleTrue.isSelected();
	}

	/**
	 * Group-only trimming setting, stored through setIsAssembleTrimming in updateConfig.
	 */
	private void setAssembleTrimmingGroup(boolean value) {
		if (value) {
			this.isAssembleTrimmingGroupToggleTrue.setSelected(true);
		} else {
			this.isAssembleTrimmingGroupToggleFalse.setSelected(true);
		}
	}

	private boolean isAssembleTrimmingGroup() {
		return this.isAssembleTrimmingGroupToggleTrue.isSelected();
	}

	@SuppressWarnings("unchecked")
	private void setItemGroupBox(Map<String, Boolean> valueMap) {
		this.itemGroupBox.getChildren().stream()
		.filter(n -> n instanceof CheckBox)
		.forEach(checkBox -> {
			if (valueMap.containsKey(checkBox.getId())) {
				((CheckBox) checkBox).setSelected(valueMap.get(checkBox.getId()));
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Boolean> getItemGroupBox() {
		return (Map)this.itemGroupBox.getChildren().stream()
		.filter(n -> n instanceof CheckBox)
		.collect(Collectors.toMap(
				Node::getId,
				n -> ((CheckBox) n).isSelected()
				));
	}

	/**
	 * Looks up the item in itemIdGroupComboBox's own list. That list was built from the same
	 * service call as itemGroupBox, so any id offered by the check boxes can be found here as
	 * well.
	 */
	private void setItemIdGroup(String value) {
		Item item = this.itemIdGroupComboBox.getItems().stream()
				.filter(i -> i.getId().equals(value))
				.findFirst()
				.orElse(null);
		this.itemIdGroupComboBox.getSelectionModel().select(item);
	}

	/**
	 * Returns null when no item is selected, which becomes the group item id.
	 */
	private String getItemIdGroup() {
		Item item = this.itemIdGroupComboBox.getSelectionModel().getSelectedItem();
		if (item == null) {
			return null;
		} else {
			return item.getId();
		}
	}

	/**
	 * Selects one of three frame toggles. A value matching none of the three constants leaves the
	 * group's selection unchanged.
	 */
	private void setAbsenteeFrameGroup(AbsenteeFrame value) {
		if (AbsenteeFrame.ELLIPSE.equals(value)) {
			this.absenteeFrameEllipseGroupToggle.setSelected(true);
		} else if (AbsenteeFrame.SQUARE.equals(value)) {
			this.absenteeFrameSquareGroupToggle.setSelected(true);
		} else if (AbsenteeFrame.ROUND_CORNER.equals(value)) {
			this.absenteeFrameRoundCornerGroupToggle.setSelected(true);
		}
	}

	/**
	 * Returns the first selected frame toggle in the order ELLIPSE, SQUARE, ROUND_CORNER, or null
	 * when none is selected.
	 */
	private AbsenteeFrame getAbsenteeFrameGroup() {
		if (this.absenteeFrameEllipseGroupToggle.isSelected()) {
			return AbsenteeFrame.ELLIPSE;
		}
		if (this.absenteeFrameSquareGroupToggle.isSelected()) {
			return AbsenteeFrame.SQUARE;
		}
		if (this.absenteeFrameRoundCornerGroupToggle.isSelected()) {
			return AbsenteeFrame.ROUND_CORNER;
		}
		return null;
	}

	/**
	 * Only RIGHT_TO_LEFT and LEFT_TO_RIGHT are handled. Any other value, including null, leaves
	 * the current selection unchanged.
	 */
	private void setAbsenteePositionGroup(AbsenteePosition value) {
		if (AbsenteePosition.RIGHT_TO_LEFT.equals(value)) {
			this.absenteePositionRightToLeftGroupToggle.setSelected(true);
		} else if (AbsenteePosition.LEFT_TO_RIGHT.equals(value)) {
			this.absenteePositionLeftToRightGroupToggle.setSelected(true);
		}
	}

	/**
	 * Returns null only when neither position toggle is selected.
	 */
	private AbsenteePosition getAbsenteePositionGroup() {
		if (this.absenteePositionRightToLeftGroupToggle.isSelected()) {
			return AbsenteePosition.RIGHT_TO_LEFT;
		}
		if (this.absenteePositionLeftToRightGroupToggle.isSelected()) {
			return AbsenteePosition.LEFT_TO_RIGHT;
		}
		return null;
	}

	/**
	 * Group counterpart of setDisplaySampleTypeSnap, bound to its own toggle group.
	 */
	private void setDisplaySampleTypeGroup(DisplaySampleType value) {
		if (DisplaySampleType.IMPOSITION.equals(value)) {
			this.displaySampleTypeImpositionGroupToggle.setSelected(true);
		} else if (DisplaySampleType.PRODUCT.equals(value)) {
			this.displaySampleTypeProductGroupToggle.setSelected(true);
		}
	}

	private DisplaySampleType getDisplaySampleTypeGroup() {
		if (this.displaySampleTypeImpositionGroupToggle.isSelected()) {
			return DisplaySampleType.IMPOSITION;
		}
		if (this.displaySampleTypeProductGroupToggle.isSelected()) {
			return DisplaySampleType.PRODUCT;
		}
		return null;
	}

	/**
	 * Group counterpart of setPrintTypeSelectionSnap. It touches only the group toggles, so snap
	 * and group print types are independent.
	 */
	private void setPrintTypeSelectionGroup(PrintTypeSelection value) {
		if (PrintTypeSelection.ALL.equals(value)) {
			this.printTypeSelectionAllGroupToggle.setSelected(true);
		} else if (PrintTypeSelection.ONLY_SILVER_HALIDE.equals(value)) {
			this.printTypeSelectionOnlySilverHalideGroupToggle.setSelected(true);
		} else if (PrintTypeSelection.ONLY_PRINTER.equals(value)) {
			this.printTypeSelectionOnlyPrinterGroupToggle.setSelected(true);
		}
	}

	private PrintTypeSelection getPrintTypeSelectionGroup() {
		if (this.printTypeSelectionAllGroupToggle.isSelected()) {
			return PrintTypeSelection.ALL;
		}
		if (this.printTypeSelectionOnlySilverHalideGroupToggle.isSelected()) {
			return PrintTypeSelection.ONLY_SILVER_HALIDE;
		}
		if (this.printTypeSelectionOnlyPrinterGroupToggle.isSelected()) {
			return PrintTypeSelection.ONLY_PRINTER;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void setSampleBackgroundColorGroupBox(Map<String, Boolean> valueMap) {
		this.sampleBackgroundColorGroupBox.getChildren().stream()
		.filter(n -> n instanceof CheckBox)
		.forEach(checkBox -> {
			if (valueMap.containsKey(checkBox.getId())) {
				((CheckBox) checkBox).setSelected(valueMap.get(checkBox.getId()));
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Boolean> getSampleBackgroundColorGroupBox() {
		return (Map)this.sampleBackgroundColorGroupBox.getChildren().stream()
				.filter(n -> n instanceof CheckBox)
				.collect(Collectors.toMap(
						Node::getId,
						n -> ((CheckBox) n).isSelected()
						));
	}

	@SuppressWarnings("unchecked")
	private void setSampleItemGroupBox(Map<String, Boolean> valueMap) {
		this.sampleItemGroupBox.getChildren().stream()
		.filter(n -> n instanceof CheckBox)
		.forEach(checkBox -> {
			if (valueMap.containsKey(checkBox.getId())) {
				((CheckBox) checkBox).setSelected(valueMap.get(checkBox.getId()));
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Boolean> getSampleItemGroupBox() {
		return (Map)this.sampleItemGroupBox.getChildren().stream()
		.filter(n -> n instanceof CheckBox)
		.collect(Collectors.toMap(
				Node::getId,
				n -> ((CheckBox) n).isSelected()
				));
	}

	/**
	 * Selects True or False explicitly, so a loaded value always leaves exactly one paging toggle
	 * selected.
	 */
	private void setPagingBySubEventGroup(boolean value) {
		if (value) {
			this.isPagingBySubEventGroupToggleTrue.setSelected(true);
		} else {
			this.isPagingBySubEventGroupToggleFalse.setSelected(true);
		}
	}

	private boolean isPagingBySubEventGroup() {
		return this.isPagingBySubEventGroupToggleTrue.isSelected();
	}

	@Override
	public void show() {
		this.groupingBox.getChildren().clear();
		if (photoType.isSnap()) {
			this.groupingBox.getChildren().add(this.snapConfigsPane);
		} else if (photoType.isGroup()) {
			this.groupingBox.getChildren().add(this.groupConfigsPane);
		}
		super.show();
	}

	/**
	 * Must be called before show; it does not change the display by itself.
	 */
	public void setPhotoType(PhotoType photoType) {
		this.photoType = photoType;
	}

}
