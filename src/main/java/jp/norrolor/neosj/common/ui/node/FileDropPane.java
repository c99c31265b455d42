/*
 * Panel that takes files dragged onto it and passes the drop to a handler supplied by the caller.
 * The constructor loads the FXML layout with this object as root and controller, then sets the
 * title and registers the drop handler. The FXML-bound drag-over method accepts only file drags.
 * The browse button opens the file system's default directory in the desktop file manager.
 */
package jp.norrolor.neosj.common.ui.node;

import java.awt.Desktop;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;

import javax.swing.filechooser.FileSystemView;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * ファイルドロップパネルの部品クラスです。
 *
 */
public class FileDropPane extends AnchorPane {

    @FXML
    private Label titleLabel;
    @FXML
    private Label targetLabel;
    @FXML
    private Button browseButton;

    public FileDropPane(String title, EventHandler<DragEvent> dragEventHandler) {
        this(title, dragEventHandler, true);
    }

    public FileDropPane(String title, EventHandler<DragEvent> dragEventHandler, boolean folderDroppable) {
        // The FXML is looked up next to the runtime class by its simple name, so a subclass needs
        // its own FXML file.
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(getClass().getSimpleName() + ".fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new NeosRuntimeException("FXMLファイルの読み込みに失敗しました。", e);
        }
        titleLabel.setText(title);
        setOnDragDropped(dragEventHandler);
        // When folders are not accepted, the target text changes and the browse button is hidden,
        // though it still takes up layout space.
        if (!folderDroppable) {
            targetLabel.setText("ファイルを");
            browseButton.setVisible(false);
        }
    }

    @FXML
    private void paneOnDragOver(DragEvent event) {
        Dragboard dragboard = event.getDragboard();
        if (dragboard.hasFiles()) {
            event.acceptTransferModes(TransferMode.COPY);
        }
        // Consumed even without files; such drags get no transfer mode, so they cannot be dropped
        // here.
        event.consume();
    }

    @FXML
    private void browseButtonOnAction(ActionEvent event) throws IOException {
        Desktop desktop = Desktop.getDesktop();
        desktop.open(FileSystemView.getFileSystemView().getDefaultDirectory());
    }
}
