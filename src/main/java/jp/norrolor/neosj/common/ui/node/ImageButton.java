/*
 * Clickable image node that swaps its picture while the mouse is over it, or shows a grey
 * background if it has no hover picture. The constructor stores the normal and hover images and
 * loads the shared FXML layout through newFXMLLoader, with itself as root and controller. It then
 * shows the normal image at 18 by 18. The FXML-bound enter and exit handlers switch between the
 * two stored images, and the size accessors and properties delegate to the inner ImageView.
 */
package jp.norrolor.neosj.common.ui.node;

import java.io.IOException;

import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * 画像ボタンの部品クラスです。
 *
 */
public class ImageButton extends AnchorPane {
    @FXML
    private ImageView imageView;
    private Image image;
    private Image mouseHoverImage;

    private static double DEFAULT_FIT_WIDTH = 18;
    private static double DEFAULT_FIT_HEIGHT = 18;

    public ImageButton(Image image) {
        this(image, null);
    }

    public ImageButton(Image image, Image mouseHoverImage) {
        setMaxWidth(0);
        setMaxHeight(0);

        this.image = image;
        this.mouseHoverImage = mouseHoverImage;
        // The FXML must load before imageView is used below, because the load injects that field.
        final FXMLLoader fxmlLoader = newFXMLLoader();
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new NeosRuntimeException("FXMLファイルの読み込みに失敗しました。", e);
        }
        imageView.setImage(image);
        setFitWidth(DEFAULT_FIT_WIDTH);
        setFitHeight(DEFAULT_FIT_HEIGHT);
    }

    /**
     * {@link FXMLLoader} のインスタンスを新規生成します。
     *
     * @return {@link FXMLLoader} のインスタンス
     */
    protected FXMLLoader newFXMLLoader() {
        // Uses ImageButton's own name rather than the runtime class, so subclasses such as
        // DeleteButton share ImageButton.fxml unless they override this method.
        return new FXMLLoader(getClass().getResource(ImageButton.class.getSimpleName() + ".fxml"));
    }

    /**
     * 画像を設定します。
     *
     * @param image 画像
     */
    public void setImage(Image image) {
        // Only the view changes; mouse entry and exit still switch between the images given to the
        // constructor.
        imageView.setImage(image);
    }

    /**
     * 画像を取得します。
     *
     * @return 画像
     */
    public Image getImage() {
        return imageView.getImage();
    }

    @FXML
    public void paneOnMouseEntered(MouseEvent event) {
        // With no hover image, the feedback is an inline grey background; setStyle replaces any
        // other inline style on the pane.
        if (mouseHoverImage == null) {
            setStyle("-fx-background-color : #ccc;");
        } else {
            imageView.setImage(mouseHoverImage);
        }
    }

    @FXML
    public void paneOnMouseExited(MouseEvent event) {
        if (mouseHoverImage == null) {
            setStyle("-fx-background-color : none;");
        } else {
            imageView.setImage(image);
        }
    }

    /**
     * 画像の幅を設定します。
     *
     * @param fitWidth 画像の幅
     */
    public void setFitWidth(double fitWidth) {
        imageView.setFitWidth(fitWidth);
    }

    /**
     * 画像の高さを設定します。
     *
     * @param fitHeight 画像の高さ
     */
    public void setFitHeight(double fitHeight) {
        imageView.setFitHeight(fitHeight);
    }

    /**
     * 画像の幅を取得します。
     *
     * @return 画像の幅
     */
    public double getFitWidth() {
        return imageView.getFitWidth();
    }

    /**
     * 画像の高さを取得します。
     *
     * @return 画像の高さ
     */
    public double getFitHeight() {
        return imageView.getFitHeight();
    }

    /**
     * 画像の幅のプロパティを取得します。
     *
     * @return 画像の幅のプロパティ
     */
    public DoubleProperty fitWidthProperty() {
        return imageView.fitWidthProperty();
    }

    /**
     * 画像の高さのプロパティを取得します。
     *
     * @return 画像の高さのプロパティ
     */
    public DoubleProperty fitHeightProperty() {
        return imageView.fitHeightProperty();
    }
}
