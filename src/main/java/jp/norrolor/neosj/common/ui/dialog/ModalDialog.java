package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jp.norrolor.neosj.controller.dialog.BaseDialogController;

/**
 * モーダルダイアログ
 * @param <T> コントローラ
 */
public class ModalDialog<T extends BaseDialogController> extends BaseDialog<T> {

    private StageStyle stageStyle;

    /**
     * コンストラクタ
     * @param controller
     */
    public ModalDialog(T controller) {
        // An empty title leaves the stage title blank.
        this(controller, "");
    }

    /**
     * コンストラクタ
     * @param controller
     * @param title
     */
    public ModalDialog(T controller, String title) {
        // With no style given, the dialog has no window decorations.
        this(controller, title, StageStyle.UNDECORATED);
    }

    /**
     * コンストラクタ
     * @param controller
     * @param title
     * @param stageStyle
     */
    public ModalDialog(T controller, String title, StageStyle stageStyle) {
        super(controller, title);
        this.stageStyle = stageStyle;
    }


    /**
     * ダイアログを表示する
     * @return Stage
     */
    public Stage show() {
        Stage stage = this.createStage();
        return this.show(stage);
    }


    /**
     * ダイアログを表示する
     * @param width 幅
     * @param height 高さ
     * @return Stage javafx.stage.Stage
     */
    public Stage show(double width, double height) {
        Stage stage = this.createStage(width, height);
        return this.show(stage);
    }


    /**
     * ダイアログを表示する
     * @param stage
     * @return Stage javafx.stage.Stage
     */
    private Stage show(Stage stage) {
        // initModality and initStyle throw once the stage has been shown, so a second show on the
        // same dialog fails.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(this.stageStyle);
        stage.showAndWait();
        return stage;
    }

    /**
     * コントローラーを取得する（コントローラーを利用したデータの取得用）
     * @return T コントローラ
     */
    public T getController() {
        // Results are read from the controller after show returns, because show blocks until the
        // dialog closes.
        return this.controller;
    }
}
