/*
 * Binds the group-photo part of the settings screen to the GroupPhotoConfig held in a
 * BasicDefaultConfig. initialize builds the controls once: it registers listeners on the four
 * toggle groups and fills a check-box column and a combo box from the same list of valid
 * group-photo items. setConfig must run before loadConfig or updateConfig, because both reach the
 * group config through the stored reference. loadConfig copies saved values into the controls, and
 * updateConfig writes the current control state back into that same object, matching check boxes
 * to map entries by node id.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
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
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GroupPhotoConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

/**
 * グループ写真注文機能の設定画面のコントローラ
 */
public class GroupPhotoConfigController extends ConfigController {
    @FXML
    private ToggleGroup isAssembleMonitorJudgeGroupToggleGroup;
    @FXML
    private ToggleButton isAssembleMonitorJudgeGroupToggleTrue;
    @FXML
    private ToggleButton isAssembleMonitorJudgeGroupToggleFalse;

    @FXML
    private ToggleGroup isAssembleTrimmingGroupToggleGroup;
    @FXML
    private ToggleButton isAssembleTrimmingGroupToggleTrue;
    @FXML
    private ToggleButton isAssembleTrimmingGroupToggleFalse;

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
    private VBox itemGroupBox;
    @FXML
    private ComboBox<Item> itemIdGroupComboBox;

    @FXML
    private ScrollPane rootScrollPane;

    /**
     * Stays null until setConfig runs, so loadConfig and updateConfig depend on that call having
     * happened first.
     */
    private GroupPhotoConfig config;
    private ItemInfoService itemInfoService;

