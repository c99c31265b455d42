/*
 * Displays the message list given at construction in a list view. Its only action closes the
 * window, and nothing is returned to the caller.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

public class SubEventErrorListController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;
    @FXML
    private Button cancelButton;
    @FXML
    private ListView<String> errorMessageListView;

    private List<String> errorMessageList;

    public SubEventErrorListController(List<String> errorMessageList) {
        this.errorMessageList = errorMessageList;
    }

    /**
     * The items are cleared before the constructor's list is added, so the view holds only those
     * messages, in their order. The runLater call delays the focus request until initialization
     * has finished.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        errorMessageListView.getItems().clear();
        errorMessageListView.getItems().addAll(errorMessageList);

        Platform.runLater(() -> errorMessageListView.requestFocus());
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {
        Stage stage = (Stage) cancelButton.getScene().getWindow();
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }
}
