/*
 * Asks for a preset name when saving, starting with a suggested name. Change accepts any non-blank
 * text and closes; Cancel sets isCanceled and closes. After the window closes, the caller reads
 * isCanceled() first and then getInputtedName().
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.ui.dialog.Cancelable;

/**
 * プリセット保存時にプリセット名を入力する画面
 *
 *
 */
public class PresetNameChangeDialogController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;

    @FXML
    private TextField nameTextField;

    private String baseName;

    /**
     * Reset in initialize, so every load of the dialog starts as not canceled.
     */
    private boolean isCanceled;

    public PresetNameChangeDialogController(String baseName) {

        this.baseName = baseName;
    }

    public void initialize(URL location, ResourceBundle resources) {

        this.isCanceled = false;
        this.nameTextField.setText(this.baseName);

    }

    /**
     * キャンセルボタンがクリックされた時の処理
     *
     * @param event Event
     */
    @FXML
    public void cancelButtonOnClick(MouseEvent event) {

        // Set before closing so the result is fixed when the caller resumes.
        this.isCanceled = true;

        // The text field is used to reach the window because the buttons are not injected here.
        Stage stage = (Stage) nameTextField.getScene().getWindow();
        stage.close();
    }

    /**
     * 変更ボタンがクリックされた時に呼ばれる
     *
     * @param event Event
     */
    @FXML
    public void changeButtonOnClick(MouseEvent event) {

        // isBlank rejects both an empty name and one made only of spaces; the dialog stays open
        // with an error.
        if (getInputtedName().isBlank()) {

            showErrorDialog("プリセット名を入力してください");

            return;
        }

        this.isCanceled = false;

        Stage stage = (Stage) nameTextField.getScene().getWindow();
        stage.close();
    }

    public boolean isCanceled() {

        return this.isCanceled;
    }

    /**
     * Read live from the field, so after a cancel it still returns whatever was typed; check
     * isCanceled() first.
     */
    public String getInputtedName() {

        return this.nameTextField.getText();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }

    @Override
    public void cancel() {
        // Passing null works because cancelButtonOnClick never reads its event.
        cancelButtonOnClick(null);
    }
}
