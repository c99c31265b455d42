/*
 * Asks for the name of a sub-event or group to add or rename within an Order, plus a photo type
 * when one must be chosen. A null SubEvent means adding; otherwise the existing name is prefilled
 * and the edit button replaces the add button. Both add and edit run validate before closing.
 * Afterwards the caller reads getResultType, getName and getPhotoType.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.dialog.Cancelable;
import jp.norrolor.neosj.common.util.ToggleUtils;

public class SubEventNameInputDialogController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;
    @FXML
    private VBox photoTypeVBox;
    @FXML
    private ToggleGroup photoTypeToggleGroup;
    @FXML
    private ToggleButton photoTypeSnapToggleButton, photoTypeGroupToggleButton;
    @FXML
    private Button addButton, editButton, cancelButton;
    @FXML
    private Label nameLabel;
    @FXML
    private TextField nameTextField;

    /**
     * Reset to CANCEL in initialize, so closing the window any way other than add or edit reports
     * CANCEL.
     */
    private ResultType resultType;
    protected Order order;
    private SubEvent subEvent;
    private PhotoType photoType;

    /**
     * Applied with matches(), so the surrounding .* let one forbidden character anywhere in a
     * single-line name match, for example "a/b" or "x:y".
     */
    private static final Pattern PROHIBITED_CHAR_PATTERN = Pattern.compile(".*[\\n\\\\/:*?<>|].*");

    public SubEventNameInputDialogController(Order order, SubEvent subEvent) {
        this(order, subEvent, null);
    }

    public SubEventNameInputDialogController(Order order, SubEvent subEvent, PhotoType photoType) {
        this.order = order;
        this.subEvent = subEvent;
        this.photoType = photoType;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // An order with more than one photo type labels the dialog as a sub-event; an order with
        // one type labels it as a group.
        if (1 < order.getPhotoTypeList().size()) {
            setTitle("サブイベントの設定");
            setNameLabelText("サブイベント名");
        } else {
            setTitle("グループの設定");
            setNameLabelText("グループ名");
        }
        ToggleUtils.addListenerRejectNonSelected(photoTypeToggleGroup);
        // GROUP preselects the group toggle; null or any other type falls back to snap.
        if (photoType != null && photoType == PhotoType.GROUP) {
            photoTypeToggleGroup.selectToggle(photoTypeGroupToggleButton);
        } else {
            photoTypeToggleGroup.selectToggle(photoTypeSnapToggleButton);
        }
        // The chooser is shown only when adding, no type was passed, and the order has several
        // types; in every other case getPhotoType ignores the toggles.
        photoTypeVBox.setVisible(isPhotoTypeSelect());
        addButton.setVisible(isAdd());
        editButton.setVisible(!isAdd());
        nameTextField.setText(getDefaultName());
        resultType = ResultType.CANCEL;

        // テキストフィールドへフォーカス
        Platform.runLater(() -> nameTextField.requestFocus());
    }

    protected boolean isAdd() {
        return subEvent == null;
    }

    protected String getDefaultName() {
        return isAdd() ? "" : subEvent.getName();
    }

    private boolean isPhotoTypeSelect() {
        return isAdd() && photoType == null && 1 < order.getPhotoTypeList().size();
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {
        resultType = ResultType.CANCEL;

        Stage stage = (Stage) cancelButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void addButtonOnAction(ActionEvent event) {
        if (validate()) {
            resultType = ResultType.ADD;

            Stage stage = (Stage) addButton.getScene().getWindow();
            stage.close();
        }
    }

    @FXML
    private void editButtonOnAction(ActionEvent event) {
        if (validate()) {
            resultType = ResultType.EDIT;

            Stage stage = (Stage) addButton.getScene().getWindow();
            stage.close();
        }
    }

    protected boolean validate() {
        String message = null;
        String name = nameTextField.getText();
        // Checks stop at the first failure, in this order: forbidden characters, blank, duplicate,
        // then length.
        if (PROHIBITED_CHAR_PATTERN.matcher(name).matches()) {
            message = "次の文字は使用できません。"
                    + "\n" + "\\ / : * ? < > |";
            showErrorDialog(message);
            return false;
        }
        if (name.strip().isEmpty()) {
            message = "サブイベント名を入力してください。";
            showErrorDialog(message);
            return false;
        }
        if (!validateDuplicate(name)) {
            message = name + "は、登録済みです";
            showErrorDialog(message);
            return false;
        }
        // Length counts Java chars, so 48 passes and 49 is rejected.
        if (48 < name.length()) {
            message = "サブイベント名は４８文字以内にしてください。";
            showErrorDialog(message);
            return false;
        }
        return true;
    }

    protected boolean validateDuplicate(String name) {
        if (subEvent == null) { // 追加
            // When adding, subEvent is null, so the name passes if the order has no sub-event with
            // it, or if getSubEvent returns null for it.
            return !order.existsSubEvent(name) || order.getSubEvent(name) == subEvent;
        } else { // 編集

            // When editing inside a named middle category, duplicates are checked only for names
            // already used in that category; any other name is accepted without consulting the
            // order.
            if (subEvent.getMiddleCategory().getName() != null) {
                List<String> mdSubEventName = new ArrayList<>();
                for (SubEvent s : subEvent.getMiddleCategory().getSubEventList()) {
                    mdSubEventName.add(s.getName());
                }
                if (mdSubEventName.contains(name)) {
                    // The name passes if the order has no sub-event with it, or if the one found
                    // is this same object, so keeping the current name is allowed.
                    return !order.existsSubEvent(name) || order.getSubEvent(name) == subEvent;
                } else {
                    return true;
                }
            } else {
                return !order.existsSubEvent(name) || order.getSubEvent(name) == subEvent;
            }

        }
    }

    protected void setTitle(String value) {
        titledPane.setText(value);
    }

    protected void setNameLabelText(String value) {
        nameLabel.setText(value);
    }

    public String getName() {
        return nameTextField.getText();
    }

    public PhotoType getPhotoType() {
        if (isPhotoTypeSelect()) {
            if (photoTypeSnapToggleButton.isSelected()) {
                return PhotoType.SNAP;
            } else {
                return PhotoType.GROUP;
            }
        } else {
            // Without a chooser the first listed photo type is returned, so the order's list must
            // not be empty.
            return order.getPhotoTypeList().get(0);
        }
    }

    public enum ResultType {
        ADD,
        EDIT,
        CANCEL;
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }

    @Override
    public void cancel() {
        // Routed through the cancel handler so resultType becomes CANCEL and the window closes;
        // the event is never read.
        cancelButtonOnAction(null);
    }

    public ResultType getResultType() {
        return resultType;
    }
    
}
