/*
 * First step of a group photo order: the user enters the order name and picks normal or complete
 * data through two image-style toggles. Values are copied into the order and then checked before
 * moving on, while back returns to the top screen. The category held when the screen opened is
 * kept so that changing it on the way forward clears the order's middle category map.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderCategory;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.common.util.ValidationUtils;

public class GroupPhotoOrderStartController extends StepController {

    @FXML
    private ToggleGroup groupPhotoOrderCategoryToggleGroup;
    @FXML
    private ToggleButton groupPhotoOrderCategoryNormalToggle;
    @FXML
    private ToggleButton groupPhotoOrderCategoryCompleteToggle;
    @FXML
    private Pane groupPhotoOrderCategoryNormalTogglePane;
    @FXML
    private Pane groupPhotoOrderCategoryCompleteTogglePane;
    @FXML
    private TextField orderNameTextField;
    /**
     * Category the order had at initialize, compared in transitionToNext; when it is null no
     * clearing happens.
     */
    private OrderCategory tempOrderCategory;

    /**
     * Maps each category toggle to its surrounding pane so the selection listener can restyle
     * panes by button.
     */
    private Map<ToggleButton, Pane> toggleButtonMap;

    public GroupPhotoOrderStartController(Order order) {
        super(order);
        toggleButtonMap = new HashMap<>();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        this.tempOrderCategory = order.getOrderCategory();

        initToggleGroups();
        initDisplay();
    }

    private void initDisplay() {
        saveButton.setVisible(false);

        setOrderName(order.getName());
        // With a null or other category neither toggle is selected, so getOrderCategory returns
        // null until the user chooses one.
        setOrderCategory(order.getOrderCategory());
    }

    private void initToggleGroups() {
        // トグルグループの選択状態に応じてペインのスタイルを切り替える
        ToggleUtils.addListenerRejectNonSelected(groupPhotoOrderCategoryToggleGroup);
        toggleButtonMap.put(groupPhotoOrderCategoryNormalToggle, groupPhotoOrderCategoryNormalTogglePane);
        toggleButtonMap.put(groupPhotoOrderCategoryCompleteToggle, groupPhotoOrderCategoryCompleteTogglePane);
        groupPhotoOrderCategoryToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // Every pane's style classes are cleared and reset on each change; choosing complete
            // gives its pane the selected class and the normal pane the plain one.
            for (Toggle button : groupPhotoOrderCategoryToggleGroup.getToggles()) {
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

    @Override
    protected String getScreenTitle() {
        return "単体集合";
    }

    @Override
    public void transitionToBack() {
        transitionToTop();
    }

    @Override
    public void transitionToNext() {
        // Name and category are written before validation, so they stay in the order even when
        // validation fails and the step does not advance.
        saveToOrder();
        if (validate()) {
            // 入稿種別を変更した場合は中カテゴリの設定を一度破棄
            if (tempOrderCategory != null && !tempOrderCategory.equals(order.getOrderCategory()))
                order.clearMiddleCategoryListMap();

            super.transitionToNext();
        }
    }

    private void saveToOrder() {
        order.setName(getOrderName());
        order.setOrderCategory(getOrderCategory());
        // サンプル番号モードは自動で固定
        order.setSampleNoMode(SampleNoMode.AUTO);
    }

    /**
     * Checks stop at the first failure with one error dialog: name required, then prohibited
     * content in the name, then a chosen category.
     */
    private boolean validate() {
        Optional<String> validateResult = ValidationUtils.validateRequired(getOrderName(), "オーダー名");
        if (validateResult.isPresent()) {
            validateResult.ifPresent(s -> showErrorDialog(s));
            return false;
        }
        validateResult = ValidationUtils.validateProhibited(getOrderName());
        if (validateResult.isPresent()) {
            validateResult.ifPresent(s -> showErrorDialog(s));
            return false;
        }
        if (getOrderCategory() == null) {
            showErrorDialog("入稿の種類を選択してください。");
            return false;
        }
        return true;
    }

    private void setOrderName(String value) {
        this.orderNameTextField.setText(value);
    }

    private String getOrderName() {
        return this.orderNameTextField.getText();
    }

    private void setOrderCategory(OrderCategory value) {
        if (OrderCategory.NORMAL_DATA.equals(value)) {
            groupPhotoOrderCategoryNormalToggle.setSelected(true);
        } else if (OrderCategory.COMPLETE_DATA.equals(value)) {
            groupPhotoOrderCategoryCompleteToggle.setSelected(true);
        }
    }

    private OrderCategory getOrderCategory() {
        if (groupPhotoOrderCategoryNormalToggle.isSelected()) {
            return OrderCategory.NORMAL_DATA;
        } else if (groupPhotoOrderCategoryCompleteToggle.isSelected()) {
            return OrderCategory.COMPLETE_DATA;
        }
        return null;
    }

}
