/*
 * Takes a SNAPSNAP order through event selection, a folder drop, sample-number editing, goods
 * settings and confirmation. It uses FxTestSupport helpers (fx, next, drop, dialog, root) on the
 * current scene and checks the order's input step after each move. The net_order and net_event XML
 * are then queried, and the order is saved and reloaded to confirm it reopens on the confirmation
 * step. The second test covers refusals: a resend prompt for an already sent event, a non-JPEG
 * file in a dropped folder, and the save prompt when returning to the top screen.
 */
package jp.norrolor.neosj.controller;

import static jp.norrolor.neosj.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.xpath.XPathFactory;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderSummary;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.controller.factory.StepControllerFactory;
import jp.norrolor.neosj.feature.sendOrder.NetEventGenerator;
import jp.norrolor.neosj.feature.sendOrder.NetOrderGenerator;
import jp.norrolor.neosj.feature.tableView.EventTableProperty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** スナップスナップの注文を、イベント選択から内容確認・一時保存まで画面どおりに進めるテスト */
class SnaSeriesOrderChainTest {

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        TestEnv.login();
        startFx();
        // The stage is shown on the FX thread so that the setScene and root lookups below have a
        // window to act on.
        fx(FxTestSupport::showStage);
    }

    @Test
    void snapSnapOrderFromEventToConfirmNamesEachPhotoInNetOrder() throws Exception {
        Path folders = Files.createTempDirectory("snap");
        // There are two folders with two JPEGs each. jpegFolder names files after the folder's
        // last character, giving IMG_A1, IMG_A2, IMG_B1 and IMG_B2.
        List<File> dropped = List.of(jpegFolder(folders, "運動会A", 2), jpegFolder(folders, "運動会B", 2));
        Order order = new Order(MenuType.SNAPSNAP);

        // イベント選択: スタンドインの一覧から(未送信の) E24S0002 を選んで次へ
        fx(() -> {
            NeosApp.setScene(new EventSelectionController(order));
            selectEvent("E24S0002");
            return next();
        });
        // The order name is expected to be taken from the selected event.
        assertEquals(InputStep.PHOTO_SELECTION, order.getInputStep());
        assertEquals("ひまわり保育園 夏祭り", order.getName());

        // 2つのフォルダをスナップのドロップ領域に落とす
        fx(() -> drop(dropped));
        // imported waits for 4 photos and an enabled next button. Each dropped folder becomes a
        // sub-event named after the folder, in drop order.
        assertEquals(4, imported(order, 4));
        assertEquals(List.of("運動会A", "運動会B"), order.getAllSubEvent().map(SubEvent::getName).toList());

        // 見本番号 → 商品設定(L判 プリント) → 内容確認
        fx(FxTestSupport::next);
        assertEquals(InputStep.SAMPLE_NUMBER_EDIT, order.getInputStep());
        // 開始番号が重なると先へ進めない
        fx(() -> secondStartNo("2"));
        assertTrue(dialog(FxTestSupport::next, "閉じる").contains("見本番号が重複する箇所があります"));
        assertEquals(InputStep.SAMPLE_NUMBER_EDIT, order.getInputStep());
        fx(() -> secondStartNo("3"));
        fx(FxTestSupport::next);
        assertEquals(InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS, order.getInputStep());
        fx(() -> {
            ComboBox<?> item = (ComboBox<?>) root().lookup("#snapItemComboBox");
            item.getSelectionModel().select(0);
            return next();
        });
        assertEquals(InputStep.CONFIRM_ORDER_SNAP, order.getInputStep());

        // net_order: サブイベントごとに選んだ商品と写真、見本番号の範囲
        Document netOrder = TestEnv.xml(new NetOrderGenerator(order).generate());
        // One item with id 447001 per sub-event, each with two images, and an overall sample range
        // of 1 to 4 from the starts 1 and 3.
        assertEquals("2", eval("count(//items/item[@id='447001'][count(images/image)=2])", netOrder));
        assertEquals("447001", eval("//category-info/item-id", netOrder));
        assertEquals("1-4", eval("concat(//category-info/start-sample-no,'-',//category-info/end-sample-no)", netOrder));
        // net_event: 写真ごとのファイル名と見本番号
        Document netEvent = TestEnv.xml(new NetEventGenerator(order).generate());
        // The sample numbers follow file order: A1 and A2 take 1 and 2, and B1 and B2 take 3 and
        // 4.
        assertEquals("1 2 3 4", String.join(" ", List.of("IMG_A1.jpg", "IMG_A2.jpg", "IMG_B1.jpg", "IMG_B2.jpg").stream()
                .map(f -> eval("//image[file-name='" + f + "']/@sample-no", netEvent)).toList()));

        // 一時保存して TOP の一覧から開き直すと、同じ内容確認画面に戻る
        order.saveToFile();
        // The saved order is found among the summaries by its save directory, so other saved
        // orders in the list do not matter.
        OrderSummary saved = Order.loadSummaries().stream()
                .filter(o -> o.getSaveDir().equals(order.getSaveDir())).findFirst().orElseThrow();
        Order reopened = Order.loadOrder(saved.getSaveDir());
        assertEquals(InputStep.CONFIRM_ORDER_SNAP, reopened.getInputStep());
        fx(() -> {
            // Building the controller for the reloaded order checks that the factory can create
            // the confirmation screen from the loaded step; failure would show up as an exception.
            NeosApp.setScene(StepControllerFactory.create(reopened));
            return null;
        });
    }

    /**
     * Checked XPath exceptions are wrapped as IllegalStateException so that eval can be called
     * inside the stream lambda above.
     */
    private static String eval(String path, Document doc) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(path, doc);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void sentEventAsksFirstBrokenJpegIsRefusedAndLeavingAsks() throws Exception {
        // A temp directory gets a subfolder named bad. jpegFolder writes IMG_d1.jpg there (from
        // the last character of bad), and FAKE.jpg holds plain text.
        Path folder = Files.createDirectories(Files.createTempDirectory("bad").resolve("bad"));
        jpegFolder(folder.getParent(), "bad", 1);
        Files.writeString(folder.resolve("FAKE.jpg"), "not a jpeg");
        Order order = new Order(MenuType.SNAPSNAP);
        fx(() -> {
            NeosApp.setScene(new EventSelectionController(order));
            return selectEvent("E24S0005");
        });
        // 送信済みのイベント(E24S0005)は再送信の確認を出し、キャンセルならそのまま
        assertTrue(dialog(FxTestSupport::next, "キャンセル").contains("すでに発注作業がされたイベント"));
        // Cancelling the resend prompt leaves the order on EVENT_SELECTION, and an unsent event is
        // chosen next.
        assertEquals(InputStep.EVENT_SELECTION, order.getInputStep());
        fx(() -> {
            selectEvent("E24S0002");
            return next();
        });

        // JPEG でないファイルはコードの文言で断られ、エラーを見るまで先へ進めない
        assertTrue(dialog(() -> drop(List.of(folder.toFile())), "閉じる").contains("FAKE.jpgの、JPEG構造が正しくありません"));
        // Only the valid JPEG is imported; the fake file is refused with its file name in the
        // message.
        assertEquals(1, imported(order, 1));
        // Next stays refused while the import error remains, so the step is still PHOTO_SELECTION.
        assertTrue(dialog(FxTestSupport::next, "閉じる").contains("エラーを確認してください"));
        assertEquals(InputStep.PHOTO_SELECTION, order.getInputStep());

        // TOP へ戻る前に保存するか尋ね、キャンセルならその画面に留まる
        assertTrue(dialog(() -> ((Button) root().lookup("#returnToTopButton")).fire(), "キャンセル")
                .contains("作業を中断してTOP画面に戻ります"));
        // The drop pane is still found, which shows the screen did not change after the cancel.
        assertNotNull(root().lookup(".file-drop-pane"));
    }

    /**
     * Creates the folder if needed and writes count JPEGs of 60 by 40, numbered from 1.
     */
    private static File jpegFolder(Path parent, String name, int count) throws Exception {
        Path dir = Files.createDirectories(parent.resolve(name));
        for (int i = 1; i <= count; i++) {
            TestEnv.jpeg(dir.resolve("IMG_" + name.charAt(name.length() - 1) + i + ".jpg").toFile(), 60, 40);
        }
        return dir.toFile();
    }

    @SuppressWarnings("unchecked")
    private static Void selectEvent(String id) {
        TableView<EventTableProperty> events = (TableView<EventTableProperty>) root().lookup("#eventTableView");
        // orElseThrow fails the test if the event id is not in the table.
        events.getSelectionModel().select(events.getItems().stream().filter(e -> e.getEvent().getId().equals(id)).findFirst().orElseThrow());
        return null;
    }

    /** 見本番号画面の2行目のサブイベントの開始番号を入力する */
    private static Void secondStartNo(String text) {
        // CSS and layout are applied so that lookupAll reaches text fields inside nested content.
        // The second TextField found, at index 1, is taken as the second sub-event's start number.
        root().applyCss();
        ((Pane) root()).layout();
        ((TextField) root().lookupAll(".text-field").stream().filter(TextField.class::isInstance).toList().get(1)).setText(text);
        return null;
    }

    /** 取り込み中は押せない「次へ」が押せるまで待ち、取り込めた写真の数を返す */
    private static long imported(Order order, int expected) throws Exception {
        long count = 0;
        // Polls every 100 ms up to 300 times. Because of short-circuit evaluation, the FX button
        // check runs only once the count has reached expected. On timeout, the last count is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 300 && (count < expected || fx(() -> root().lookup("#nextButton").isDisabled())); i++) {
            Thread.sleep(100);
            count = FxTestSupport.imported(order);
        }
        return count;
    }
}
