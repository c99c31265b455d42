/*
 * Binds the digital-camera print settings screen to its DigicamePrintConfig: two true/false
 * settings shown as button pairs, a check box per item, and an item combo box. initialize builds
 * the check boxes and the combo entries from the service's item list, so loadConfig can then
 * select among them by item id. Two listeners keep the pair settings consistent: choosing no
 * enhancement forces the monitor check off, and choosing the monitor check forces enhancement on.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.DigicamePrintConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

public class DigicamePrintConfigController extends ConfigController {

    /** 加工許可のトグルボタン */
    @FXML 
    private ToggleButton isEnhanceAllowedToggleTrue,
                        isEnhanceAllowedToggleFalse;
    @FXML private ToggleGroup isEnhanceAllowedToggleGroup;
    /** 集計モニタ確認要のトグルボタン */
    @FXML 
    private ToggleButton isAssembleMonitorJudgeToggleTrue,
                        isAssembleMonitorJudgeToggleFalse;
    @FXML private ToggleGroup isAssembleMonitorJudgeToggleGroup;
    /** 商品毎のチェックボックス保持ボックス */
    @FXML private VBox itemBox;
    /** 商品選択セレクトボックス */
    @FXML private ComboBox<Item> itemIdComboBox;

    @FXML private ScrollPane rootScrollPane;

    /** コンフィグ */
    private DigicamePrintConfig config;

    /** 商品情報サービス */
    private ItemInfoService itemInfoService;

    @Override
    public void setConfig(BasicDefaultConfig config) {
        // Keeps only the digital-camera print section; loadConfig and updateConfig need it set
        // first.
        this.config = config.getDigicamePrintConfig();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The service is created before the item lists are built, since both init steps below
        // query it.
        itemInfoService = new ItemInfoService();

        initToggleGroups();
        initSelectionNodes();
    }

    /**
     * ラジオボタン・トグルボタンの動作を設定する。
     */
    private void initToggleGroups() {
        ToggleUtils.addListenerRejectNonSelected(isEnhanceAllowedToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isAssembleMonitorJudgeToggleGroup);

        // 加工不許可を選択したら集計モニタ確認不要も選択
        isEnhanceAllowedToggleGroup.selectedToggleProperty().addListener((obs, oldv, newv) -> {
            if (!isEnhanceAllowed()) {
                setAssembleMonitorJudge(false);
            }
        });
        // 集計モニタ確認要を選択したら加工許可も選択
        isAssembleMonitorJudgeToggleGroup.selectedToggleProperty().addListener((obs, oldv, newv) -> {
            if (isAssembleMonitorJudge()) {
                setEnhanceAllowed(true);
            }
        });
    }

    /**
     * 各種選択ノードを初期化・設定する。
     */
    private void initSelectionNodes() {
        // 商品毎のチェックボックス初期化
        initItemBox();
        // 商品選択セレクトボックス初期化
        initItemIdComboBox();
    }

    /**
     * 商品毎のチェックボックスを初期化する。
     */
    private void initItemBox() {
        // 商品情報リストから商品毎のチェックボックスリストを生成して追加する
        List<Item> itemList = itemInfoService.getValidDigicamePrintServiceItemList(MenuType.DIGICAME_PRINT);
        // The check boxes are added as direct children of itemBox, which the select-all helpers
        // and setItemBox/getItemBox rely on.
        List<CheckBox> checkBoxList = createItemCheckBoxList(itemList);
        itemBox.getChildren().addAll(checkBoxList);
    }

    /**
     * 商品選択セレクトボックスを初期化する。
     */
    private void initItemIdComboBox() {
        // 商品選択セレクトボックス初期化
        List<Item> itemList = itemInfoService.getValidDigicamePrintServiceItemList(MenuType.DIGICAME_PRINT);
        // The converter from the service decides the text shown for each Item in the combo box.
        itemIdComboBox.setConverter(itemInfoService.getItemConverter());
        itemIdComboBox.getItems().addAll(itemList);
    }


    @Override
    public void loadConfig() {
        // Order matters because of the listeners. For stored values enhance=false and
        // monitor=true, the first call forces monitor off; the second then turns monitor on and
        // forces enhance back on, so both end up true.
        setEnhanceAllowed(config.getIsEnhanceAllowed());
        setAssembleMonitorJudge(config.getIsAssembleMonitorJudge());
        setItemBox(config.getUseItemSelectedMap());
        setItemId(config.getItemId());
    }

    @Override
    public void updateConfig() {
        config.setIsEnhanceAllowed(isEnhanceAllowed());
        config.setIsAssembleMonitorJudge(isAssembleMonitorJudge());
        config.setUseItemSelectedMap(getItemBox());
        config.setItemId(getItemId());
    }


    /**
     * 商品の全選択・全解除ボタン押下時の処理。
     * 
     * @param e イベント
     */
    @FXML
    private void selectAllItemOnAction(ActionEvent e) {
        selectAllCheckBox(itemBox);
    }
    @FXML
    private void unselectAllItemOnAction(ActionEvent e) {
        unselectAllCheckBox(itemBox);
    }
    
    private void setEnhanceAllowed(boolean allow) {
        if (allow) {
            isEnhanceAllowedToggleTrue.setSelected(true);
        } else {
            isEnhanceAllowedToggleFalse.setSelected(true);
        }
    }
    private boolean isEnhanceAllowed() {
        return isEnhanceAllowedToggleTrue.isSelected();
    }

    private void setAssembleMonitorJudge(boolean judge) {
        if (judge) {
            isAssembleMonitorJudgeToggleTrue.setSelected(true);
        } else {
            isAssembleMonitorJudgeToggleFalse.setSelected(true);
        }
    }
    private boolean isAssembleMonitorJudge() {
        return isAssembleMonitorJudgeToggleTrue.isSelected();
    }

    private void setItemBox(Map<String, Boolean> itemBoxMap) {
        itemBox.getChildren().stream()
            .filter(n -> n instanceof CheckBox)
            .forEach(checkBox -> {
                // Only check boxes whose id is a key in the map are changed. Others keep the state
                // createItemCheckBoxList gave them; for example, a new item with display type 10
                // stays checked.
                if (itemBoxMap.containsKey(checkBox.getId())) {
                    ((CheckBox) checkBox).setSelected(itemBoxMap.get(checkBox.getId()));
                }
            });
    }
    private Map<String, Boolean> getItemBox() {
        // Collects every item check box into an id-to-selected map. Collectors.toMap throws
        // IllegalStateException if two boxes share an id.
        return itemBox.getChildren().stream()
            .filter(n -> n instanceof CheckBox)
            .collect(Collectors.toMap(n -> n.getId(), n -> ((CheckBox) n).isSelected()));
    }
    private void setItemId(String itemId) {
        // A null or unknown id matches no item, so null is selected and the combo box ends up with
        // no selection.
        Item item = itemIdComboBox.getItems().stream()
            .filter(f -> f.getId().equals(itemId))
            .findFirst()
            .orElse(null);
        itemIdComboBox.getSelectionModel().select(item);
    }
    private String getItemId() {
        Item item = itemIdComboBox.getSelectionModel().getSelectedItem();
        // An empty selection is stored as a null item id.
        if (item == null) {
            return null;
        }
        return item.getId();
    }
}
