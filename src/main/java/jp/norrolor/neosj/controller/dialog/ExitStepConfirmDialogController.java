/*
 * Asks a three-way yes / no / cancel question about leaving a step and records the answer in three
 * flags. Each button handler sets exactly one flag true and the others false, then closes the
 * window through the shared close helper. If the window is closed without a button, all three
 * flags stay false.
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

public class ExitStepConfirmDialogController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;

    @FXML
    private Label messageLabel;

    @FXML
    private Button okButton;

    @FXML
    private Button noButton;

    @FXML
    private Button cancelButton;

    /**
     * At most one of these is true; all false means no button was pressed.
     */
    private boolean isOk;
    private boolean isNo;
    private boolean isCancel;

    private String message;

    public ExitStepConfirmDialogController(String message) {
        this.message = message;
        isOk = false;
        isNo = false;
        isCancel = false;
    }

    /**
     * Only the message is applied; the pane title is left as the FXML defines it.
     */
    public void initialize(URL location, ResourceBundle resources) {

        this.messageLabel.setText(this.message);

    }

    @FXML
    private void okButtonOnAction(ActionEvent event) {
        // All three flags are written, not just one, so a handler always leaves exactly one flag
        // true.
        this.isOk = true;
        this.isNo = false;
        this.isCancel = false;

        close(this.okButton);
    }

    @FXML
    private void noButtonOnAction(ActionEvent event) {
        this.isOk = false;
        this.isNo = true;
        this.isCancel = false;

        close(this.noButton);
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {
        this.isOk = false;
        this.isNo = false;
        this.isCancel = true;

        close(this.cancelButton);
    }

    /**
     * Any of the three buttons can be passed, since they all sit in the same window; the window is
     * cast to Stage.
     */
    private void close(Button buttnn) {
        Stage stage = (Stage) buttnn.getScene().getWindow();
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }

    @Override
    public void cancel() {
        // Routes a programmatic cancel through the Cancel handler, so isCancel() becomes true; the
        // null event is never read.
        cancelButtonOnAction(null);
    }

    /**
     * Yesが選択されたか否か
     * @return ダイアログでYesが選択されたか否か
     */
    public boolean isOk() {
        return this.isOk;
    }

    /**
     * Noが選択されたか否か
     * @return ダイアログでNoが選択されたか否か
     */
    public boolean isNo() {
        return this.isNo;
    }

    /**
     * Cancelが選択されたか否か
     * @return ダイアログでCancelが選択されたか否か
     */
    public boolean isCancel() {
        return this.isCancel;
    }

}
