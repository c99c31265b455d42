/*
 * Runs the first step of a multi-step order screen, where the user picks the order's category and
 * enters its name. On initialize it records the order's current category and wires the toggle
 * group so each selection restyles the panes. It then removes the panes of categories missing from
 * the item-info tag list and preloads the order's category and name into the controls. On Next it
 * writes name, category and an AUTO sample-number mode into the shared order, validates, and
 * clears the middle-category map if the category changed. Only then does it hand control to the
 * parent step logic. Back returns to the top screen.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.info.item.Tag;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.order.ShomeiCategory;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.common.util.ValidationUtils;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

public class ShomeiOrderStartController extends StepController {

  @FXML
  private HBox shomeiOrderCategoryBox;
  @FXML
  private ToggleGroup shomeiOrderCategoryToggleGroup;
  @FXML
  private ToggleButton shomeiOrderCategorySsShomeiToggle;
  @FXML
  private ToggleButton shomeiOrderCategoryFShomeiToggle;
  @FXML
  private ToggleButton shomeiOrderCategorySchoolSealToggle;
  @FXML
  private Pane shomeiOrderCategorySsShomeiTogglePane;
  @FXML
  private Pane shomeiOrderCategoryFShomeiTogglePane;
  @FXML
  private Pane shomeiOrderCategorySchoolSealTogglePane;
  @FXML
  private TextField orderNameTextField;
  @FXML
  private Button backButton;
  @FXML
  private Button startOrderButton;

  /**
   * Category the order had before this screen edited it; transitionToNext compares against it to
   * decide whether to clear the middle-category map. Null when the order arrived without a
   * category, in which case the map is never cleared here.
   */
  private ShomeiCategory tempShomeiCategory;
  private ItemInfoService itemInfoService;
  /**
   * Links each toggle to the pane around it so the selection listener can restyle the pane; every
   * toggle in the group must be registered, otherwise get returns null in the listener.
   */
  private Map<ToggleButton, Pane> toggleButtonMap = new HashMap<>();

  public ShomeiOrderStartController(Order order) {
    super(order);
    itemInfoService = new ItemInfoService();
  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    super.initialize(location, resources);
    // 変更前の証明写真オーダーカテゴリを退避
    tempShomeiCategory = order.getShomeiCategory();
    // Wired before initDisplay so that preselecting the saved category fires the listener and the
    // matching pane starts in its selected style.
    initToggleGroups();
    initDisplay();
  }

  /**
   * 各種値の設定や画面の初期表示
   */
  private void initDisplay() {
    // The inherited save button is hidden on this step.
    saveButton.setVisible(false);
    showToggleButton();
    setShomeiCategory(order.getShomeiCategory());
    setOrderName(order.getName());
  }

  private void initToggleGroups() {
    ToggleUtils.addListenerRejectNonSelected(shomeiOrderCategoryToggleGroup);

    toggleButtonMap.put(shomeiOrderCategorySsShomeiToggle, shomeiOrderCategorySsShomeiTogglePane);
    toggleButtonMap.put(shomeiOrderCategoryFShomeiToggle, shomeiOrderCategoryFShomeiTogglePane);
    toggleButtonMap.put(shomeiOrderCategorySchoolSealToggle,
        shomeiOrderCategorySchoolSealTogglePane);

    // On every selection change, each pane's style classes are cleared and replaced with either
    // the selected or the plain class, so only the pane of the selected toggle looks selected.
    // Clearing also drops any other style class the pane had.
    shomeiOrderCategoryToggleGroup.selectedToggleProperty()
        .addListener((observable, oldValue, newValue) -> {
          for (Toggle button : shomeiOrderCategoryToggleGroup.getToggles()) {
            Pane pane = toggleButtonMap.get(button);
            pane.getStyleClass().clear();
            if (button.isSelected()) {
              pane.getStyleClass().add("img-toggle-button-pane-selected");
            } else {
              pane.getStyleClass().add("img-toggle-button-pane");
            }
          }
        });
  }

  /**
   * 画面タイトルを返す
   *
   * @return タイトル
   */
  @Override
  protected String getScreenTitle() {
    return "証明写真オーダー";
  }

  /**
   * 戻るボタンを押下した際の処理
   */
  @Override
  public void transitionToBack() {
    transitionToTop();
  }

  /**
   * 進むボタンを押下した際の処理
   */
  @Override
  public void transitionToNext() {
    // The order is written before validation, so its fields change even when validation fails and
    // the screen stays open.
    saveToOrder();
    if (validate()) {
      // オーダーカテゴリが変更されたときはマップを初期化
      if (tempShomeiCategory != null && !tempShomeiCategory
          .equals(order.getShomeiCategory())) {
        order.clearMiddleCategoryListMap();
      }
      super.transitionToNext();
    }
  }

  private void saveToOrder() {
    order.setName(getOrderName());
    order.setShomeiCategory(getShomeiCategory());
    // Sample-number mode is set to AUTO on every Next press, whatever it was before.
    order.setSampleNoMode(SampleNoMode.AUTO);
  }

  /**
   * Checks run in order (name required, name not prohibited, category chosen); the first failure
   * shows one error dialog and returns false, so later checks are skipped.
   */
  private boolean validate() {
    Optional<String> validateResult = ValidationUtils
        .validateRequired(getOrderName(), "オーダー名");
    if (validateResult.isPresent()) {
      validateResult.ifPresent(message -> showErrorDialog(message));
      return false;
    }
    validateResult = ValidationUtils
        .validateProhibited(getOrderName());
    if (validateResult.isPresent()) {
      validateResult.ifPresent(message -> showErrorDialog(message));
      return false;
    }
    if (getShomeiCategory() == null) {
      showErrorDialog("種類を選択してください。");
      return false;
    }

    return true;
  }

  private void setOrderName(String value) {
    orderNameTextField.setText(value);
  }

  private String getOrderName() {
    return orderNameTextField.getText();
  }

  private void showToggleButton() {
    // Each tag's value1 is matched against the three category codes; tags matching none are
    // ignored and repeats only set a flag again.
    List<Tag> categoryTagList = itemInfoService.getShomeiCategoryTagList();
    boolean hasSs = false;
    boolean hasFs = false;
    boolean hasSchool = false;
    for (Tag tag : categoryTagList) {
      String code = tag.getValue1();
      if (ShomeiCategory.SS_SHOMEI.getCode().equals(code)) {
        hasSs = true;
      } else if (ShomeiCategory.F_SHOMEI.getCode().equals(code)) {
        hasFs = true;
      } else if (ShomeiCategory.SCHOOL_SEAL.getCode().equals(code)) {
        hasSchool = true;
      }
    }
    // A category absent from the tag list has its pane removed from the box, so the user cannot
    // pick it.
    if (!hasSs) {
      shomeiOrderCategoryBox.getChildren().remove(shomeiOrderCategorySsShomeiTogglePane);
    }
    if (!hasFs) {
      shomeiOrderCategoryBox.getChildren().remove(shomeiOrderCategoryFShomeiTogglePane);
    }
    if (!hasSchool) {
      shomeiOrderCategoryBox.getChildren().remove(shomeiOrderCategorySchoolSealTogglePane);
    }
  }

  /**
   * Null or any other value selects nothing, leaving the toggles as they were.
   */
  private void setShomeiCategory(ShomeiCategory value) {
    if (ShomeiCategory.SS_SHOMEI.equals(value)) {
      shomeiOrderCategorySsShomeiToggle.setSelected(true);
    } else if (ShomeiCategory.F_SHOMEI.equals(value)) {
      shomeiOrderCategoryFShomeiToggle.setSelected(true);
    } else if (ShomeiCategory.SCHOOL_SEAL.equals(value)) {
      shomeiOrderCategorySchoolSealToggle.setSelected(true);
    }
  }

  /**
   * Read in the fixed order SS, F, school seal; null means nothing is selected, which validate
   * reports as an error.
   */
  private ShomeiCategory getShomeiCategory() {
    if (shomeiOrderCategorySsShomeiToggle.isSelected()) {
      return ShomeiCategory.SS_SHOMEI;
    } else if (shomeiOrderCategoryFShomeiToggle.isSelected()) {
      return ShomeiCategory.F_SHOMEI;
    } else if (shomeiOrderCategorySchoolSealToggle.isSelected()) {
      return ShomeiCategory.SCHOOL_SEAL;
    }
    return null;
  }

}
