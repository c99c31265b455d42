/*
 * Collects a customer code and store password, and writes them to the login info file in the app
 * data directory. The login button stays disabled until both fields hold non-blank text. On login,
 * the file is created with empty values if it does not exist, or loaded if it does, then
 * overwritten with the typed values and saved. Cancel closes the window and sets isCancel, which
 * the caller checks to tell the two exits apart.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.LoginInfo;
import jp.norrolor.neosj.common.ui.dialog.Cancelable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ログイン画面のコントローラー
 *
 */
public class LoginController extends BaseDialogController implements Cancelable {

    private static Logger logger = LoggerFactory.getLogger(LoginController.class);

    @FXML
    private TitledPane titledPane;

    @FXML
    private TextField customerCodeTextField;

    @FXML
    private PasswordField storePasswordTextField;

    @FXML
    private Button cancelButton;

    @FXML
    private Button loginButton;

    /**
     * Stays false on a successful login, so the caller can tell a login from a cancel.
     */
    private boolean isCancel = false;

    public LoginController() {
    }

    public void initialize(URL location, ResourceBundle resources) {

        logger.info("ログイン画面初期化");
        // The focus request is queued with runLater so it runs after initialize returns, once the
        // field belongs to a shown scene.
        Platform.runLater(() -> customerCodeTextField.requestFocus());
    }

    /**
     * 入力項目のキーイベント
     *
     * @param event
     */
    @FXML
    private void loginFieldsOnKeyTyped(KeyEvent event) {

        /** 入力チェク */
        boolean disabled = customerCodeTextField.getText().isBlank() || storePasswordTextField.getText().isBlank();
        // Re-evaluated on every key typed. For example, code "A12" with a password of only spaces
        // gives true, so the button stays disabled.
        loginButton.setDisable(disabled);
    }

    /**
     * キャンセルボタンのクリックイベント
     *
     * @param event
     */
    @FXML
    private void cancelButtonOnAction(ActionEvent event) {

        logger.info("[START] : cancelButtonOnAction");

        Stage stage = (Stage) cancelButton.getScene().getWindow();

        // isCancel is set after close within the same handler, so it is true by the time this
        // handler returns.
        stage.close();

        isCancel = true;
    }


    public boolean isCancel() {
        return this.isCancel;
    }

    /**
     * ログインボタンのクリックイベント
     *
     * @param event
     */
    @FXML
    private void loginButtonOnAction(ActionEvent event) {

        logger.info("[START] : loginButtonOnAction");

        LoginInfo loginInfo;

        // The app data directory is both where the file's existence is checked and where a new
        // LoginInfo is told to save.
        Path loginInfoPath = Paths.get(AppDataInfo.load().getAppDataDir());

        /** ログイン情報ファイルが存在しない場合、新規作成 */
        if (!Files.exists(loginInfoPath.resolve("loginInfo.dat"))) {

            // A first run writes a file with empty shop code and password, and sets its save
            // directory, before the real values are applied below.
            loginInfo = new LoginInfo();

            loginInfo.setPpsShopCd("");
            loginInfo.setPassword("");

            loginInfo.setSaveDir(loginInfoPath.toFile());

            loginInfo.saveToFile();
        }
        /** ログイン情報ファイルが存在する場合、読み込み */
        else {

            loginInfo = LoginInfo.load();
        }

        // The typed values overwrite whatever was loaded or just created, and the second save
        // persists them.
        loginInfo.setPpsShopCd(customerCodeTextField.getText());
        loginInfo.setPassword(storePasswordTextField.getText());

        loginInfo.saveToFile();

        // Unlike the cancel path, this needs a real event, because the window is reached through
        // the event's source node.
        Scene scene = ((Node) event.getSource()).getScene();
        Window window = scene.getWindow();
        window.hide();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }

    @Override
    public void cancel() {
        // Passing null is fine here because cancelButtonOnAction never reads its event.
        cancelButtonOnAction(null);
    }
}
