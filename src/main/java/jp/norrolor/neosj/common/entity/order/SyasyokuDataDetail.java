/*
 * Renders one typesetting detail as an image and exports it as a 300 dpi JPEG, using its width and
 * height (converted by ScaleUtils from millimetres) and an id. outputToFile calls getImage, which
 * builds a preview-sized canvas with createCanvas, paints it white, lets the subclass draw its
 * items through drawItems, then scales the canvas into a print-sized image from
 * createWritableImage. The result is copied into an RGB buffer and written with maximum JPEG
 * quality and 300 dpi JFIF density. Subclasses supply drawItems and getInputtedText, may override
 * the item getters, and may change the canvas and image sizes.
 */
package jp.norrolor.neosj.common.entity.order;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.VPos;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.resource.Fonts;
import jp.norrolor.neosj.common.util.ScaleUtils;
import lombok.Getter;
import lombok.Setter;

/**
 * 写植データの明細基底クラス。
 * ＜基本書式＞
 * 1.テキスト１行 または 2～3行
 * 2.フリー入力
 * 3.画像
 */
public abstract class SyasyokuDataDetail implements DatFileEntity, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Passed to both mmToPx and mmToPrintPx, so it sets the width of the preview canvas and of the
     * print image.
     */
    @Getter @Setter
    protected Integer width;
    @Getter @Setter
    protected Integer height;
    /**
     * Compared in equals and hashCode together with width and height.
     */
    @Getter @Setter
    private String id;

    @Override
    public void fillNonNullFields() {}

    @Override
    public SyasyokuDataDetail clone() {
        try {
            // Object.clone copies fields shallowly; sharing width, height and id is harmless
            // because Integer and String are immutable, but subclasses must replace their own
            // mutable item fields after calling this.
            SyasyokuDataDetail ret = (SyasyokuDataDetail)super.clone();

            return ret;
        } catch (Exception e) {
            throw new NeosRuntimeException("写植データの複製に失敗しました。", e);
        }
    }

    /**
     * 写植データを描画したイメージを取得
     *
     * @return 出力用サイズに拡大して描画したイメージ
     */
    public Image getImage() {
        // 大きさ=(width x height)のキャンバスを生成
        Canvas canvas = createCanvas();
        GraphicsContext context = canvas.getGraphicsContext2D();

        // 文字描画時の基準となる頂点を指定
        // 上辺を設定。
        context.setTextBaseline(VPos.TOP);

        // 画像を描画
        this.drawWhiteBand(context);
        // The white band is drawn first so every item is painted over it rather than under it.
        this.drawItems(context);

        // 出力用サイズに合わせてスケールし、キャンバスをイメージにコピー
        WritableImage writableImage = createWritableImage();
        // The scale is print size over preview size, e.g. a 400 px canvas and a 1200 px writable
        // image give scaleX 3.0, so the snapshot fills the print image instead of covering only
        // its top-left part.
        canvas.setScaleX(writableImage.getWidth() / canvas.getWidth());
        canvas.setScaleY(writableImage.getHeight() / canvas.getHeight());
        // The snapshot includes the node's scale transform, so the canvas is rasterised at print
        // resolution into writableImage.
        canvas.snapshot(new SnapshotParameters(), writableImage);
        return writableImage;
    }

    /**
     * プレビュー用キャンバスの生成<br>
     * サイズ＝画面プレビュー時の座標と一致するようにする<br>
     * (出力時と実際のサイズ感を合わせるためこのメソッドを変更する場合はその辺要注意)
     *
     * @return プレビュー用キャンバス
     */
    protected Canvas createCanvas() {
        // Flooring drops fractional pixels, e.g. 377.9 px becomes a 377 px canvas; item
        // coordinates are in this preview pixel space.
        int w = (int)Math.floor(ScaleUtils.mmToPx(width));
        int h = (int)Math.floor(ScaleUtils.mmToPx(height));
        return new Canvas(w, h);
    }

    /**
     * ファイル出力用イメージの生成<br>
     * サイズ＝実際の出力時のサイズと一致するようにする
     *
     * @return ファイル出力用イメージ
     */
    protected WritableImage createWritableImage() {
        // Sized in print pixels independently of createCanvas; getImage uses the ratio of the two
        // sizes as its scale factor.
        int printW = (int)Math.floor(ScaleUtils.mmToPrintPx(width));
        int printH = (int)Math.floor(ScaleUtils.mmToPrintPx(height));
        return new WritableImage(printW, printH);
    }

    /**
     * 明細内のアイテムをキャンバスに描画する抽象メソッド
     *
     * @param context キャンバスに紐づく描画用インスタンス
     */
    protected abstract void drawItems(GraphicsContext context);

    /**
     * 写植内容をユーザが入力した内容に基づいて文字列にして返す
     *
     * @return 写植内容のユーザ入力内容
     */
    public abstract String getInputtedText();

    /**
     * 写植データの背景色を白にする
     *
     * @param context キャンバスに紐づく描画用インスタンス
     */
    protected void drawWhiteBand(GraphicsContext context) {
        context.setFill(Color.WHITE);
        // Covers the whole canvas, so areas that no item draws on stay white in the exported JPEG.
        context.fillRect(0, 0, context.getCanvas().getWidth(), context.getCanvas().getHeight());
    }

    /**
     * テキストをキャンバスに描画
     *
     * @param context キャンバスに紐づく描画用インスタンス
     * @param textItem 写植テキストのデータ表現であるテキスト描画に必要な変数を取り回すEntity
     */
    protected void drawItemText(GraphicsContext context, SyasyokuItemText textItem) {
        // フォントパターン・サイズ・色を設定
        double fontSize = ScaleUtils.ptToPx(textItem.getFontSize());
        // The font size is stored in points and converted to preview pixels; the font family is
        // resolved through Fonts from the item's font name.
        context.setFont(Font.font(Fonts.getFxFontName(textItem.getFontName()), fontSize));
        context.setFill(textItem.getFontColor());

        // 文字水平方向配置を設定
        context.setTextAlign(textItem.getHorizonAlign().getTextAlignment());

        // 文字の高さ方向配置を設定(上辺・中線・下辺・ベースライン)
        context.setTextBaseline(textItem.getVerticalAlign().getVPosition());

        // テキストの描画
        context.fillText(textItem.getText(), textItem.getDrowBaseX(), textItem.getDrowBaseY());
    }

    /**
     * 画像をキャンバスに描画
     *
     * @param context キャンバスに紐づく描画用インスタンス
     * @param itemImage 描画する画像
     */
    protected void drawItemImage(GraphicsContext context, SyasyokuItemImage itemImage) {
        // Draws at the item's own position and size in preview pixels; SyasyokuDataDetailImage
        // overrides this to fit the image to the detail width.
        context.drawImage(itemImage.getImage(), itemImage.getX(), itemImage.getY(), itemImage.getWidth(), itemImage.getHeight());
    }

    /**
     * 明細に含まれるテキストを取得
     * 基本的にサブクラスでオーバーライドされて使用される。
     *
     * @return 明細内のテキスト(オーバーライドされない場合は空リスト)
     */
    public List<SyasyokuItemText> getTextItems() {
        // A new empty list on each call, so callers may modify it without affecting this detail.
        return new ArrayList<SyasyokuItemText>();
    }

    /**
     * 明細に含まれる画像を取得
     * 基本的にサブクラスでオーバーライドされて使用される。
     *
     * @return 明細内の画像(オーバーライドされない場合はnull)
     */
    public SyasyokuItemImage getImageItem() {
        return null;
    }

    /**
     * 明細に含まれるロゴ画像を取得
     * 基本的にサブクラスでオーバーライドされて使用される。
     *
     * @return 明細内のロゴ画像(オーバーライドされない場合はnull)
     */
    public SyasyokuItemImage getLogoItem() {
        return null;
    }

    /**
     * 写植明細を300dpiのjpegとしてファイル出力するメソッド。
     *
     * @param file 写植明細の出力先パス
     */
    public void outputToFile(File file) {
        // JavaFX image を canvas から生成
        Image fxImage = this.getImage();

        // Passing null makes SwingFXUtils allocate a new BufferedImage holding the snapshot
        // pixels.
        BufferedImage bufImageARGB = SwingFXUtils.fromFXImage(fxImage, null);
        // The pixels are redrawn into an RGB image with no alpha channel before the JPEG is
        // encoded.
        BufferedImage bufImageRGB = new BufferedImage(bufImageARGB.getWidth(), bufImageARGB.getHeight(), BufferedImage.TYPE_INT_RGB);

        Graphics2D graphics = bufImageRGB.createGraphics();
        graphics.drawImage(bufImageARGB, 0, 0, null);

        ImageWriter writer = null;

        try (ImageOutputStream ios = ImageIO.createImageOutputStream(file)) {
            writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit mode is required before a compression quality can be set; 1.0f is the
            // highest quality.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(1.0f);

            // The default metadata is built for the RGB image type and these parameters, so setDPI
            // edits metadata matching what is written.
            IIOMetadata iioMeta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(bufImageRGB), param);

            setDPI(iioMeta, 300);

            writer.setOutput(ios);
            // No stream metadata is passed; the per-image metadata carries the 300 dpi density.
            writer.write(null, new javax.imageio.IIOImage(bufImageRGB, null, iioMeta), param);

            writer.dispose();
        } catch (IOException e) {
            throw new NeosRuntimeException("写植ファイルの出力に失敗しました。", e);
        } finally {
            if (writer != null) writer.dispose();
        }

        graphics.dispose();
    }

    /**
     * 指定DPIに合わせる
     *
     * @param iioMeta DPI変更するファイルのメタ情報
     * @param dpi 変更後のDPI値
     */
    private static void setDPI(IIOMetadata iioMeta, int dpi) {
        try {
            // Reads the JPEG native metadata tree; the app0JFIF element holds the JFIF density
            // fields.
            IIOMetadataNode root = (IIOMetadataNode) iioMeta.getAsTree("javax_imageio_jpeg_image_1.0");
            IIOMetadataNode jvarNode = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
            jvarNode.setAttribute("Xdensity", Integer.toString(dpi));
            jvarNode.setAttribute("Ydensity", Integer.toString(dpi));
            // In JFIF, density unit 1 means dots per inch, so Xdensity and Ydensity are read as
            // dpi.
            jvarNode.setAttribute("resUnits", "1");

            // The edited tree only takes effect once it is written back into the metadata object.
            iioMeta.setFromTree("javax_imageio_jpeg_image_1.0", root);
        } catch (Exception e) {
            throw new NeosRuntimeException("写植ファイルの出力処理中に失敗しました。", e);
        }
    }

    /**
     * Equality uses only width, height and id; subclass fields are not compared, so two details of
     * different subclasses with the same three values are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SyasyokuDataDetail)) return false;
        final SyasyokuDataDetail other = (SyasyokuDataDetail) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$width = this.getWidth();
        final Object other$width = other.getWidth();
        if (this$width == null ? other$width != null : !this$width.equals(other$width)) return false;
        final Object this$height = this.getHeight();
        final Object other$height = other.getHeight();
        if (this$height == null ? other$height != null : !this$height.equals(other$height)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SyasyokuDataDetail;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, using 43 for a null field so that equal
        // objects give equal hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $width = this.getWidth();
        result = result * PRIME + ($width == null ? 43 : $width.hashCode());
        final Object $height = this.getHeight();
        result = result * PRIME + ($height == null ? 43 : $height.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SyasyokuDataDetail(width=" + this.getWidth() + ", height=" + this.getHeight() + ", id=" + this.getId() + ")";
    }
}
