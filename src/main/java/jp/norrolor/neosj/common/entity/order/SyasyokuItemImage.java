/*
 * Describes one image placed on a syasyoku layout: position, display size, the source file with
 * its pixel size, and a copy kept under a save directory. setOrigFile fills in the pixel size that
 * getZoom needs. The save methods write a copy and point copiedFile at it, copyToNowSaveDir moves
 * it elsewhere, and getImage loads the copy once one exists.
 */
package jp.norrolor.neosj.common.entity.order;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;

import org.apache.commons.codec.digest.DigestUtils;

@Data
public class SyasyokuItemImage implements DatFileEntity, Cloneable {
    private static final long serialVersionUID = 1L;

    private Double x;
    private Double y;
    private Double width;
    private Double height;

    // 読込元ファイル
    private File origFile;
    private Double origWidth;
    private Double origHeight;
    // 保存時にコピーしたファイル
    private File copiedFile;

    private String id;

    @Override
    public SyasyokuItemImage clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the same File objects as the original.
        SyasyokuItemImage clone = (SyasyokuItemImage) super.clone();
        return clone;
    }

    @Override
    public void fillNonNullFields() {
        // do nothing
    }

    // 読込元ファイルを設定し、画像の元サイズを取得する
    public void setOrigFile(File f) {
        origFile = f;
        // Loads the whole image through a file URI only to read its size; origFile must not be
        // null.
        Image image = new Image(Paths.get(origFile.getPath()).toUri().toString());
        origHeight = image.getHeight();
        origWidth = image.getWidth();
    }


    public double getZoom() {
        // Returns the smaller percentage. For example, height 50 over origHeight 200 gives 25 and
        // width 80 over origWidth 100 gives 80, so 25. All four Doubles must be set, or unboxing
        // throws NullPointerException.
        double hZoom = (height / origHeight) * 100;
        double vZoom = (width / origWidth) * 100;
        return hZoom < vZoom ? hZoom : vZoom;
    }

    public Image getImage() {
        if(copiedFile == null) {
            return new Image(Paths.get(origFile.getPath()).toUri().toString());
        } else {
            return new Image(Paths.get(copiedFile.getPath()).toUri().toString());
        }
    }

    public void saveImage(File saveDir, Image image, String format) throws IOException {
        File destFile = createDestFile(saveDir);

        BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);

        // ImageIO.write returns false when no writer handles format; that becomes an IOException
        // and copiedFile stays unchanged.
        if (!ImageIO.write(bufferedImage, format, destFile)) {
            throw new IOException("ロゴファイルの保存に失敗しました。");
        }

        copiedFile = destFile;
    }
    public void saveImageUseOrig(File saveDir, Image image, String format) throws IOException {
        File destFile = createDestFile(saveDir);
        try {
            // Copies the bytes behind the image's URL without re-encoding, so the URL must name a
            // local file; an existing destination makes the copy throw.
            Files.copy(Paths.get(new URI(image.getUrl())), destFile.toPath());
        } catch (URISyntaxException e) {
            throw new IOException("ロゴファイルの保存に失敗しました。", e);
        }
        copiedFile = destFile;
    }

    private File createDestFile(File saveDir) throws IOException {
        // Mixing a random number into the hash of origFile's URI gives each save a new name, so
        // saves of one source don't collide.
        String subPath = String.format("syasyoku/%s.jpg", DigestUtils.md5Hex(origFile.toURI().toString() + Math.random()));
        File destFile = new File(saveDir, subPath);

        if (!destFile.getParentFile().exists()) {
            Files.createDirectories(destFile.getParentFile().toPath());
            if (destFile.getParentFile().mkdirs()) {
                throw new IOException("コピー先ディレクトリの作成に失敗しました。");
            }
        }
        return destFile;
    }

    public void copyToNowSaveDir(File saveDir) throws IOException{
        String subPath = String.format("syasyoku/%s", copiedFile.getName());
        File destFile = new File(saveDir, subPath);

        if (!destFile.getParentFile().exists()) {
            Files.createDirectories(destFile.getParentFile().toPath());
            if (destFile.getParentFile().mkdirs()) {
                throw new IOException("コピー先ディレクトリの作成に失敗しました。");
            }
        }
        // Keeps the copy's name, overwrites any file already there, and repoints copiedFile to the
        // new place; copiedFile must already be set.
        copiedFile = Files.copy(copiedFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
    }
}
