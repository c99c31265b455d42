/*
 * Shows a titled yes/no confirmation with a message and records which button closed it. The
 * constructor keeps the title and message, initialize copies them into the injected controls, and
 * each button handler sets isOk before closing the window. The caller reads isOk() once the window
 * has closed.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.ui.dialog.Cancelable;

/**
 * はい・いいえボタン付き確認ダイアログのコントローラー
 *
 */
public class ConfirmDialogController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;

    @FXML
    private Label messageLabel;

    @FXML
    private Button okButton;

    @FXML
    private Button cancelButton;

    /**
     * Starts false, so closing the window by any route other than the OK button reads as a
     * refusal.
     */
    private boolean isOk;

    private String title;
    private String message;

    public ConfirmDialogController(String title, String message) {
        this.title = title;
        this.message = message;
        isOk = false;
    }

    public void initialize(URL location, ResourceBundle resources) {

        titledPane.setText(this.title);
        messageLabel.setText(this.message);

    }

    /**
     * OKボタンのテキストを設定する
     * @param text OKボタンに設定するテキスト
     */
    public void setOkButtonText(String text) {
        // okButton exists only after the FXML has been loaded, so call this after loading and
        // before the dialog is shown.
        okButton.setText(text);
    }

    /**
     * キャンセルボタンのテキストを設定する
     * @param text キャンセルボタンに設定するテキスト
     */
    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }

    @FXML
    private void okButtonOnAction(ActionEvent event) {
        // The flag is set before closing so that it is already final when the caller resumes after
        // the window closes.
        isOk = true;

        Stage stage = (Stage) okButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {
        isOk = false;

        Stage stage = (Stage) cancelButton.getScene().getWindow();
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }

    @Override
    public void cancel() {
        // Passing null is fine because the handler never reads its event argument.
        cancelButtonOnAction(null);
    }

    /**
     * OKボタンが押されたか否かを判定する
     * @return OKボタンが押された場合はtrue
     */
    public boolean isOk() {
        return isOk;
    }
}
