/*
 * Lets the user choose where application data is stored: the default local store directory, or a
 * folder typed in or picked with a directory chooser. On confirmation the chosen folder is
 * validated, optionally emptied once the user agrees, and written into AppDataInfo before the
 * window is hidden. Callers check isCancel afterwards to learn whether the dialog was cancelled
 * rather than applied.
 */
package jp.norrolor.neosj.controller.dialog;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.path.UserRootPath;
import jp.norrolor.neosj.common.ui.dialog.Cancelable;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveDirSettingController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;
    @FXML
    private TextField saveDirTextField;
    @FXML
    private Button browseButton;
    @FXML
    private CheckBox defaultSaveDirCheckBox, existingDataUseCheckBox;
    @FXML
    private Button cancelButton;

    /**
     * Set only by the cancel path; the settings path hides the window and leaves it false.
     */
    private boolean isCancel = false;

    private static final Logger logger = LoggerFactory.getLogger(SaveDirSettingController.class);

    /**
     * Focus is requested through runLater so it happens after initialization, once the field is
     * part of a displayed scene.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // テキストフィールドへフォーカス
        Platform.runLater(() -> saveDirTextField.requestFocus());
    }

    @FXML
    private void browseButtonOnAction(ActionEvent event) {
        DirectoryChooser dirChooser = new DirectoryChooser();
        dirChooser.setTitle("保存先選択");

        Scene scene = ((Node) event.getSource()).getScene();
        Stage stage = (Stage) scene.getWindow();

        File file = dirChooser.showDialog(stage);
        // A null result means the chooser was dismissed, so the current text is kept.
        if (file != null) {
            saveDirTextField.setText(file.getPath());
        }
    }

    @FXML
    private void defaultSaveDirCheckBoxOnAction(ActionEvent event) {
        if (!defaultSaveDirCheckBox.isSelected()) {
            saveDirTextField.setDisable(false);
            browseButton.setDisable(false);
        } else {
            // The text is cleared, so if the box is unticked again the field starts empty, and the
            // settings handler rejects it until it is filled.
            saveDirTextField.setText("");
            saveDirTextField.setDisable(true);
            browseButton.setDisable(true);

        }
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {
        Stage stage = (Stage) cancelButton.getScene().getWindow();
        stage.close();
        isCancel = true;
    }

    public boolean isCancel() {
        return isCancel;
    }

    @FXML
    private void settingsButtonOnAction(ActionEvent event) {
        // After the branches below, either contentText is non-null and the method returns, or file
        // holds the target folder.
        File file = null;
        String contentText = null;
        // 保存先のフォルダをチェック
        if (defaultSaveDirCheckBox.isSelected()) {
            // The default folder skips checkDir, so it is used without the existence or permission
            // checks.
            file = UserRootPath.getLocalStoreDir().toFile();
        } else if (saveDirTextField.getText().isBlank()) {
            contentText = "保存先を指定してください";
        } else {
            file = new File((saveDirTextField.getText()));
            contentText = checkDir(file);
        }
        // エラーがある場合、エラーメッセージを表示
        if (contentText != null) {
            showErrorDialog(contentText);
            return;
        }
        // 既存のデータを使用するチェックボックスがOFFの時に、保存先が空ではない場合
        if (!existingDataUseCheckBox.isSelected() && 0 < file.listFiles().length) {
            ConfirmDialog dialog = new ConfirmDialog("警告", "指定された保存先は空ではありません。フォルダ内のファイルは削除されますが、よろしいですか？");
            if (!dialog.confirm()) {
                return;
            }
            // Entries are removed one at a time at the top level, so the folder itself remains and
            // is then stored as the data directory.
            logger.info(String.format("指定された保存先内のファイルを削除します。(%s)", file));
            // フォルダ内のファイルを削除(既存のデータを使用するがOFFの場合に限り)
            for (File f : file.listFiles()) {
                // SharedObjectsディレクトリは除外
                if (!"#SharedObjects".equals(f.getName())) {
                    FileUtils.deleteRecursive(f);
                }
            }
        }
        // 保存先フォルダを書き込み
        AppDataInfo appDataInfo = AppDataInfo.load();
        // The path is stored in its string form, so a relative path typed into the field is saved
        // as relative.
        appDataInfo.setAppDataDir(file.toString());
        appDataInfo.saveToFile();
        // ダイアログを終了
        Scene scene = ((Node) event.getSource()).getScene();
        Window window = scene.getWindow();
        window.hide();
    }

    // 指定されたフォルダが使用可能かチェックする。
    private String checkDir(File file) {
        // Checks run in order and the first failure wins; for example, a folder that is readable
        // but not writable returns the write-permission message. A null result means the folder is
        // usable.
        String contentText = null; // エラーテキスト(ダイアログに表示する)
        if (!file.exists()) {
            contentText = "指定した場所がみつかりません";
        } else if (!file.isDirectory()) {
            contentText = "指定した場所はフォルダではありません";
        } else if (!file.canRead()) {
            contentText = "指定した場所の読み込み権限がありません";
        } else if (!file.canWrite()) {
            contentText = "指定した場所の書き込み権限がありません";
        }
        return contentText;
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }

    @Override
    public void cancel() {
        // Cancelable.cancel goes through the button handler, so isCancel is set; that handler
        // never reads its event.
        cancelButtonOnAction(null);
    }
}
