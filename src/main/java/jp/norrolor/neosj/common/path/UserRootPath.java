/*
 * Builds the per-user .neos tree under the home directory once, at class load: LocalStore,
 * LocalStore/#SharedObjects/Neos.swf and LocalStore/logs. Each missing level is created parent
 * first, because createDirectory makes one level at a time. Directory getters return these created
 * paths, while the file getters and getVersionUpDir only resolve names that may not exist yet.
 */
package jp.norrolor.neosj.common.path;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

public final class UserRootPath {
    private static Path store;
    private static Path swf;
    private static Path logs;

    static {
        try {
            String directory = System.getProperty("user.home");
            Path root = Paths.get(directory, ".neos");
            // The checks run in order so each parent exists before its child is made; an
            // IOException at any level skips the remaining levels and fails class initialization.
            if (!Files.exists(root)) {
                Files.createDirectory(root);
            }
            store = root.resolve("LocalStore");
            if (!Files.exists(store)) {
                Files.createDirectory(store);
            }
            Path shared = store.resolve("#SharedObjects");
            if (!Files.exists(shared)) {
                Files.createDirectory(shared);
            }
            swf = shared.resolve("Neos.swf");
            if (!Files.exists(swf)) {
                Files.createDirectory(swf);
            }
            logs = store.resolve("logs");
            if (!Files.exists(logs)) {
                Files.createDirectory(logs);
            }
        } catch (IOException e) {
            throw new NeosRuntimeException(".neosディレクトリの作成に失敗しました。", e);
        }
    }

    public static Path getLocalStoreDir() {
        return store;
    }

    public static Path getLocalStoreItemTar() {
        return store.resolve("item_info.tar");
    }

    public static Path getLocalStoreItem() {
        return store.resolve("item_info.xml");
    }

    public static Path getLocalStoreShop() {
        return store.resolve("shop_info.xml");
    }

    public static Path getLocalStoreEvent() {
        return store.resolve("event_list.xml");
    }


    public static Path getLoginInfo() {
        return store.resolve("loginInfo.dat");
    }

    public static Path getAppDataInfo() {
        return swf.resolve("appDataDir.sol");
    }

    public static Path getLogDir() {
        return logs;
    }


    /**
     * Only resolved; unlike logs, this directory is not created here.
     */
    public static Path getVersionUpDir() {
        return store.resolve("versionUpTmp");
    }
}
