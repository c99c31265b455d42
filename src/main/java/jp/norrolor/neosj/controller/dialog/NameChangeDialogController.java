/*
 * Lets the user rename an order. The text field starts with the current name; Change validates it,
 * writes it to the order and closes, while Cancel closes without changes. afterName holds the
 * original name until a valid change replaces it, so getAfterName() returns the old name after a
 * cancel.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.util.ValidationUtils;

public class NameChangeDialogController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    @FXML
    private TextField nameChangeTextField;

    @FXML
    private Button cancelButton;

    /**
     * Starts as the name before editing and changes only when a valid change is accepted.
     */
    private String afterName;

    private Order order;

    public NameChangeDialogController(Order order, String beforeName) {
        this.order = order;
        // Only stored here because the text field is injected later, when the FXML is loaded.
        this.afterName = beforeName;

    }

    public void initialize(URL location, ResourceBundle resources) {

        this.nameChangeTextField.setText(afterName);

        // Queued so the focus request runs after initialize returns, once the field is in a shown
        // scene.
        Platform.runLater(() -> nameChangeTextField.requestFocus());

    }

    public String getAfterName() {
        return this.afterName;
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {

        // The order is left untouched on this path, and afterName keeps the original name.
        Stage stage = (Stage) cancelButton.getScene().getWindow();

        // stageを非表示にする
        stage.close();

    }

    @FXML
    private void changeButtonOnAction(ActionEvent event) {

        if (validate()) {

            // afterName and the order are both updated only after validation passes; on failure
            // the dialog stays open with nothing changed.
            this.afterName = nameChangeTextField.getText();
            order.setName(afterName);

            // cancelButton is used just to reach this dialog's window; any control in it would do.
            Stage stage = (Stage) cancelButton.getScene().getWindow();
            stage.close();
        }
    }

    /**
     * 名前入力チェック
     * @return
     */
    private boolean validate() {

        // The required check runs first and returns early, so a blank name shows only the
        // required-field error and never reaches the prohibited-character check.
        Optional<String> validateResult = ValidationUtils.validateRequired(this.nameChangeTextField.getText(), "名称");
        if (validateResult.isPresent()) {
            validateResult.ifPresent(m -> showErrorDialog(m));
            return false;
        }
        // Each failing check shows one error dialog and returns false; only input that passes both
        // returns true.
        validateResult = ValidationUtils.validateProhibited(this.nameChangeTextField.getText());
        if (validateResult.isPresent()) {
            validateResult.ifPresent(m -> showErrorDialog(m));
            return false;
        }

        return true;
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }

}
