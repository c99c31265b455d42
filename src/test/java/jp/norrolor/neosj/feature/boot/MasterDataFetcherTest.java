/*
 * Exercises startup login and master data download. TestEnv.saveLogin writes credentials,
 * MasterDataFetcher.fetch runs on the FX thread, and the results are read from isShouldExit and
 * the local item and shop store files. The wrong-password test starts fetch with Platform.runLater
 * and does not wait, because fetch opens dialogs. The test thread finds those dialogs by title
 * with awaitStage and presses their buttons. AfterAll puts back the login that the download test
 * uses.
 */
package jp.norrolor.neosj.feature.boot;

import static jp.norrolor.neosj.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.FxTestSupport;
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
        FxTestSupport.startFx();
        // ダイアログの親になるルートステージ
        fx(FxTestSupport::rootStage);
    }

    @AfterAll
    static void restoreLogin() {
        // Puts back the login that savedLoginDownloadsAndUnpacksMasterData uses, since the other
        // tests here overwrite the saved login.
        TestEnv.saveLogin("100200", "neos-test");
    }

    @Test
    void loginInfoRoundTripsEncrypted() throws Exception {
        TestEnv.saveLogin("100300", "pw-Zq81");
        LoginInfo loaded = LoginInfo.load();
        assertEquals("100300", loaded.getPpsShopCd());
        assertEquals("pw-Zq81", loaded.getPassword());
        // The raw file is read as ISO-8859-1, which maps every byte to a character, so the plain
        // password can be searched for directly.
        byte[] dat = Files.readAllBytes(Path.of(AppDataInfo.load().getAppDataDir(), "loginInfo.dat"));
        assertFalse(new String(dat, StandardCharsets.ISO_8859_1).contains("pw-Zq81"), "パスワードは暗号化して保存する");
    }

    @Test
    void savedLoginDownloadsAndUnpacksMasterData() throws Exception {
        TestEnv.saveLogin("100200", "neos-test");
        // Both local stores are deleted first, so a nonzero size afterwards shows that this fetch
        // wrote them.
        Files.deleteIfExists(UserRootPath.getLocalStoreItem());
        Files.deleteIfExists(UserRootPath.getLocalStoreShop());
        MasterDataFetcher fetcher = new MasterDataFetcher();
        fx(() -> { fetcher.fetch(); return null; });
        assertFalse(fetcher.isShouldExit());
        assertTrue(Files.size(UserRootPath.getLocalStoreItem()) > 0);
        assertTrue(Files.size(UserRootPath.getLocalStoreShop()) > 0);
    }

    @Test
    void wrongPasswordShowsRefusalThenLoginWhoseCancelEnds() throws Exception {
        TestEnv.saveLogin("100200", "wrong");
        MasterDataFetcher fetcher = new MasterDataFetcher();
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        // The future completes with isShouldExit once fetch returns, so done.get waits until the
        // cancelled login has ended fetch.
        Platform.runLater(() -> { fetcher.fetch(); done.complete(fetcher.isShouldExit()); });

        Stage error = awaitStage("認証エラー");
        assertEquals("「お客様連絡番号」または「パスワード」が正しくありません",
                fx(() -> ((Label) error.getScene().lookup("#messageLabel")).getText()));
        fx(() -> { ((Button) error.getScene().lookup("#closeButton")).fire(); return null; });

        Stage login = awaitStage("ログイン");
        fx(() -> { ((Button) login.getScene().lookup("#cancelButton")).fire(); return null; });
        // True means startup should exit; 10 seconds are allowed after the cancel.
        assertTrue(done.get(10, TimeUnit.SECONDS), "ログインのキャンセルで起動を終える");
    }

    private static Stage awaitStage(String title) throws Exception {
        // Polls the open windows on the FX thread up to 100 times at 100 ms and returns the first
        // Stage whose title matches.
        for (int i = 0; i < 100; i++) {
            Stage found = fx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()))
                    .map(w -> (Stage) w).findFirst().orElse(null));
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        // Reached only after every poll found nothing; the null value always fails the assertion,
        // which reports the missing dialog title.
        assertNotNull(null, "ダイアログが表示されない: " + title);
        return null;
    }
}
