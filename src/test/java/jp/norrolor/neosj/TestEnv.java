package jp.norrolor.neosj;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.LoginInfo;
import jp.norrolor.neosj.common.path.UserRootPath;
import jp.norrolor.neosj.stub.StandInServer;

/**
 * テスト共通の環境: ホーム・作業フォルダを一時フォルダに向け、スタンドインサーバーを起動し、
 * app_config.xml をそのポートに向ける。アプリのクラスが読み込まれる前に {@link #init()} を呼ぶこと。
 */
public final class TestEnv {

    private static Path root;
    private static StandInServer server;

    private TestEnv() {
    }

    public static synchronized StandInServer init() {
        if (server != null) {
            return server;
        }
        try {
            Path project = Path.of("").toAbsolutePath();
            root = Files.createTempDirectory("neos-test");
            Path home = Files.createDirectories(root.resolve("home"));
            Path work = Files.createDirectories(root.resolve("work"));
            server = StandInServer.start(0, project.resolve("stubs/data"), root.resolve("store"));
            String config = Files.readString(project.resolve("app_config.xml")).replace("18080", String.valueOf(server.port()));
            Files.writeString(work.resolve("app_config.xml"), config);
            System.setProperty("user.home", home.toString());
            System.setProperty("user.dir", work.toString());
            AppDataInfo info = AppDataInfo.load();
            info.setAppDataDir(Files.createDirectories(root.resolve("data")).toString());
            info.saveToFile();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 起動時と同じく店舗 100200 でログインし、マスタデータ（商品情報・店舗情報）を取得して展開する。
     */
    public static synchronized void login() throws Exception {
        init();
        if (java.nio.file.Files.exists(UserRootPath.getLocalStoreShop())) {
            return;
        }
        LoginInfo login = new LoginInfo();
        login.setSaveDir(new java.io.File(AppDataInfo.load().getAppDataDir()));
        login.setPpsShopCd("100200");
        login.setPassword("neos-test");
        login.saveToFile();
        Class<?> fetcher = Class.forName("jp.norrolor.neosj.feature.boot.MasterDataFetcher");
        java.lang.reflect.Constructor<?> ctor = fetcher.getDeclaredConstructor();
        ctor.setAccessible(true);
        java.lang.reflect.Method fetch = fetcher.getDeclaredMethod("fetch");
        fetch.setAccessible(true);
        fetch.invoke(ctor.newInstance());
    }

    /** スタンドインサーバーが受け取ったものを保存するフォルダ */
    public static Path store() {
        init();
        return root.resolve("store");
    }
}
