/*
 * Identifies an image file's format through ImageIO by probing its content with the registered
 * readers, not by its extension; only the first matching reader is consulted, and it is disposed
 * after use.
 */
package jp.norrolor.neosj.common.util;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * 画像ファイルの操作を行う。
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 画像ファイルの形式名を取得する。
     * @param file 画像ファイル
     * @return ImageIO の形式名(例: "JPEG")。読み込めない形式の場合は null
     * @throws IOException ファイルの読み込みに失敗した場合
     */
    public static String getImageFormat(File file) throws IOException {
        try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
            // createImageInputStream returns null when no stream provider accepts the input, and
            // that is reported as an I/O failure rather than as an unknown format.
            if (iis == null) {
                throw new IOException("画像ファイルを開けません。" + file);
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            try {
                return reader.getFormatName();
            } finally {
                reader.dispose();
            }
        }
    }
}
