/*
 * Drives two order flows through the real screens on the FX thread: an omakase order built from an
 * organiser selection and a typed event name, and a quick upload order from the event list with
 * folders of folders as middle categories. Each flow drops generated JPEG folders on the drop
 * pane, waits for the photos to be read, picks the first item, and steps on to sending. The send
 * watch task started in setUp sends the order to the StandInServer, and sent waits until that
 * server marks the order completed, then parses the XML it stored. The server's journal file is
 * read to count event queries.
 */
package jp.norrolor.neosj.controller;

import static jp.norrolor.neosj.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.NeosThreadPoolManager;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.feature.sendOrder.SendOrderWatchTask;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * おまかせ(主催団体とイベント名を入力して作るイベント)とクイックアップロード(中区分つき)の注文を、
 * 画面どおりに内容確認まで進め、送信する XML を確かめるテスト。
 */
class OmakaseQuickUploadOrderTest {

    private final XPath xpath = XPathFactory.newInstance().newXPath();

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        TestEnv.login();
        startFx();
        // 起動時と同じく送信待ちの注文を送る監視タスクを動かす
        NeosThreadPoolManager.getInstance().getSendOrderWatchThreadPool().submit(SendOrderWatchTask.getInstance());
    }

    @Test
    void omakaseOrderNamesOrganiserGroupAndTypedEventNameInNetEvent() throws Exception {
        // The count before the flow is kept so the later check only sees queries made by this
        // flow.
        long callsBefore = eventCalls();
        Order order = new Order(MenuType.OMAKASE);
        fx(() -> {
            showStage();
            NeosApp.setScene(new EventSelectionOmakaseController(order));
            root().applyCss();
            return null;
        });
        // 主催団体は shopAttr 400/401/402 のものだけ(300 の商店会は出ない)
        TableView<?> groups = fx(() -> (TableView<?>) root().lookup("#groupTableView"));
        // Four organisers are expected in the table for the shop data served by the server.
        assertEquals(4, groups.getItems().size());
        fx(() -> {
            groups.getSelectionModel().select(0);
            return null;
        });
        // Selecting the first row sets the order's organiser right away, before any Next.
        assertEquals("G0001", order.getEvent().getEventerId());

        // イベント名が空なら次へ進めない
        Platform.runLater(FxTestSupport::next);
        // The Next above is queued with runLater rather than through fx, so the test thread goes
        // on at once to find and close the message dialog that the empty name brings up.
        assertEquals("イベント名を入力してください。", closeDialog());
        assertEquals(InputStep.ORGANIZER_SELECTION, order.getInputStep());

        fx(() -> {
            ((TextField) root().lookup("#eventNameTextField")).setText("おまかせ発表会");
            return next();
        });
        assertEquals(InputStep.PHOTO_SELECTION, order.getInputStep());
        // 主催団体からイベントを作るので、イベント一覧やステータスは問い合わせない
        assertEquals(callsBefore, eventCalls());

        Path photos = Files.createTempDirectory("omakase");
        // Two subfolders with 2 and 1 photos give the 3 photos the drop helper waits for.
        drop(List.of(jpegFolder(photos, "sub1", 2), jpegFolder(photos, "sub2", 1)), order, 3);
        chooseFirstItemAndConfirm(order, InputStep.SNA_OMAKASE_SERIES_GOODS_SETTINGS, InputStep.CONFIRM_ORDER_OMAKASE);

        Document netEvent = sent(order, "net_event.xml");
        assertEquals("おまかせ発表会", xpath.evaluate("/event/event-name", netEvent));
        assertEquals("G0001", xpath.evaluate("/event/eventer-id", netEvent));
        // The 3 images counted here are the 3 dropped photos.
        assertEquals("3", xpath.evaluate("count(//subevent/images/image)", netEvent));
    }

    @Test
    void quickUploadFolderOfFoldersBecomesMiddleCategoriesInTheSentXml() throws Exception {
        Order order = new Order(MenuType.QUICK_UPLOAD);
        fx(() -> {
            showStage();
            NeosApp.setScene(new EventSelectionController(order));
            ((TableView<?>) root().lookup("#eventTableView")).getSelectionModel().select(0);
            return next();
        });
        assertEquals(InputStep.PHOTO_SELECTION, order.getInputStep());
        // Selecting row 0 of the event table picks this event id from the served list.
        assertEquals("E24Q0001", order.getEvent().getId());

        // 中区分のフォルダ(その中にサブイベントのフォルダ)を2つ落とす
        Path root = Files.createTempDirectory("quick");
        Path classA = Files.createDirectories(root.resolve("ばら組"));
        Path classB = Files.createDirectories(root.resolve("ゆり組"));
        jpegFolder(classA, "a1", 1);
        jpegFolder(classA, "a2", 1);
        jpegFolder(classB, "b1", 2);
        // The first class folder holds 1 + 1 photos and the second 2, so 4 in all.
        drop(List.of(classA.toFile(), classB.toFile()), order, 4);
        // Only middle categories that received subevents are listed, in drop order.
        assertEquals(List.of("ばら組", "ゆり組"),
                order.getAllMiddleCategoryStream().filter(m -> !m.getSubEventList().isEmpty()).map(m -> m.getName()).toList());

        chooseFirstItemAndConfirm(order, InputStep.QUICK_UPLOAD_PRODUCT_SETTINGS, InputStep.CONFIRM_ORDER_QUICK_UPLOAD);

        Document netEvent = sent(order, "net_event.xml");
        // The XPath finds the subevent named a2, takes its group-seq and returns the name of the
        // group with that seq, so each subevent is checked against its class folder.
        assertEquals("ばら組", xpath.evaluate("//subevent-group[@seq=//subevent[subevent-name='a2']/@group-seq]/@subevent-group-name", netEvent));
        assertEquals("ゆり組", xpath.evaluate("//subevent-group[@seq=//subevent[subevent-name='b1']/@group-seq]/@subevent-group-name", netEvent));
        Document netOrder = sent(order, "net_order.xml");
        assertEquals("3", xpath.evaluate("count(//items/item[@id='538001'])", netOrder));
        // The image count must match the 4 dropped photos.
        assertEquals("4", xpath.evaluate("count(//items/item/images/image)", netOrder));
    }

    /** 見本番号 → 商品設定(先頭の商品を選ぶ) → 内容確認 と画面を進める */
    private static void chooseFirstItemAndConfirm(Order order, InputStep goods, InputStep confirm) throws Exception {
        // Each Next runs through fx, so the step can be checked as soon as it returns.
        fx(FxTestSupport::next);
        assertEquals(InputStep.SAMPLE_NUMBER_EDIT, order.getInputStep());
        fx(FxTestSupport::next);
        assertEquals(goods, order.getInputStep());
        // The first entry of the snap item combo box is chosen before the last Next, which moves
        // to the confirm step.
        fx(() -> {
            ((ComboBox<?>) root().lookup("#snapItemComboBox")).getSelectionModel().select(0);
            return next();
        });
        assertEquals(confirm, order.getInputStep());
    }

    /** データ送付方法(インターネット)を選んで送信し、スタンドインが受け取った XML を返す */
    private Document sent(Order order, String name) throws Exception {
        // An order already at SEND_DATA skips the two Next presses; otherwise the first reaches
        // order method selection and the second starts sending.
        if (order.getInputStep() != InputStep.SEND_DATA) {
            fx(FxTestSupport::next);
            assertEquals(InputStep.ORDER_METHOD_SELECTION, order.getInputStep());
            fx(FxTestSupport::next);
        }
        // The server stores each order under the name of the order's save folder.
        Path stored = TestEnv.store().resolve("orders").resolve(order.getSaveDir().getName());
        // Polls every 100 ms for up to 600 rounds, about one minute.
        for (int i = 0; i < 600 && !completed(stored); i++) {
            Thread.sleep(100);
        }
        assertTrue(completed(stored));
        // Both XML files are read from prep/001 under the stored order.
        Path xml = stored.resolve("prep/001").resolve(name);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
    }

    /** スタンドインが受けたイベント一覧・ステータスの問い合わせ数 */
    private static long eventCalls() throws Exception {
        Path journal = TestEnv.store().resolve("journal.jsonl");
        // Each journal line mentioning get_netentry_event counts as one query; a missing journal
        // means none yet.
        return Files.exists(journal) ? Files.readAllLines(journal).stream().filter(l -> l.contains("get_netentry_event")).count() : 0;
    }

    private static boolean completed(Path stored) throws Exception {
        Path check = stored.resolve("check.txt");
        // An order counts as sent once check.txt exists and contains "status completed".
        return Files.exists(check) && Files.readString(check).contains("status completed");
    }

    /** フォルダをスナップのドロップ領域に落とし、写真の取り込みを待つ */
    private static void drop(List<File> files, Order order, int photos) throws Exception {
        fx(() -> FxTestSupport.drop(files));
        // Waits up to about 30 seconds for the expected number of photos to have a readable size.
        for (int i = 0; i < 300 && imported(order) < photos; i++) {
            Thread.sleep(100);
        }
        assertEquals(photos, imported(order));
        // After import the Next button may still be disabled for a moment, so this waits up to
        // about 10 seconds for it to become enabled.
        for (int i = 0; i < 100 && fx(() -> root().lookup("#nextButton").isDisabled()); i++) {
            Thread.sleep(100);
        }
    }

    /** 開いているメッセージダイアログの文言を返して閉じる */
    private static String closeDialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            // Looks for a showing window other than the main stage that has a messageLabel node.
            String text = fx(() -> Window.getWindows().stream()
                    .filter(w -> w != NeosApp.stage && w.isShowing() && w.getScene().lookup("#messageLabel") != null)
                    .findFirst().map(w -> {
                        // The label is read and the window closed in the same FX call.
                        String message = ((Label) w.getScene().lookup("#messageLabel")).getText();
                        ((Stage) w).close();
                        return message;
                    }).orElse(null));
            if (text != null) {
                return text;
            }
            Thread.sleep(100);
        }
        // After about 10 seconds without a dialog it returns null, which then fails the caller's
        // assertEquals.
        return null;
    }

    private static File jpegFolder(Path parent, String name, int count) throws Exception {
        Path dir = Files.createDirectories(parent.resolve(name));
        for (int i = 1; i <= count; i++) {
            // Files are 60 by 40 black JPEGs named folder_index.jpg, for example a1_1.jpg.
            TestEnv.jpeg(dir.resolve(name + "_" + i + ".jpg").toFile(), 60, 40);
        }
        return dir.toFile();
    }
}
