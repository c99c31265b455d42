/*
 * Base for screen, dialog and part controllers. It derives the FXML file name from the
 * controller's class name and holds the stage the controller is shown in. It also offers helpers
 * that switch scenes through NeosApp, open error and alert dialogs, and pass URLs to
 * WebViewObject. Subclasses may override initialize and getFxml when the defaults do not fit.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.http.WebViewObject;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.common.ui.dialog.UtilityDialog;
import jp.norrolor.neosj.controller.dialog.SubEventAlertListController;

/**
 * 画面・ダイアログ・パーツのコントローラーの基底クラス
 */
public abstract class AbstractController implements Initializable {

    /** コントローラーに対応するFXMLファイル名の接尾辞 */
    private static final String CONTROLLER_SUFFIX = "Controller";

    /** FXMLファイルの拡張子 */
    private static final String FXML_EXTENSION = ".fxml";

    /** 表示先のステージ */
    protected Stage stage;

    /**
     * 表示先のステージを設定します。
     *
     * @param stage ステージ
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * 対応するFXMLファイル名を返します。<br>
     * デフォルトはクラス名から末尾の「Controller」を除いたもの + 「.fxml」です。
     *
     * @return FXMLファイル名
     */
    public String getFxml() {
        // Uses the simple name, so the package is ignored. Example: TopController gives Top.fxml,
        // and a class not ending in Controller, such as MainView, gives MainView.fxml.
        String name = getClass().getSimpleName();
        if (name.endsWith(CONTROLLER_SUFFIX)) {
            name = name.substring(0, name.length() - CONTROLLER_SUFFIX.length());
        }
        return name + FXML_EXTENSION;
    }

    /* (非 Javadoc)
     * 初期化処理（デフォルトは何もしない）
     * @see javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // do nothing
    }

    /**
     * 指定した画面に遷移します。
     *
     * @param controller 遷移先画面のコントローラー
     */
    protected void transitionTo(AbstractController controller) {
        NeosApp.setScene(controller);
    }

    /**
     * TOP画面に遷移します。
     */
    protected void transitionToTop() {
        // A new TopController is created on every call.
        transitionTo(new TopController());
    }

    /**
     * エラーダイアログを表示します。
     *
     * @param message メッセージ
     */
    protected void showErrorDialog(String message) {
        // The owner is decided at call time through getDialogOwner.
        MessageDialog dialog = new MessageDialog("エラー", message, getDialogOwner());
        dialog.show();
    }

    /**
     * 警告メッセージの一覧をダイアログで表示します。
     *
     * @param messageList メッセージのリスト
     */
    protected void showAlertDialog(List<String> messageList) {
        SubEventAlertListController controller = new SubEventAlertListController(messageList);
        UtilityDialog<SubEventAlertListController> dialog = new UtilityDialog<>(controller, "警告");
        dialog.show();
    }

    /**
     * 指定したURLを既定のブラウザで開きます。
     *
     * @param url URL
     */
    protected void openBrowserBy(String url) {
        new WebViewObject().transitionUri(url);
    }

    /**
     * ダイアログの親ウインドウを返します。<br>
     * 表示中のステージがあればそのステージ、なければルートステージです。
     *
     * @return 親ウインドウ
     */
    private Window getDialogOwner() {
        // stage is null until setStage is called; in that case, or when the stage is not showing,
        // NeosApp.stage owns the dialog instead.
        if (stage != null && stage.isShowing()) {
            return stage;
        }
        return NeosApp.stage;
    }
}
