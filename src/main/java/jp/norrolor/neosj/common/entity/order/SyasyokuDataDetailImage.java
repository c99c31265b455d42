/*
 * Detail whose content is a single image that is scaled to the detail's width while keeping the
 * image's aspect ratio. When an image is set, createCanvas and createWritableImage take their
 * height from that ratio instead of the height field. drawItemImage is overridden to draw at that
 * fitted size. Without an image, the base class sizing applies and nothing is drawn.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.io.IOException;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.util.ScaleUtils;
import lombok.Getter;
import lombok.Setter;

/**
 * 画像型のペイロード
 */
public class SyasyokuDataDetailImage extends SyasyokuDataDetail {

    private static final long serialVersionUID = 1L;

    @Getter @Setter
    private SyasyokuItemImage syasyokuImage;

    @Override
    public SyasyokuDataDetailImage clone() {
        try {
            SyasyokuDataDetailImage ret = (SyasyokuDataDetailImage)super.clone();

            if (this.syasyokuImage != null) ret.syasyokuImage = null;

            return ret;
        } catch (Exception e) {
            throw new NeosRuntimeException("写植データの複製に失敗しました。", e);
        }
    }

    @Override
    protected Canvas createCanvas() {
        // 画像未設定時は基底メソッドの仕様に準ずる。
        if (syasyokuImage == null) {
            return super.createCanvas();
        }

        // 横幅を基準に、画像の縦横比で高さを求める。
        int canvasX = (int)Math.floor(ScaleUtils.mmToPx(width));
        // Height equals width times the image's height-to-width ratio, e.g. 400 px wide for an
        // 800x600 image gives 400 / 800 * 600 = 300 px.
        int canvasY = (int)Math.floor(ScaleUtils.mmToPx(width) / syasyokuImage.getWidth() * syasyokuImage.getHeight());
        return new Canvas(canvasX, canvasY);
    }

    @Override
    protected WritableImage createWritableImage() {
        // 画像未設定時は基底メソッドの仕様に準ずる。
        if (syasyokuImage == null) {
            return super.createWritableImage();
        }

        // 横幅を基準に、画像の縦横比で高さを求める。(出力用の座標系)
        int printCanvasX = (int)Math.floor(ScaleUtils.mmToPrintPx(width));
        // Uses the same ratio in print pixels, so the preview and print sizes stay proportional
        // and getImage scales both axes by the same factor.
        int printCanvasY = (int)Math.floor(ScaleUtils.mmToPrintPx(width) / syasyokuImage.getWidth() * syasyokuImage.getHeight());
        return new WritableImage(printCanvasX, printCanvasY);
    }

    @Override
    public void drawItems(GraphicsContext context) {
        if (syasyokuImage != null) {
            // Only drawn when an image is set, so an empty detail exports as a plain white image.
            drawItemImage(context, syasyokuImage);
        }
    }

    @Override
    protected void drawItemImage(GraphicsContext context, SyasyokuItemImage itemImage) {
        // The item's own width and height are ignored; the size is recomputed from the detail
        // width and syasyokuImage's ratio, matching the canvas computed in createCanvas.
        context.drawImage(
                itemImage.getImage(),
                itemImage.getX(),
                itemImage.getY(),
                // 横幅に合わせ、縦横比を保って描画
                ScaleUtils.mmToPx(width),
                ScaleUtils.mmToPx(width) / syasyokuImage.getWidth() * syasyokuImage.getHeight()
        );
    }

    /**
     * 写植データ内の要素内画像を保存するメソッド。
     *
     * @param saveDir 画像保存フォルダ
     * @param image 保存する画像
     * @param format 画像フォーマット
     */
    public void saveSyasyokuImage(File saveDir, Image image, String format) throws IOException {
        // Delegates to syasyokuImage, so an image item must be set before saving.
        this.syasyokuImage.saveImageUseOrig(saveDir, image, format);
    }

    @Override
    public String getInputtedText() {
        // 画像型明細選択時は固定の文言を返す。
        return "画像写植入力済み";
    }

    @Override
    public SyasyokuItemImage getImageItem() {
        return syasyokuImage;
    }
}
