/*
 * Works like ConfirmDialog, but its controller receives two separate message strings along with
 * the title. Button captions can be adjusted first, and confirm then shows the dialog in an
 * undecorated, application-modal window, waits for it to close and returns whether OK was chosen.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jp.norrolor.neosj.controller.dialog.PreConfirmDialogController;

/**
 * 確認ダイアログ（PreConfirmDialog）
 */
public class PreConfirmDialog extends BaseDialog<PreConfirmDialogController> {


    /**
     * コンストラクタ
     * @param title
     * @param message1
     * @param message2
     */
    public PreConfirmDialog(String title, String message1, String message2) {
        super(new PreConfirmDialogController(title, message1, message2), title);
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
        // Modality and style are set after createStage but before showAndWait, since JavaFX
        // rejects both once a stage has been shown.
        Stage stage = this.createStage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.showAndWait();
        return this.controller.isOk();
    }
}
