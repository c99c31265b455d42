/*
 * Shows the three-line caption input screen in a Stage of its own and types into the first line,
 * then reads four indicators: the overflow label, the pink area style, the red file-label box and
 * the disabled commit button. type polls until the state equals the expected one. It then waits
 * another 300 ms and reads again, so a state that matched only briefly still fails the assertion.
 */
package jp.norrolor.neosj.controller;

import static jp.norrolor.neosj.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.order.*;
import jp.norrolor.neosj.common.resource.Fonts;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** 3行写植の入力画面で、写植エリアからはみ出した文字が通知され、決定できなくなることのテスト */
class SyasyokuInputOverflowTest {

    /** 入力画面を表示するウインドウ(他のテストの画面遷移の影響を受けないよう専用にする) */
    static Stage screen;

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        TestEnv.login();
        FxTestSupport.startFx();
        Fonts.init();
        fx(() -> {
            FxTestSupport.rootStage();
            // The dedicated Stage is created inside fx, on the FX thread, and each test gives it
            // its own scene.
            screen = new Stage();
            return null;
        });
    }

    /**
     * Looks up a node by id in the dedicated stage's scene, not in NeosApp's stage.
     */
    static Node node(String id) {
        return screen.getScene().getRoot().lookup("#" + id);
    }

    /** 画面の状態: [はみ出し通知あり, 写植エリアがピンク, ファイル名が赤枠, 決定ボタン無効] */
    static List<Boolean> state() throws Exception {
        return fx(() -> List.of(node("overAlertLabel").isVisible(),
                node("syasyokuAreaPane").getStyleClass().contains("background-pink"),
                node("targetFileLabel").getStyleClass().contains("red-box"),
                node("commitButton").isDisabled()));
    }

    /** 1行目に入力し、描画・配置し直しが落ち着いて expected の状態になるまで待つ */
    static List<Boolean> type(String text, List<Boolean> expected) throws Exception {
        fx(() -> {
            ((TextField) node("line1TextField")).setText(text);
            return null;
        });
        List<Boolean> state = state();
        // Retries up to 50 times at 100 ms intervals, roughly 5 seconds, before giving up and
        // reading the final state.
        for (int i = 0; i < 50 && !state.equals(expected); i++) {
            Thread.sleep(100);
            state = state();
        }
        Thread.sleep(300);
        return state();
    }

    @Test
    void overflowingCaptionIsFlaggedAndCannotBeCommitted() throws Exception {
        // 写植入りのL判を選んだスナップ注文に写真1枚
        OrderPhotoInfo photo = TestEnv.captionedSnapPhoto(600, 400);
        Order order = photo.getOrder();
        order.setInputStep(InputStep.SYASYOKU_INPUT_SNAP);
        SubEvent subEvent = photo.getSubEvent();

        fx(() -> {
            // The screen is opened at 1200 by 800 with one sub-event and one photo, the order's
            // input step having been set to SYASYOKU_INPUT_SNAP.
            screen.setScene(new Scene(NeosApp.loadFXML(
                    new SyasyokuInput3LineController(order, List.of(subEvent), List.of(photo))), 1200, 800));
            screen.show();
            return null;
        });

        List<Boolean> fits = List.of(false, false, false, false);
        // A short name fits, so all four indicators are expected to be off.
        assertEquals(fits, type("さくら幼稚園", fits));

        List<Boolean> flagged = List.of(true, true, true, true);
        // The phrase repeated 8 times is long enough that all four indicators are expected to turn
        // on.
        assertEquals(flagged, type("さくら幼稚園 運動会 ".repeat(8), flagged));

        // 短く直せば通知は消え、決定できる
        assertEquals(fits, type("運動会", fits));
        fx(() -> {
            screen.close();
            return null;
        });
    }
}
