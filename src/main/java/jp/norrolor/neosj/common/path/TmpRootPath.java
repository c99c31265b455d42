/*
 * Creates a thumbnails folder under the JVM temp directory on first class use and hands out that
 * path. A failure to create it surfaces as NeosRuntimeException wrapped in
 * ExceptionInInitializerError.
 */
package jp.norrolor.neosj.common.path;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

public final class TmpRootPath {

    private static Path thumbnails;

    static {
        try {
            String directory = System.getProperty("java.io.tmpdir");
            Path root = Paths.get(directory);
            thumbnails = root.resolve("thumbnails");
            // createDirectory makes only one level, so the temp directory itself must already
            // exist.
            if (!Files.exists(thumbnails)) {
                Files.createDirectory(thumbnails);
            }
        } catch (IOException e) {
            throw new NeosRuntimeException("一時ファイル系のディレクトリの作成に失敗しました。", e);
        }

    }

    public static Path getThumbnailsDir() {
        return thumbnails;
    }
}
