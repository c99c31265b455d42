/*
 * Shows a titled message with a single close button. The title and message are kept from the
 * constructor and copied into the injected controls by initialize. It is not Cancelable, so it has
 * no cancel route other than the close button or the window itself.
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

/**
 * メッセージ表示ダイアログのコントローラー
 *
 */
public class MessageDialogController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    @FXML
    private Label messageLabel;

    @FXML
    private Button closeButton;

    private String title;
    private String message;

    /**
     * The text is only stored here because the labels are not injected until the FXML is loaded.
     */
    public MessageDialogController(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void initialize(URL location, ResourceBundle resources) {

        titledPane.setText(this.title);
        messageLabel.setText(this.message);

    }

    /**
     * ダイアログを閉じるボタンのテキストを設定する
     * @param text 設定するテキスト
     */
    public void setCloseButtonText(String text) {
        // closeButton is null until the FXML is loaded, so call this only after loading.
        closeButton.setText(text);
    }

    /**
     * ダイアログを閉じるボタンを押した際の処理
     * @param event イベント
     */
    @FXML
    public void closeButtonOnAction(ActionEvent event) {
        // Public, unlike the other dialogs' handlers, so code outside the FXML can also close the
        // dialog this way.
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }

}
