/*
 * Copies and deletes directory trees with java.nio. copyRecursive walks the source tree and
 * recreates each directory under the destination before copying that directory's files, placing
 * each path by its position relative to the source root. deleteRecursive lists the whole tree,
 * sorts it so children come before their parents, and deletes the entries one by one. Copy
 * failures propagate as IOException, while delete failures are wrapped in NeosRuntimeException.
 */
package jp.norrolor.neosj.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * ファイル・ディレクトリ操作を行う。
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * ディレクトリを配下のファイルごとコピーする。コピー先に同名ファイルがあれば上書きする。
     * @param src コピー元(ファイルまたはディレクトリ)
     * @param dest コピー先
     * @throws IOException コピーに失敗した場合
     */
    public static void copyRecursive(File src, File dest) throws IOException {
        final Path srcPath = src.toPath();
        final Path destPath = dest.toPath();
        Files.walkFileTree(srcPath, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                // For the root directory relativize gives an empty path, so dest itself is
                // created; createDirectories does nothing if the directory already exists.
                Files.createDirectories(destPath.resolve(srcPath.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, destPath.resolve(srcPath.relativize(file).toString()),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * ファイル、またはディレクトリを配下のファイルごと削除する。存在しない場合は何もしない。
     * @param target 削除対象
     */
    public static void deleteRecursive(File target) {
        if (target == null || !target.exists()) {
            return;
        }
        try (Stream<Path> stream = Files.walk(target.toPath())) {
            // 深い階層から削除する
            List<Path> paths = stream.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            for (Path path : paths) {
                Files.delete(path);
            }
        } catch (IOException e) {
            throw new NeosRuntimeException(target + " の削除に失敗しました。", e);
        }
    }
}
