/*
 * Collects how a preset should be saved: either overwriting one of the names passed to the
 * constructor, or saving under a new typed name. The toggle group decides which input is visible,
 * and the save handler validates only that input before closing the window. After the window
 * closes, the caller reads isCanceled and isOverWrite, then either the selected item and index or
 * the typed text.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.ui.dialog.Cancelable;
import jp.norrolor.neosj.common.util.ToggleUtils;

public class PresetSaveDialogController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;
    @FXML
    private ToggleButton saveTypeOverWriteToggle, saveTypeSaveAsToggle;
    @FXML
    private ToggleGroup saveTypeToggleGroup;
    @FXML
    private Label label;
    @FXML
    private TextField saveTextField;
    @FXML
    private ComboBox<String> saveAsComboBox;
    @FXML
    private Button cancelButton, saveButton;

    // キャンセルされたかをあらわすフラグ
    private boolean isCanceled = false;
    /**
     * Names offered for overwriting; they must be set through the constructor before FXML calls
     * initialize, which copies them into the combo box.
     */
    private List<String> presetChoiceList;

    public PresetSaveDialogController(List<String> presetChoiceList) {
        this.presetChoiceList = presetChoiceList;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        initToggles();

        saveAsComboBox.getItems().addAll(presetChoiceList);
        // Starts with nothing selected, so overwriting needs an explicit pick; an untouched box
        // reports index -1.
        saveAsComboBox.getSelectionModel().clearSelection();
    }

    private void initToggles() {
        // The listener only swaps the label and which input is visible; the hidden input keeps
        // whatever it held.
        saveTypeToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == saveTypeOverWriteToggle) {
                label.setText("上書きするプリセットを選択");
                saveTextField.visibleProperty().set(false);
                saveAsComboBox.visibleProperty().set(true);
            } else {
                label.setText("プリセット名を入力");
                saveTextField.visibleProperty().set(true);
                saveAsComboBox.visibleProperty().set(false);
            }
        });
        // 一度選択を解除してから選択し直し、リスナーを確実に呼び出す
        saveTypeToggleGroup.selectToggle(null);
        // Both the null selection and this one reach the else branch, so the dialog always opens
        // in save-as mode with the name field showing.
        saveTypeToggleGroup.selectToggle(saveTypeSaveAsToggle);
        ToggleUtils.addListenerRejectNonSelected(saveTypeToggleGroup);
    }

    @FXML
    public void cancelButtonOnClick(MouseEvent event) {
        Stage stage = (Stage) cancelButton.getScene().getWindow();
        isCanceled = true;
        stage.close();
    }

    @FXML
    public void saveButtonOnClick(MouseEvent event) {
        if (isOverWrite()) {
            if (getPresetSelectedIndex() < 0) {
                showErrorDialog("上書きするプリセットを選択してください");
                return;
            }
        } else {
            // Whitespace-only names count as empty, so "   " is rejected.
            if (getPresetSaveText().isBlank()) {
                showErrorDialog("プリセット名を入力してください");
                return;
            }
        }
        // isCanceled stays false on this path, which is how a caller tells a successful save from
        // a cancel.
        Stage stage = (Stage) saveButton.getScene().getWindow();
        stage.close();
    }

    public String getPresetSaveText() {
        return saveTextField.getText();
    }

    public int getPresetSelectedIndex() {
        return saveAsComboBox.getSelectionModel().getSelectedIndex();
    }

    public String getPresetSelectedItem() {
        return saveAsComboBox.getSelectionModel().getSelectedItem();
    }

    public boolean isOverWrite() {
        return saveTypeToggleGroup.getSelectedToggle() == saveTypeOverWriteToggle;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }

    @Override
    public void cancel() {
        // The handler never reads its event, so passing null is enough to cancel the same way the
        // button does.
        cancelButtonOnClick(null);
    }
}
