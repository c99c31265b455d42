/*
 * Provides the common base for the app's dialogs. The constructor creates one Stage, gives it to
 * the controller, loads the controller's FXML from the "dialog" location and wraps it in a Scene
 * with the app stylesheet. Subclasses then call createStage, which sets the title, scene and
 * owner, sizes the root node and adds the optional overlay, Escape-key and close-mark behaviour
 * according to the three public flags, so the flags must be set before that call. The Escape key
 * and the close mark both call cancel when the controller is Cancelable, and otherwise close the
 * stage.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.resource.ResourceRoot;
import jp.norrolor.neosj.controller.dialog.BaseDialogController;

/**
 * 基底のダイアログクラス
 * @param <T> コントローラ
 */
public class BaseDialog<T extends BaseDialogController> {

    /**
     * コントローラ
     */
    protected final T controller;

    /**
     * タイトル
     */
    protected final String title;

    /**
     * FXMLローダ
     */
    protected FXMLLoader fxmlLoader;

    /**
     * シーン
     */
    protected Scene scene;

    /**
     * 親ウインドウ
     */
    protected Window owner;

    /**
     * ESCキーで閉じるか（デフォルト：閉じる）
     */
    public boolean canCloseEscapeKey = true;

    /**
     * バツアイコンを表示するか（デフォルト：表示する）
     */
    public boolean isVisibleCloseIcon = true;

    /**
     * オーバーレイを表示するか（デフォルト：表示する）
     */
    public boolean isVisibleOverlay = true;

    /**
     * ウインドウのオフセット位置X（デフォルト：0）
     */
    private double x;

    /**
     * ウインドウのオフセット位置Y（デフォルト：0）
     */
    private double y;
    
    /**
     * javafx.stage.Stage
     */
    private Stage stage;

    /**
     * ダイアログのデフォルト幅
     */
    private static final double DEFAULT_WIDTH = 400d;

    /**
     * ダイアログのデフォルト高さ
     */
    private static final double DEFAULT_HEIGHT = 300d;


    /**
     * コンストラクタ
     * @param controller コントローラー
     * @param title タイトル
     */
    BaseDialog(T controller, String title) {
        // Uses the application's main stage as owner, so centering and the overlay lookup both
        // refer to that window.
        this(controller, title, NeosApp.stage);
    }

    /**
     * コンストラクタ
     * @param controller コントローラー
     * @param title タイトル
     * @param owner 親ウインドウ
     */
    BaseDialog(T controller, String title, Window owner) {
        this.controller = controller;
        this.title = title;
        this.owner = owner;
        this.stage = new Stage();
        // The stage is created once per dialog and shared with the controller before the FXML
        // loads; createStage later configures and returns this same object.
        this.controller.setStage(this.stage);

        // Loading happens in the constructor, so subclasses can look up nodes in the scene right
        // after calling super.
        Parent node = this.loadFXML();
        this.scene = new Scene(node);
        this.scene.getStylesheets().add(ResourceRoot.getAppCss().toString());        
    }

    /**
     * ダイアログをステージとして作成し返す
     * @return ステージ
     */
    Stage createStage() {
        // Defaults to a 400 by 300 preferred size for the root node.
        return createStage(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * ダイアログをステージとして作成し返す
     * @param width 幅
     * @param height 高さ
     * @return ステージ
     */
    Stage createStage(double width, double height) {
        this.stage.setTitle(this.title);
        this.stage.setScene(this.scene);
        // JavaFX accepts an owner only before a stage is first shown, so each dialog instance
        // supports one createStage and show cycle.
        this.stage.initOwner(this.owner);

        // Width and height become the root's preferred size, and the window's minimum size is
        // copied from the root's minimums so it cannot shrink below them.
        this.controller.getRootNode().setPrefSize(width, height);
        this.stage.setMinWidth(this.controller.getRootNode().getMinWidth());
        this.stage.setMinHeight(this.controller.getRootNode().getMinHeight());
        // Centers the dialog over the owner once real layout bounds are known, which happens only
        // after layout rather than here.
        this.controller.getRootNode().layoutBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> observable, Bounds oldValue, Bounds newValue) {
                // Ignores null or zero-sized bounds from before the first layout, because
                // centering on a zero size would put the dialog's corner at the owner's center.
                if (null != newValue && 0d < newValue.getWidth() && 0d < newValue.getHeight()) {
                    final double centerXPosition = owner.getX() + (owner.getWidth() / 2d);
                    final double centerYPosition = owner.getY() + (owner.getHeight() / 2d);
                    // For example, an owner at x 100 and 800 wide has its center at 500; a
                    // 400-wide dialog goes to 500 - 200 = 300, plus the offset from setLayout.
                    stage.setX(centerXPosition - (newValue.getWidth() / 2d) + x);
                    stage.setY(centerYPosition - (newValue.getHeight() / 2d) + y);
                    // The listener removes itself after the first successful placement, so later
                    // resizes do not snap the window back to the center.
                    controller.getRootNode().layoutBoundsProperty().removeListener(this);
                }
            }
        });

