/*
 * Saves orders with chosen display flags, send states and state update times, plus a folder with
 * no saved order in it, then runs the two cleanup calls used by the basic settings screen and
 * checks which folders remain. Orders that are kept are deleted at the end because all tests share
 * one data folder.
 */
package jp.norrolor.neosj.common.entity.order;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;

/**
 * 基本設定「保持期間外の履歴とキャッシュ」の削除。
 */
class OrderCacheClearTest {

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        // 起動時と同じくログインしてマスタデータ（店舗情報）を取得する
        TestEnv.login();
    }

    private static Order saveOrder(boolean display, SendState state, int daysAgo) {
        Order order = new Order(MenuType.SNAPSNAP);
        order.setDisplay(display);
        order.getSendOrderInfo().setSendState(state);
        // The update time is moved back by the given number of days, which is what places an order
        // inside or outside the retention period in this test.
        order.getSendOrderInfo().setSendStateUpdateDateTime(LocalDateTime.now().minusDays(daysAgo));
        order.saveToFile();
        return order;
    }

    @Test
    void 期間外の注文と概要のない注文フォルダが削除される() throws Exception {
        int days = BasicDefaultConfig.load().getBasicConfig().getHistoryRetentionDays();
        // Five days past the retention period puts these orders outside it whatever number of days
        // is configured.
        Order oldSent = saveOrder(true, SendState.COMPLETE, days + 5);
        Order oldHidden = saveOrder(false, SendState.BEFORE_SENT, days + 5);
        Order oldUnsent = saveOrder(true, SendState.BEFORE_SENT, days + 5);
        Order recentSent = saveOrder(true, SendState.COMPLETE, 1);
        // The orphan folder sits beside the saved order folders but holds only a photo and no
        // saved order.
        File orphan = new File(oldSent.getSaveDir().getParentFile(), "ORPHAN0123456789");
        Files.createDirectories(new File(orphan, "photos").toPath());
        Files.writeString(new File(orphan, "photos/a.jpg").toPath(), "x");

        // BasicConfigController#clearOrderCache と同じ順
        Order.cleanOutOfDateOrderDatas();
        Order.cleanTempOrderDatas();

        assertFalse(oldSent.getSaveDir().exists());
        assertFalse(oldHidden.getSaveDir().exists());
        assertFalse(orphan.exists());
        assertTrue(oldUnsent.getSaveDir().exists(), "表示中で未送信の注文は残す");
        assertTrue(recentSent.getSaveDir().exists(), "保持期間内の注文は残す");
        // The kept orders are deleted by hand so later tests do not see them in the shared data
        // folder.
        oldUnsent.delete();
        recentSent.delete();
    }
}
