/*
 * Builds application file paths against the working directory read once from the user.dir property
 * at class load. Every getter derives its path from that fixed root, so later changes to the
 * property are not seen.
 */
package jp.norrolor.neosj.common.path;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class AppRootPath {
    private static Path root;

    static {
        String directory = System.getProperty("user.dir");
        root = Paths.get(directory);
    }

    public static Path resolve(String first, String... more) {
        // An absolute argument replaces the root, as Path.resolve does.
        return root.resolve(Paths.get(first, more));
    }

    public static Path getAppConfig() {
        return Paths.get(root.toString(), "app_config.xml");
    }

    public static Path getAppDir() {
        return Paths.get(root.toString());
    }

    public static Path getBasicConfig() {
        return Paths.get(root.toString()).resolve("basicConfig.dat");
    }

    public static Path getLockFile() {
        return Paths.get(root.toString()).resolve("lock");
    }

}
