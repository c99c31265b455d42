/*
 * Asks a yes or no question in an undecorated, application-modal window backed by
 * ConfirmDialogController, with the title used for both the window and the controller. Button
 * captions can be changed before confirm, which blocks until the dialog closes and then returns
 * the controller's OK state.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jp.norrolor.neosj.controller.dialog.ConfirmDialogController;

/**
 * 確認ダイアログ
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialogController> {


    /**
     * コンストラクタ
     * @param title
     * @param message
     */
    public ConfirmDialog(String title, String message) {
        super(new ConfirmDialogController(title, message), title);
    }


    /**
     * OKボタンの文字列を設定する
     * @param text
     */
    public void setOkButtonText(String text) {
        this.controller.setOkButtonText(text);
    }


    /**
     * Cancelボタンの文字列を設定する
     * @param text
     */
    public void setCancelButtonText(String text) {
        this.controller.setCancelButtonText(text);
    }


    /**
     * OKが押されたかチェック
     * @return OKが押されたか
     */
    public boolean confirm() {
        Stage stage = this.createStage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        // showAndWait blocks the caller until the stage hides, so isOk is read only after the user
        // has answered or the dialog was closed.
        stage.showAndWait();
        return this.controller.isOk();
    }
}
