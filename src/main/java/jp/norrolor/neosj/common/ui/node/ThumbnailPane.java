/*
 * Thumbnail tile that shows an image and its file name and can be dragged onto other tiles to
 * reorder them. A drag starts a move that carries the pane's string form. Target tiles accept it
 * and mark their left or right half with style classes while the drag is over that half. On a drop
 * they call the left or right handler set by the caller. The canMove flag gates every drag
 * handler. Hovering shows a mask and the float pane, which holds the nodes passed in or added by
 * addFloat. Selection is shown by an inline background color.
 */
package jp.norrolor.neosj.common.ui.node;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * サムネイル領域の部品クラスです。
 * 画像のサムネイルとファイル名を表します。
 *
 */
public class ThumbnailPane extends AnchorPane {

    @FXML
    private ImageView thumbnailImageView;
    @FXML
    private Label fileNameLabel;
    @FXML
    private AnchorPane maskPane;
    @FXML
    private StackPane floatPane;
    @FXML
    private AnchorPane coverPane;

    /**
     * Drop callbacks for each half; when one is null, a drop on that half is ignored and the event
     * stays unconsumed.
     */
    private EventHandler<DragEvent> leftOnDragDroppedHandler;
    private EventHandler<DragEvent> rightOnDragDroppedHandler;

    /**
     * Starts true; when false, this tile neither starts drags nor reacts as a drop target.
     */
    private boolean canMove;

    public ThumbnailPane(Image image, String fileName) {
        this(image, fileName, null);
    }

    public ThumbnailPane(Image image, String fileName, Node floatNode) {
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(getClass().getSimpleName() + ".fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new NeosRuntimeException("FXMLファイルの読み込みに失敗しました。", e);
        }
        fileNameLabel.setText(fileName);
        // A null image leaves whatever image the FXML layout sets.
        if (image != null) {
            thumbnailImageView.setImage(image);
        }
        if (floatNode != null) {
            floatPane.getChildren().add(floatNode);
        }

        // The mask and float panes start hidden and appear only while the mouse is over the tile.
        this.maskPane.setVisible(false);
        this.floatPane.setVisible(false);

        this.canMove = true;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @FXML
    public void paneOnDragDetected(MouseEvent event) {
        if (this.canMove) {
            ClipboardContent content = new ClipboardContent();
            // Any string marks the drag as a tile move; the target handlers check only hasString,
            // not the content.
            content.putString(toString());
            // Only MOVE is offered, which matches the mode accepted in paneOnDragOver.
            Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
            dragboard.setContent(content);
            event.consume();
        }
    }

    @FXML
    public void paneOnDragOver(DragEvent event) {
        if (this.canMove) {
            Dragboard dragboard = event.getDragboard();
            // Drags without a string, such as file drags, are not accepted and stay unconsumed, so
            // parents can handle them.
            if (dragboard.hasString()) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        }
    }

    @FXML
    public void paneLeftOnDragEntered(DragEvent event) {
        if (this.canMove) {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString()) {
                // Entering a half replaces thumb-drag-exit with that half's highlight class, and
                // the matching exit handler reverses the swap.
                getStyleClass().remove("thumb-drag-exit");
                getStyleClass().add("thumb-drag-over-left");
                event.consume();
            }
        }
    }

    @FXML
    public void paneLeftOnDragExited(DragEvent event) {
        if (this.canMove) {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString()) {
                getStyleClass().remove("thumb-drag-over-left");
                getStyleClass().add("thumb-drag-exit");
                event.consume();
            }
        }
    }

    @FXML
    public void paneRightOnDragEntered(DragEvent event) {
        if (this.canMove) {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString()) {
                getStyleClass().remove("thumb-drag-exit");
                getStyleClass().add("thumb-drag-over-right");
                event.consume();
            }
        }
    }

    @FXML
    public void paneRightOnDragExited(DragEvent event) {
        if (this.canMove) {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString()) {
                getStyleClass().remove("thumb-drag-over-right");
                getStyleClass().add("thumb-drag-exit");
                event.consume();
            }
        }
    }

    @FXML
    public void paneLeftOnDragDropped(DragEvent event) {
        // The handler runs only for string drags while moving is enabled, and the event is
        // consumed afterwards.
        if (this.canMove && leftOnDragDroppedHandler != null) {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString()) {
                leftOnDragDroppedHandler.handle(event);
                event.consume();
            }
        }
    }

    @FXML
    public void paneRightOnDragDropped(DragEvent event) {
        if (this.canMove && rightOnDragDroppedHandler != null) {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString()) {
                rightOnDragDroppedHandler.handle(event);
                event.consume();
            }
        }
    }

    public void setLeftOnDragDropped(EventHandler<DragEvent> value) {
        leftOnDragDroppedHandler = value;
    }

    public void setRightOnDragDropped(EventHandler<DragEvent> value) {
        rightOnDragDroppedHandler = value;
    }

    @FXML
    public void paneOnMouseEntered(MouseEvent event) {
        this.maskPane.setVisible(true);
        this.floatPane.setVisible(true);
    }

    @FXML
    public void paneOnMouseExited(MouseEvent event) {
        this.maskPane.setVisible(false);
        this.floatPane.setVisible(false);
    }

    /**
     * 浮き出しの要素を追加します。
     *
     * @param node 浮き出しの要素
     */
    public void addFloat(Node node) {
        this.floatPane.getChildren().add(node);
    }

    /**
     * 選択状態の表示に変更します。
     */
    public void select() {
        // The inline style replaces any other inline style; unselect clears the background again.
        setStyle("-fx-background-color : #09f;");
    }

    /**
     * 選択状態を解除します。
     */
    public void unselect() {
        setStyle("-fx-background-color : none;");
    }

    /**
     * ファイル名を取得します。
     *
     * @return ファイル名
     */
    public String getFileName() {
        // Reads the label, so it reflects any text set through getFileNameLabel.
        return this.fileNameLabel.getText();
    }

    public void setImage(Image image) {
        this.thumbnailImageView.setImage(image);
    }

    public Label getFileNameLabel() {
        return fileNameLabel;
    }
}
