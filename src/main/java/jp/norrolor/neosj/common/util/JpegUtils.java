/*
 * Reads JPEG dimensions from header metadata with the metadata-extractor library, and rotates or
 * flips decoded images to match an EXIF orientation value. The two methods are independent:
 * getDimension reports the stored, unrotated size, so for orientations 5 to 8 the displayed width
 * and height are swapped, as they are in the output of rotateImageByExifOrientation.
 */
package jp.norrolor.neosj.common.util;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.geometry.Dimension2D;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.jpeg.JpegDirectory;
import com.drew.metadata.jpeg.JpegReader;

/**
 * JPEGファイルの操作を行う。
 */
public final class JpegUtils {

    private JpegUtils() {
    }

    /**
     * JPEGファイルの画像サイズを、画素データを読み込まずにヘッダ(SOF)から取得する。<br>
     * EXIF の向きによる回転は考慮しない。
     * @param file JPEGファイル
     * @return 幅・高さ
     * @throws IOException 読み込みに失敗した場合、サイズ情報がない場合
     */
    public static Dimension2D getDimension(File file) throws IOException {
        try {
            // Passing only a JpegReader limits parsing to the frame header segments, so EXIF and
            // other segments are not decoded; parse errors are rethrown as IOException with the
            // cause kept.
            Metadata metadata = JpegMetadataReader.readMetadata(file, List.of(new JpegReader()));
            JpegDirectory directory = metadata.getFirstDirectoryOfType(JpegDirectory.class);
            if (directory == null) {
                throw new IOException("JPEGの画像サイズが取得できません。" + file);
            }
            return new Dimension2D(directory.getImageWidth(), directory.getImageHeight());
        } catch (JpegProcessingException | MetadataException e) {
            throw new IOException("JPEGの画像サイズが取得できません。" + file, e);
        }
    }

    /**
     * EXIF の向き(Orientation)に従って画像を回転・反転する。
     * @param src 元画像
     * @param orientation EXIF の向き(1～8)
     * @return 回転・反転した画像。向きが null・1・範囲外の場合は元画像
     */
    public static BufferedImage rotateImageByExifOrientation(BufferedImage src, Integer orientation) {
        if (orientation == null || orientation <= 1 || 8 < orientation) {
            return src;
        }
        final int w = src.getWidth();
        final int h = src.getHeight();

        // x' = m00 * x + m01 * y + m02, y' = m10 * x + m11 * y + m12
        AffineTransform transform;
        // AffineTransform's six-argument constructor takes m00, m10, m01, m11, m02, m12 in that
        // order, so the second argument is m10, not m01. Example for case 6: x' = h - y and y' =
        // x, which sends the top-left source pixel to the top-right of the h-wide output.
        switch (orientation) {
        case 2: // 左右反転
            transform = new AffineTransform(-1, 0, 0, 1, w, 0);
            break;
        case 3: // 180度回転
            transform = new AffineTransform(-1, 0, 0, -1, w, h);
            break;
        case 4: // 上下反転
            transform = new AffineTransform(1, 0, 0, -1, 0, h);
            break;
        case 5: // 左右反転 + 反時計回り90度回転
            transform = new AffineTransform(0, 1, 1, 0, 0, 0);
            break;
        case 6: // 時計回り90度回転
            transform = new AffineTransform(0, 1, -1, 0, h, 0);
            break;
        case 7: // 左右反転 + 時計回り90度回転
            transform = new AffineTransform(0, -1, -1, 0, h, w);
            break;
        default: // 8: 反時計回り90度回転
            transform = new AffineTransform(0, -1, 1, 0, 0, w);
            break;
        }

        // Orientations 5 to 8 turn the image by 90 degrees, so the output is h wide and w tall.
        final boolean swap = orientation >= 5;
        // A BufferedImage cannot be constructed with TYPE_CUSTOM, so such sources are drawn into
        // an ARGB image instead.
        final int type = src.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : src.getType();
        BufferedImage dest = new BufferedImage(swap ? h : w, swap ? w : h, type);
        Graphics2D g = dest.createGraphics();
        try {
            g.drawImage(src, transform, null);
        } finally {
            g.dispose();
        }
        return dest;
    }
}
