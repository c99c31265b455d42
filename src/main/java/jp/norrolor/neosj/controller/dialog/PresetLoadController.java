/*
 * Lets the user choose one preset name from a list to load. The list passed to the constructor
 * fills the combo box, with the first entry preselected. Load closes the window only when an entry
 * is selected, and Cancel closes it and sets isCanceled. The caller checks isCanceled() and then
 * getPresetSelectedIndex().
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.ui.dialog.Cancelable;

/**
 * 呼び出し保存プリセット画面
 *
 *
 */
public class PresetLoadController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;

    @FXML
    private ComboBox<String> presetComboBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button loadButton;

    private boolean isCanceled;

    /**
     * The order of this list sets the combo box items, so the returned index points into it.
     */
    private List<String> presetList;

    public PresetLoadController(List<String> presetList) {

        this.isCanceled = false;
        this.presetList = presetList;
    }

    public void initialize(URL location, ResourceBundle resources) {

        presetComboBox.getItems().addAll(this.presetList);
        // With an empty list there is no first item to select, so the selected index stays
        // negative and the load check below catches it.
        presetComboBox.getSelectionModel().select(0);

    }

    @FXML
    public void cancelButtonOnClick(MouseEvent event) {

        Stage stage = (Stage) cancelButton.getScene().getWindow();
        // The flag is set before close, so it is already true when the caller resumes.
        this.isCanceled = true;
        stage.close();

    }

    @FXML
    public void loadButtonOnClick(MouseEvent event) {

        // A negative index means nothing is selected; the error is shown and the dialog stays
        // open.
        if (getPresetSelectedIndex() < 0) {

            showErrorDialog("呼び出すプリセットを選択してください");

            return;
        }

        // isCanceled is left false, which tells the caller to use the selected index.
        Stage stage = (Stage) loadButton.getScene().getWindow();

        stage.close();
    }

    /**
     * ユーザーにより選択されたプリセットのインデックスを取得する。
     *
     * @return 選択されたプリセットのインデックス
     */
    public int getPresetSelectedIndex() {

        // Can still be read after the window has closed, which is how the caller gets the user's
        // choice.
        return presetComboBox.getSelectionModel().getSelectedIndex();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }

    @Override
    public void cancel() {
        // Passing null works because the click handler never reads the event.
        cancelButtonOnClick(null);
    }

    // Getter / Setter

    /**
     * キャンセルされたか否か
     * @return キャンセルした場合にTrue
     */
    public boolean isCanceled() {
        return isCanceled;
    }
}
