package jp.norrolor.neosj.feature.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.LoginInfo;
import jp.norrolor.neosj.common.path.UserRootPath;

/**
 * 起動時のログインとマスタデータ取得（MasterDataFetcher）をスタンドインサーバーに対して行う。
 */
class MasterDataFetcherTest {

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException e) {
            // 起動済み
        }
        // ダイアログだけが開いて閉じても JavaFX を終わらせない(同じ JVM の後のテストのため)
        Platform.setImplicitExit(false);
        // ダイアログの親になるルートステージ
        onFx(() -> {
            if (NeosApp.stage == null) {
                NeosApp.stage = new Stage();
                NeosApp.stage.setScene(new Scene(new Pane(), 400, 300));
            }
            return null;
        });
    }

    @AfterAll
    static void restoreLogin() {
        saveLogin("100200", "neos-test");
    }

    static void saveLogin(String shop, String password) {
        LoginInfo login = new LoginInfo();
        login.setSaveDir(new File(AppDataInfo.load().getAppDataDir()));
        login.setPpsShopCd(shop);
        login.setPassword(password);
        login.saveToFile();
    }

    @Test
    void loginInfoRoundTripsEncrypted() throws Exception {
        saveLogin("100300", "pw-Zq81");
        LoginInfo loaded = LoginInfo.load();
        assertEquals("100300", loaded.getPpsShopCd());
        assertEquals("pw-Zq81", loaded.getPassword());
        byte[] dat = Files.readAllBytes(Path.of(AppDataInfo.load().getAppDataDir(), "loginInfo.dat"));
        assertFalse(new String(dat, StandardCharsets.ISO_8859_1).contains("pw-Zq81"), "パスワードは暗号化して保存する");
    }

    @Test
    void savedLoginDownloadsAndUnpacksMasterData() throws Exception {
        saveLogin("100200", "neos-test");
        Files.deleteIfExists(UserRootPath.getLocalStoreItem());
        Files.deleteIfExists(UserRootPath.getLocalStoreShop());
        MasterDataFetcher fetcher = new MasterDataFetcher();
        onFx(() -> { fetcher.fetch(); return null; });
        assertFalse(fetcher.isShouldExit());
        assertTrue(Files.size(UserRootPath.getLocalStoreItem()) > 0);
        assertTrue(Files.size(UserRootPath.getLocalStoreShop()) > 0);
    }

    @Test
    void wrongPasswordShowsRefusalThenLoginWhoseCancelEnds() throws Exception {
        saveLogin("100200", "wrong");
        MasterDataFetcher fetcher = new MasterDataFetcher();
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        Platform.runLater(() -> { fetcher.fetch(); done.complete(fetcher.isShouldExit()); });

        Stage error = awaitStage("認証エラー");
        assertEquals("「お客様連絡番号」または「パスワード」が正しくありません",
                onFx(() -> ((Label) error.getScene().lookup("#messageLabel")).getText()));
        onFx(() -> { ((Button) error.getScene().lookup("#closeButton")).fire(); return null; });

        Stage login = awaitStage("ログイン");
        onFx(() -> { ((Button) login.getScene().lookup("#cancelButton")).fire(); return null; });
        assertTrue(done.get(10, TimeUnit.SECONDS), "ログインのキャンセルで起動を終える");
    }

    private static Stage awaitStage(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            Stage found = onFx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()))
                    .map(w -> (Stage) w).findFirst().orElse(null));
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        assertNotNull(null, "ダイアログが表示されない: " + title);
        return null;
    }

    private static <T> T onFx(Callable<T> task) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(task.call());
            } catch (Throwable e) {
                f.completeExceptionally(e);
            }
        });
        return f.get(30, TimeUnit.SECONDS);
    }
}
