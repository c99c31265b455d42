/*
 * Supplies the running version from a bundled properties resource and the newest published version
 * from the server's update information. The current version is loaded once and cached in a static
 * field under the class lock, while the latest version is fetched again on every call.
 */
package jp.norrolor.neosj.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.http.ServerConnectionException;

/**
 * アプリケーションのバージョン(X.Y.Z 形式)を取得する。
 */
public final class VersionUtils {

    /** ビルド時にバージョンが書き込まれるリソース */
    private static final String VERSION_PROPERTIES = "version.properties";

    /**
     * Stays null until the first successful load; a failed load leaves it null, so the next call
     * tries again.
     */
    private static String currentVersion;

    private VersionUtils() {
    }

    /**
     * 実行中のアプリケーションのバージョンを取得する。
     * @return バージョン(X.Y.Z)
     */
    public static synchronized String getCurrentVersion() {
        if (currentVersion == null) {
            // A resource name without a leading slash is resolved relative to NeosApp's package.
            try (InputStream in = NeosApp.class.getResourceAsStream(VERSION_PROPERTIES)) {
                if (in == null) {
                    throw new IOException(VERSION_PROPERTIES + " がありません。");
                }
                Properties properties = new Properties();
                properties.load(in);
                // A missing version key yields an empty string, which is cached like any other
                // value.
                currentVersion = properties.getProperty("version", "").strip();
            } catch (IOException e) {
                throw new NeosRuntimeException("バージョン情報の読み込みに失敗しました。", e);
            }
        }
        return currentVersion;
    }

    /**
     * サーバーの update.xml から最新バージョンを取得する。
     * @return 最新バージョン(X.Y.Z)
     * @throws ServerConnectionException 通信に失敗した場合
     * @throws InterruptedException 通信が中断された場合
     */
    public static String getLatestVersion() throws ServerConnectionException, InterruptedException {
        CommonResponse response = NeosApi.fetchUpdateInfo();
        if (response.isError()) {
            throw new NeosRuntimeException("更新情報の取得に失敗しました。" + response);
        }
        List<String> versions = XPathControl.getAll(response.getBody(), "/update/version");
        if (versions.isEmpty()) {
            throw new NeosRuntimeException("更新情報にバージョンがありません。");
        }
        // Only the first /update/version element counts, with surrounding whitespace removed.
        return versions.get(0).strip();
    }
}