        // Each helper reads its public flag at this point, so changing a flag after createStage
        // has no effect.
        this.showOverlayIfExistsInOwner(this.stage);
        this.addEscapeKeyEvent(this.stage);
        this.addCloseIcon(this.stage);
        // The controller's own key handling is registered last, after the Escape handler.
        this.controller.addKeyHandler(this.scene);

        return this.stage;
    }

    /**
     * コンテキスト（ownerのstage）にオーバーレイが存在する場合表示する
     * 
     * @param stage
     */
    private void showOverlayIfExistsInOwner(Stage stage) {
        // When the flag is off, the owner's scene is never inspected.
        if (!this.isVisibleOverlay) {
            return;
        }

        // The owner's scene root must be a Pane for this cast; lookup returns the first node
        // carrying the modal-overlay style class.
        Pane rootPane = (Pane) this.owner.getScene().getRoot();
        Node overlayPane = rootPane.lookup(".modal-overlay");

        if (null == overlayPane) {
            return;
        }

        // The overlay is tied to the dialog's lifecycle: it becomes visible while the dialog is
        // showing and is hidden again when the dialog hides.
        stage.setOnShowing(event -> overlayPane.setVisible(true));
        stage.setOnHiding(event -> overlayPane.setVisible(false));
    }

    /**
     * ESCキー押下時のイベントを追加
     * @param stage
     */
    private void addEscapeKeyEvent(Stage stage) {
        if (!this.canCloseEscapeKey) {
            return;
        }

        // Reacts on key release rather than key press.
        this.scene.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                // A Cancelable controller decides for itself how to cancel, so closing is left to
                // it.
                if (this.controller instanceof Cancelable) {
                    ((Cancelable) this.controller).cancel();
                } else {
                    stage.close();
                }
            }
        });
    }

    /**
     * バツアイコンをタイトルバーに追加する
     * @param stage
     */
    protected void addCloseIcon(Stage stage) {
        if (!this.isVisibleCloseIcon) {
            return;
        }

        Pane rootPane = (Pane) this.scene.getRoot();
        // The close mark is added only to AnchorPane roots, because it is positioned with anchor
        // constraints; other layouts get no mark.
        if (!(rootPane instanceof AnchorPane)) {
            return;
        }

        Label closeIcon = new Label("\u00D7"); // unicode の×記号
        closeIcon.getStyleClass().add("modal-dialog-close-mark");
        closeIcon.setOnMouseClicked(this.setOnCloseIconMouseClicked(stage));
        // A top anchor of -5 raises the mark slightly above the pane's top edge, and it sits 10
        // from the right edge.
        AnchorPane.setTopAnchor(closeIcon, -5d);
        AnchorPane.setRightAnchor(closeIcon, 10d);
        rootPane.getChildren().add(closeIcon);
    }

    /**
     * バツアイコンのクリック時のイベントを実装
     * @param stage
     * @return
     */
    protected EventHandler<? super MouseEvent> setOnCloseIconMouseClicked(Stage stage) {
        // Uses the same rule as the Escape key: a Cancelable controller gets cancel, and any other
        // controller gets stage.close.
        if (this.controller instanceof Cancelable) {
            return event -> {
                ((Cancelable) this.controller).cancel();
            };
        }
        return event -> {
            stage.close();
        };
    }

    /**
     * @return FXMLローダーによるロード済みのノードを返す
     */
    private Parent loadFXML() {
        return NeosApp.loadFXML(this.controller, "dialog");
    }

    /**
     * ダイアログの拡張用
     * ダイアログのレイアウト位置を指定
     * ダイアログはあくまで中央に配置し、offset分座標を動かす
     * 
     * @param x
     * @param y
     */
    public void setLayout(double x, double y) {
        // Offsets are added to the centered position in the layout-bounds listener, so they must
        // be set before the dialog's first layout to take effect.
        this.x = x;
        this.y = y;
    }
}
