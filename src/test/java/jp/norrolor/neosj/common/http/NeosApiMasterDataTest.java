/*
 * Calls NeosApi.downloadMasterData after saving a login through TestEnv, first with a wrong
 * password and an unknown shop, then with the valid login, and checks the error message and the
 * entry names in the downloaded tar. Each case saves its login before calling, since the call
 * itself takes no login arguments.
 */
package jp.norrolor.neosj.common.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.api.CommonResponse;

/**
 * スタンドインサーバーの認証とマスタデータ配信を、クライアントの NeosApi 経由で確認する。
 */
class NeosApiMasterDataTest {

    @BeforeAll
    static void setUp() {
        TestEnv.init();
    }

    @AfterAll
    static void restoreLogin() {
        // The valid login is saved again after the class so later tests in the same JVM do not
        // inherit a wrong one.
        TestEnv.saveLogin("100200", "neos-test");
    }

    @Test
    void refusesBadLoginAndServesMasterTar() throws Exception {
        Path tar = Files.createTempFile("master", ".tar");
        // 誤ったパスワード・未登録の店舗はどちらも認証エラー
        for (String[] bad : new String[][] { { "100200", "wrong" }, { "999999", "neos-test" } }) {
            TestEnv.saveLogin(bad[0], bad[1]);
            CommonResponse refused = new NeosApi().downloadMasterData(tar);
            // The shop code is the assertion message, so a failure names the case.
            assertTrue(refused.isError(), bad[0]);
            assertEquals("「お客様連絡番号」または「パスワード」が正しくありません", refused.getDisplayErrorMessage());
        }

        TestEnv.saveLogin("100200", "neos-test");
        CommonResponse ok = new NeosApi().downloadMasterData(tar);
        assertFalse(ok.isError());
        Set<String> names = new HashSet<>();
        try (InputStream in = Files.newInputStream(tar); TarArchiveInputStream t = new TarArchiveInputStream(in)) {
            for (ArchiveEntry e; (e = t.getNextEntry()) != null;) {
                names.add(e.getName());
            }
        }
        // Exactly these two entries are expected; an extra or missing entry fails.
        assertEquals(Set.of("item_info.xml", "shop_info.xml"), names);
    }
}