    /**
     * 設定をセットします。
     * @param basicDefaultConfig
     */
    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        // Only the reference is kept here; updateConfig later writes into whatever object this
        // getter returned.
        this.config = basicDefaultConfig.getGroupPhotoConfig();
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The service must exist before the init helpers below, since both of them query it.
        itemInfoService = new ItemInfoService();
        initToggleGroups();
        initSelectionNodes();
    }

    /**
     * ToggleGroup のリスナーを登録します。
     */
    private void initToggleGroups() {
        // Each of the four groups gets the same listener, so every group here is handled alike.
        ToggleUtils.addListenerRejectNonSelected(isAssembleMonitorJudgeGroupToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isAssembleTrimmingGroupToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(absenteeFrameGroupToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(absenteePositionGroupToggleGroup);
    }
    
    /**
     * UI部品を初期化します。
     */
    private void initSelectionNodes() {
        initItemGroupBox();
        initItemIdGroupComboBox();
    }

    private void initItemGroupBox() {
        // Queried separately from the combo box, so each control gets its own list from the same
        // call.
        var items = itemInfoService.getValidGroupPhotoServiceItemList(MenuType.GROUP_PHOTO);
        var checkBoxList = createItemCheckBoxList(items);
        // The check boxes are appended after any children the layout already declares; the get and
        // set helpers skip children that are not CheckBox.
        itemGroupBox.getChildren().addAll(checkBoxList);
    }

    private void initItemIdGroupComboBox() {
        var items = itemInfoService.getValidGroupPhotoServiceItemList(MenuType.GROUP_PHOTO);
        // The converter supplies the text shown for each Item, both in the list and for the chosen
        // value.
        itemIdGroupComboBox.setConverter(itemInfoService.getItemConverter());
        itemIdGroupComboBox.getItems().addAll(items);
    }

    /**
     * 設定をロードします。
     */
    @Override
    public void loadConfig() {
        var groupConfig = config.getGroupConfig();
        // Each setter selects one button in its group and leaves the group to clear the other
        // buttons.
        setAssembleMonitorJudgeGroup(groupConfig.getIsAssembleMonitorJudge());
        setAssembleTrimmingGroup(groupConfig.getIsAssembleTrimming());
        setItemGroupBox(groupConfig.getUseItemSelectedMap());
        setItemIdGroup(groupConfig.getItemId());
        setAbsenteeFrameGroup(groupConfig.getAbsenteeFrame());
        setAbsenteePositionGroup(groupConfig.getAbsenteePosition());
    }

    /**
     * 設定を更新します。
     */
    @Override
    public void updateConfig() {
        var groupConfig = config.getGroupConfig();
        groupConfig.setIsAssembleMonitorJudge(isAssembleMonitorJudgeGroup());
        groupConfig.setIsAssembleTrimming(isAssembleTrimmingGroup());
        groupConfig.setUseItemSelectedMap(getItemGroupBox());
        groupConfig.setItemId(getItemIdGroup());
        groupConfig.setAbsenteeFrame(getAbsenteeFrameGroup());
        groupConfig.setAbsenteePosition(getAbsenteePositionGroup());
    }

    @FXML
    private void selectAllItemGroupOnAction(ActionEvent event) {
        // Select-all and unselect-all act only on the item check-box column, using the inherited
        // helpers.
        selectAllCheckBox(itemGroupBox);
    }

    @FXML
    private void unselectAllItemGroupOnAction(ActionEvent event) {
        unselectAllCheckBox(itemGroupBox);
    }

    /**
     * true selects the True button and false selects the False button, so a loaded value always
     * leaves one button selected.
     */
    private void setAssembleMonitorJudgeGroup(boolean value) {
        if (value) {
            isAssembleMonitorJudgeGroupToggleTrue.setSelected(true);
        } else {
            isAssembleMonitorJudgeGroupToggleFalse.setSelected(true);
        }
    }
    /**
     * Only the True button is read, so a group with nothing selected reads as false.
     */
    private boolean isAssembleMonitorJudgeGroup() {
        return isAssembleMonitorJudgeGroupToggleTrue.isSelected();
    }

    private void setAssembleTrimmingGroup(boolean value) {
        if (value) {
            isAssembleTrimmingGroupToggleTrue.setSelected(true);
        } else {
            isAssembleTrimmingGroupToggleFalse.setSelected(true);
        }
    }
    private boolean isAssembleTrimmingGroup() {
        return isAssembleTrimmingGroupToggleTrue.isSelected();
    }

    /**
     * equals is called on the constant, so a null or unmatched value is tolerated and simply
     * leaves the current selection unchanged.
     */
    private void setAbsenteeFrameGroup(AbsenteeFrame value) {
        if (AbsenteeFrame.ELLIPSE.equals(value)) {
            absenteeFrameEllipseGroupToggle.setSelected(true);
        } else if (AbsenteeFrame.SQUARE.equals(value)) {
            absenteeFrameSquareGroupToggle.setSelected(true);
        } else if (AbsenteeFrame.ROUND_CORNER.equals(value)) {
            absenteeFrameRoundCornerGroupToggle.setSelected(true);
        }
    }
    /**
     * Returns null when no frame button is selected, and that null is what updateConfig stores.
     */
    private AbsenteeFrame getAbsenteeFrameGroup() {
        if (absenteeFrameEllipseGroupToggle.isSelected()) {
            return AbsenteeFrame.ELLIPSE;
        } else if (absenteeFrameSquareGroupToggle.isSelected()) {
            return AbsenteeFrame.SQUARE;
        } else if (absenteeFrameRoundCornerGroupToggle.isSelected()) {
            return AbsenteeFrame.ROUND_CORNER;
        }
        return null;
    }

    /**
     * As with the frame, a null value selects nothing and keeps whatever was selected before.
     */
    private void setAbsenteePositionGroup(AbsenteePosition value) {
        if (AbsenteePosition.RIGHT_TO_LEFT.equals(value)) {
            absenteePositionRightToLeftGroupToggle.setSelected(true);
        } else if (AbsenteePosition.LEFT_TO_RIGHT.equals(value)) {
            absenteePositionLeftToRightGroupToggle.setSelected(true);
        }
    }
    /**
     * Gives null when neither direction button is selected.
     */
    private AbsenteePosition getAbsenteePositionGroup() {
        if (absenteePositionRightToLeftGroupToggle.isSelected()) {
            return AbsenteePosition.RIGHT_TO_LEFT;
        } else if (absenteePositionLeftToRightGroupToggle.isSelected()) {
            return AbsenteePosition.LEFT_TO_RIGHT;
        }
        return null;
    }

    /**
     * Only check boxes whose id is a key in the map change; for example, the map {A=true} with
     * boxes A and B checks A and leaves B as it was.
     */
    private void setItemGroupBox(Map<String, Boolean> valueMap) {
        itemGroupBox.getChildren().stream()
                .filter(CheckBox.class::isInstance)
                .forEach(node -> {
                    var checkBox = (CheckBox) node;
                    if (valueMap.containsKey(checkBox.getId())) {
                        checkBox.setSelected(valueMap.get(checkBox.getId()));
                    }
                });
    }

    /**
     * Builds a fresh map from every check box's id to its checked state; Collectors.toMap throws
     * IllegalStateException if two boxes share an id.
     */
    private Map<String, Boolean> getItemGroupBox() {
        return itemGroupBox.getChildren().stream()
                .filter(CheckBox.class::isInstance)
                .collect(Collectors.toMap(Node::getId, node -> ((CheckBox) node).isSelected()));
    }

    /**
     * An id with no matching item, including null, yields null here, and selecting null clears the
     * combo box selection.
     */
    private void setItemIdGroup(String value) {
        var item = itemIdGroupComboBox.getItems().stream()
                        .filter(i -> i.getId().equals(value)).findFirst()
                        .orElse(null);
        itemIdGroupComboBox.getSelectionModel().select(item);
    }

    private String getItemIdGroup() {
        // Returns null when nothing is selected, so a cleared combo box saves a null item id.
        var item = itemIdGroupComboBox.getSelectionModel().getSelectedItem();
        if (item == null) {
            return null;
        }
        return item.getId();
    }
}
