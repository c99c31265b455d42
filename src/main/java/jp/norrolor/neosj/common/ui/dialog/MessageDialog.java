/*
 * Shows a single message in an undecorated, application-modal window, with the title shared by the
 * window and the controller. The owner is the main application stage unless one is passed in, and
 * the close-button caption can be set before show.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import jp.norrolor.neosj.controller.dialog.MessageDialogController;

/**
 * メッセージダイアログ
 */
public class MessageDialog extends BaseDialog<MessageDialogController> {

    /**
     * Constructor
     * @param title
     * @param message
     */
    public MessageDialog(String title, String message) {
        super(new MessageDialogController(title, message), title);
    }

    /**
     * Constructor
     * @param title
     * @param message
     * @param owner
     */
    public MessageDialog(String title, String message, Window owner) {
        super(new MessageDialogController(title, message), title, owner);
    }

    /**
     * ×ボタンの文字列を設定する
     * @param text
     */
    public void setCloseButtonText(String text) {
        this.controller.setCloseButtonText(text);
    }

    /**
     * Blocks until the dialog hides and returns nothing; like the other dialogs, an instance can
     * be shown only once because owner, modality and style must be set before the first showing.
     */
    public void show() {
        Stage stage = this.createStage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);
        stage.showAndWait();
    }
}
