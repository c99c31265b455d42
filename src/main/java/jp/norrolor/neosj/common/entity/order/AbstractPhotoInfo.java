/*
 * Base class for one photo of an order: it keeps the source file, a copy inside the order's save
 * directory, the pixel size, EXIF data and a thumbnail. copy() has to run before
 * copyToNowSaveDir(). createThumbnail() runs in the caller's thread, while
 * createThumbnailInMultiThread() hands it to the thumbnail pool. getThumbnailImage() tries, in
 * this order, the image in memory, the saved PNG, and then a background-loaded preview of the
 * copy.
 */
package jp.norrolor.neosj.common.entity.order;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import jp.norrolor.neosj.NeosThreadPoolManager;
import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.path.TmpRootPath;
import jp.norrolor.neosj.common.util.JpegUtils;
import jp.norrolor.neosj.feature.acceptJpeg.ThumbnailCreatorThread;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 写真情報の基底クラス。<br>
 * 元ファイル、注文ディレクトリへのコピー、サムネイル、EXIF 情報を保持する。<br>
 * Order - SubEvent - 写真 は相互参照しているため、equals / hashCode はオーバーライドしない。
 */
public abstract class AbstractPhotoInfo implements DatFileEntity {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AbstractPhotoInfo.class);

    /**
     * サムネイルの長辺のサイズ(px)
     */
    private static final int THUMBNAIL_SIZE = 160;

    /**
     * コピー先のサブディレクトリ
     */
    private static final String PHOTO_DIR = "photos";

    /**
     * 注文
     */
    @Getter
    private final Order order;

    /**
     * 読込元ファイル
     */
    @Getter
    private final File origFile;

    /**
     * 注文ディレクトリにコピーしたファイル。コピーが終わるまでは null
     */
    @Getter
    private File copiedFile;

    /**
     * 画像ID
     */
    @Getter
    @Setter
    private String id;

    /**
     * 内部連番
     */
    @Getter
    @Setter
    private int seq;

    /**
     * 写真インデックス
     */
    @Getter
    @Setter
    private int index;

    /**
     * 幅(px)
     */
    @Getter
    @Setter
    private int width;

    /**
     * 高さ(px)
     */
    @Getter
    @Setter
    private int height;

    /**
     * 撮影日時
     */
    @Getter
    @Setter
    private LocalDateTime date;

    /**
     * EXIF の回転情報
     */
    @Getter
    @Setter
    private Integer exifOrientation;

    /**
     * サムネイルファイル
     */
    private File thumbnailFile;

    /**
     * サムネイル画像(保存しない)
     */
    private transient volatile Image thumbnailImage;

    /**
     * サムネイル作成を依頼済みか(保存しない)
     */
    private transient volatile boolean thumbnailRequested;

    /**
     * コンストラクタ
     *
     * @param order    注文
     * @param origFile 読込元ファイル
     */
    protected AbstractPhotoInfo(final Order order, final File origFile) {
        this.order = order;
        this.origFile = origFile;
    }

    /**
     * 所属するサブイベントを取得する。
     *
     * @return サブイベント
     */
    public abstract SubEvent getSubEvent();

    /**
     * ファイル名(拡張子付き)を取得する。
     *
     * @return ファイル名
     */
    public String getName() {
        return origFile.getName();
    }

    /**
     * EXIF の回転情報を持っているか。
     *
     * @return 持っていれば true
     */
    public boolean hasExifOrientation() {
        return exifOrientation != null;
    }

    /**
     * 写真の向きを取得する。EXIF で 90 度回転する場合(5～8)は幅と高さを入れ替えて判定する。
     *
     * @return 横長なら LANDSCAPE、それ以外は PORTRAIT
     */
    public PhotoOrientation getPhotoOrientation() {
        int w = width;
        int h = height;
        // Orientations 5 to 8 include a 90-degree turn, so width and height are swapped first. A
        // 4000x3000 image with orientation 6 is then judged as 3000 wide and 4000 tall, which
        // gives PORTRAIT.
        if (hasExifOrientation() && 5 <= exifOrientation && exifOrientation <= 8) {
            w = height;
            h = width;
        }
        // Equal sides are not greater, so a square photo counts as PORTRAIT.
        return w > h ? PhotoOrientation.LANDSCAPE : PhotoOrientation.PORTRAIT;
    }

    /**
     * 読込元ファイルを注文ディレクトリにコピーする。
     *
     * @throws IOException コピーに失敗した場合
     */
    public void copy() throws IOException {
        // The name is the MD5 hex of the source URI plus a random number, so copying the same file
        // twice gives two different names under photos.
        String subPath = String.format("%s/%s.jpg", PHOTO_DIR, DigestUtils.md5Hex(origFile.toURI().toString() + Math.random()));
        File destFile = new File(order.getSaveDir(), subPath);
        Files.createDirectories(destFile.getParentFile().toPath());
        Files.copy(origFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Set only after the copy succeeds; if Files.copy throws, copiedFile keeps its previous
        // value.
        copiedFile = destFile;
    }

    /**
     * コピー済みファイルを現在の注文ディレクトリにコピーし直す(注文複製時)。
     *
     * @throws IOException コピーに失敗した場合
     */
    public void copyToNowSaveDir() throws IOException {
        // Requires copy() to have run, because it reads copiedFile. The existing file name is
        // kept, but the file goes under the directory the order reports now.
        File destFile = new File(order.getSaveDir(), String.format("%s/%s", PHOTO_DIR, copiedFile.getName()));
        Files.createDirectories(destFile.getParentFile().toPath());
        // Files.copy returns the target path, so copiedFile now points to the new directory, and
        // the old file is left where it was.
        copiedFile = Files.copy(copiedFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
    }

    /**
     * サムネイルを作成する(呼び出したスレッドで実行)。
     */
    public void createThumbnail() {
        // Uses the copy in the order directory if there is one, otherwise the source file.
        File srcFile = copiedFile != null ? copiedFile : origFile;
        try {
            // Loads synchronously, scaled to fit within 160x160 with the aspect ratio kept; a
            // 4000x3000 photo becomes 160x120.
            Image image = new Image(srcFile.toURI().toString(), THUMBNAIL_SIZE, THUMBNAIL_SIZE, true, true);
            // A JavaFX Image signals failure through its error flag rather than by throwing, so
            // the failure is turned into an IOException that reaches the catch below.
            if (image.isError()) {
                throw new IOException("画像の読み込みに失敗しました。", image.getException());
            }
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);
            // Orientation 1 means no rotation, so only values above 1 rotate the scaled pixels.
            if (hasExifOrientation() && 1 < exifOrientation) {
                bufferedImage = JpegUtils.rotateImageByExifOrientation(bufferedImage, exifOrientation);
            }
            // Named by the MD5 of the source URI, so the same source maps to the same PNG each
            // time.
            File destFile = TmpRootPath.getThumbnailsDir()
                    .resolve(DigestUtils.md5Hex(srcFile.toURI().toString()) + ".png").toFile();
            ImageIO.write(bufferedImage, "png", destFile);
            // Both fields are set only after the PNG has been written; on any failure they keep
            // their old values.
            thumbnailFile = destFile;
            thumbnailImage = SwingFXUtils.toFXImage(bufferedImage, null);
        } catch (IOException | RuntimeException e) {
            // Failures are logged and swallowed, and the caller gets no signal.
            logger.warn(String.format("サムネイルの作成に失敗しました。(%s)", srcFile), e);
        }
    }

    /**
     * サムネイルをサムネイル作成用スレッドプールで作成する。
     */
    public void createThumbnailInMultiThread() {
        // Set before submitting, so getThumbnailImage does not queue a second task for this photo.
        thumbnailRequested = true;
        NeosThreadPoolManager.getInstance().getCreateThumbnailThreadPool().submit(new ThumbnailCreatorThread(this));
    }

    /**
     * サムネイル画像を取得する。<br>
     * サムネイルが未作成でコピー済みファイルがある場合(再起動後に開いた注文など)は、
     * コピー済みファイルを縮小してバックグラウンドで読み込んだ画像を返し、サムネイルの作成を依頼する。
     *
     * @return サムネイル画像。コピー前は null
     */
    public Image getThumbnailImage() {
        if (thumbnailImage != null) {
            return thumbnailImage;
        }
        // thumbnailFile is not transient, unlike thumbnailImage, so after reloading, the saved PNG
        // is read and kept in memory again.
        if (thumbnailFile != null && thumbnailFile.exists()) {
            thumbnailImage = new Image(thumbnailFile.toURI().toString());
            return thumbnailImage;
        }
        // No thumbnail yet: request one once, and meanwhile return a preview made from the copy.
        if (copiedFile != null && copiedFile.exists()) {
            if (!thumbnailRequested) {
                createThumbnailInMultiThread();
            }
            // The final true makes loading run in the background, so this returns at once. The
            // result is not cached, so each call creates a new image until a thumbnail exists.
            return new Image(copiedFile.toURI().toString(), THUMBNAIL_SIZE, THUMBNAIL_SIZE, true, true, true);
        }
        // Null when there is neither a thumbnail nor an existing copy, for example before copy()
        // has run.
        return null;
    }
}
