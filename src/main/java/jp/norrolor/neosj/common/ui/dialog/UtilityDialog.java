/*
 * Shows a modal dialog on an undecorated stage, where a TitledPane in the loaded FXML acts as the
 * title bar. The constructor finds that pane by its style class and copies a non-empty title into
 * it. show then adds dragging by the title bar, keeps the pane's text in step with later
 * stage-title changes and adds resize handling before blocking in showAndWait.
 */
package jp.norrolor.neosj.common.ui.dialog;

import com.google.common.base.Strings;

import javafx.beans.InvalidationListener;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jp.norrolor.neosj.common.util.ResizeUtil;
import jp.norrolor.neosj.controller.dialog.BaseDialogController;

/**
 * ユーティリティダイアログ
 * @param <T> コントローラ
 */
public class UtilityDialog<T extends BaseDialogController> extends BaseDialog<T> {

    private TitledPane titledPane;
    private double xOffset = 0d;
    private double yOffset = 0d;
    private boolean canMove = false;

    /**
     * コンストラクタ
     * @param controller
     */
    public UtilityDialog(T controller) {
        this(controller, "");
    }

    /**
     * コンストラクタ
     * @param controller
     * @param title
     */
    public UtilityDialog(T controller, String title) {
        super(controller, title);
        // Relies on the FXML containing a TitledPane with the modal-dialog style class; lookup
        // returns the first match in the scene graph.
        this.titledPane = (TitledPane) this.scene.lookup(".modal-dialog");

        // A null or empty title keeps whatever text the FXML gave the pane.
        if (!Strings.isNullOrEmpty(this.title)) {
            this.titledPane.setText(this.title);
        }
    }

    /**
     * ダイアログを表示する
     * @return Stage javafx.stage.Stage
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
        // This is the same stage the constructor already gave the controller, because createStage
        // returns the stored stage.
        this.controller.setStage(stage);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);

        this.addDragEvent(stage);
        this.addTitleChangeEvent(stage);

        ResizeUtil.addResizeListener(stage);

        stage.showAndWait();
        return stage;
    }

    /**
     * pane ドラッグによる移動イベントを追加
     * @param stage
     */
    private void addDragEvent(Stage stage) {
        this.titledPane.setOnMousePressed(event -> {
            // Takes the skin's second child as the title-bar StackPane, whose height marks the
            // strip that can be dragged.
            StackPane titleBar = (StackPane) this.titledPane.getChildrenUnmodifiable().get(1);
            double height = titleBar.getHeight();
            // Only presses within the title bar's height from the top of the scene start a drag;
            // lower presses clear canMove, so dragging inside the content leaves the window in
            // place.
            if (event.getSceneY() <= height) {
                this.canMove = true;
                // Stores the stage position minus the pointer position: a stage at 200 with a
                // press at screen 250 gives -50, so dragging to 400 places the stage at 350 and
                // the grab point stays under the pointer.
                this.xOffset = stage.getX() - event.getScreenX();
                this.yOffset = stage.getY() - event.getScreenY();
            } else {
                this.canMove = false;
            }
        });

        this.titledPane.setOnMouseDragged(event -> {
            if (this.canMove) {
                stage.setX(event.getScreenX() + this.xOffset);
                stage.setY(event.getScreenY() + this.yOffset);
            }
        });
    }

    /**
     * タイトル変更された時のイベントを追加
     * タイトルが変更された場合、TitledPane の text値も変更する
     * @param stage
     */
    private void addTitleChangeEvent(Stage stage) {
        // The listener also fires when a controller or caller sets the stage title after showing,
        // which keeps the custom title bar in step with the stage title.
        stage.titleProperty().addListener((InvalidationListener) observable -> titledPane.setText(stage.getTitle()));
    }
}
