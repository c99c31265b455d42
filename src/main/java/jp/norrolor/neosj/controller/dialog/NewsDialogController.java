/*
 * Shows news text in a read-only text area. If no text is given, initialize fetches it through the
 * news API; on an API error or an exception it shows an error dialog and returns before the text
 * area is filled or focused. Closing, by button or through cancel(), just closes the window.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.api.neosInfo.ApiGetNeosNewsInfoResponse;
import jp.norrolor.neosj.common.entity.api.neosInfo.NeosNewsInfo;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.ui.dialog.Cancelable;

/**
 * 最新ニュースを表示するダイアログのコントローラー
 *
 *
 */
public class NewsDialogController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;

    @FXML
    private TextArea newsTextArea;

    @FXML
    private Button closeButton;

    /**
     * Null means the text must be fetched when the dialog initializes.
     */
    private String newsText;

    public NewsDialogController() {
        this(null);
    }

    public NewsDialogController(String newsText) {

        this.newsText = newsText;
    }

    public void initialize(URL location, ResourceBundle resources) {

        // ニュースの取得
        if (this.newsText == null) {
            // Runs the fetch inside initialize, so the dialog is not ready until the request
            // completes.
            NeosNewsInfo newsInfo = fetchNewsInfo();

            // ネットワークエラー時は画面を呼ばない
            if (newsInfo == null) {
                // Returning here leaves the text area empty and not read-only.
                return;
            }

            this.newsText = newsInfo.getNewsText();
        }

        // テキストエリアの設定
        newsTextArea.setEditable(false);
        // Made read-only first so the user cannot edit the shown text.
        newsTextArea.setText(this.newsText);

        Platform.runLater(() -> newsTextArea.requestFocus());
    }

    /**
     * Returns null on both failure paths after showing an error dialog. An API error shows the
     * message the response gives; any exception shows a generic communication error.
     */
    private NeosNewsInfo fetchNewsInfo() {
        try {
            NeosApi neosApi = new NeosApi();
            ApiGetNeosNewsInfoResponse response = neosApi.fetchNewsInfo();

            if (response.isError()) {
                showErrorDialog(response.getDisplayErrorMessage());
                return null;
            }

            return response.getResult();
        } catch (Exception e) {
            showErrorDialog("通信エラーが発生しました");
        }

        return null;
    }

    @Override
    public void cancel() {
        // Passing null is fine because closeButtonOnAction never reads its event.
        closeButtonOnAction(null);
    }

    @FXML
    private void closeButtonOnAction(ActionEvent event) {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }
}
