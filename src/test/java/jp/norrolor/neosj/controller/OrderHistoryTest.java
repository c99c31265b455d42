/*
 * Saves shomei orders with chosen send states and dates, opens the order history page and checks
 * which orders are listed, that an order past the retention period is deleted with its folder, and
 * that searching by event id or by name narrows the list; a second test copies a completed order
 * and checks the copy's folder, state, step and photo files. Orders saved by other tests share the
 * data folder, so the list is checked with contains rather than an exact match.
 */
package jp.norrolor.neosj.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.util.InputStepUtils;
import jp.norrolor.neosj.feature.tableView.OrderHistoryTableProperty;

/**
 * 発注履歴: 一覧(古いデータの削除・送信完了のみ・検索)と、送信完了した注文の複製のテスト。
 */
class OrderHistoryTest {

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        TestEnv.login();
        FxTestSupport.startFx();
    }

    /** 写真2枚の証明写真注文を、指定の送信状態・状態更新日時で保存する */
    private static Order savedOrder(String name, String eventId, SendState state, LocalDateTime updated) throws Exception {
        // Each order holds two photos in one subevent, written as one-byte files with different
        // bytes.
        Order order = new Order(MenuType.SHOMEI);
        order.setName(name);
        if (eventId != null) {
            Event event = new Event();
            event.setId(eventId);
            order.setEvent(event);
        }
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.SHOMEI).get(0).addSubEvent();
        subEvent.setName("g1");
        for (int i = 1; i <= 2; i++) {
            File jpeg = Files.createTempFile(name, ".jpg").toFile();
            Files.write(jpeg.toPath(), new byte[] { (byte) i });
            // copy() gives each photo a copied file, which the copy test later reads through
            // getCopiedFile.
            subEvent.addPhoto(jpeg).copy();
        }
        order.getSendOrderInfo().setSendState(state);
        order.getSendOrderInfo().setSendStateUpdateDateTime(updated);
        // The order date is set to the same time as the state update.
        order.getSendOrderInfo().setOrderDateTime(updated);
        order.saveToFile();
        return order;
    }

    private static List<String> names(TableView<OrderHistoryTableProperty> table) {
        return table.getItems().stream().map(p -> p.getSummary().getOrderName()).collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void historyCleansOldDataListsCompletedOrdersAndSearches() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        savedOrder("hist-a", null, SendState.COMPLETE, now);
        savedOrder("hist-b", "E24X0099", SendState.COMPLETE, now);
        savedOrder("hist-draft", null, SendState.BEFORE_SENT, now);
        // 400 days back is past the retention period, so opening the page should remove this
        // order.
        Order old = savedOrder("hist-old", null, SendState.COMPLETE, now.minusDays(400));

        // The page is built through loadFXML on the FX thread.
        Parent page = FxTestSupport.fx(() -> NeosApp.loadFXML(new OrderHistoryController()));
        // 一覧は分割ペインの左側
        Node root = ((SplitPane) page.lookup(".split-pane")).getItems().get(0);
        TableView<OrderHistoryTableProperty> table = (TableView<OrderHistoryTableProperty>) root.lookup("#orderHistoryTableView");
        List<String> listed = names(table);
        assertTrue(listed.containsAll(List.of("hist-a", "hist-b")), listed.toString());
        // A draft that was never sent is not listed, since the page shows completed orders only.
        assertFalse(listed.contains("hist-draft"), listed.toString());
        // 保持日数(既定30日)を過ぎた送信完了の注文はフォルダごと削除される
        assertFalse(listed.contains("hist-old"), listed.toString());
        assertFalse(old.getSaveDir().exists());

        TextField search = (TextField) root.lookup("#searchTextField");
        // The event id and the order name each match only hist-b.
        for (String text : List.of("E24X0099", "hist-b")) {
            // Setting the text, running the search and reading the list happen in one FX call, so
            // the list is read after the search has run.
            List<String> found = FxTestSupport.fx(() -> {
                search.setText(text);
                // Firing an ActionEvent runs the search as pressing Enter in the field would.
                search.fireEvent(new ActionEvent());
                return names(table);
            });
            assertEquals(List.of("hist-b"), found, text);
        }
    }

    @Test
    void copyOfCompletedOrderGetsNewIdAndFolderWithItsPhotosAndOriginalStays() throws Exception {
        Order original = savedOrder("hist-copy", null, SendState.COMPLETE, LocalDateTime.now());
        List<File> originalPhotos = original.getAllPhotoInfoStream().map(AbstractPhotoInfo::getCopiedFile).collect(Collectors.toList());

        // The order is reloaded from its folder first, so the copy is made from the saved state.
        Order copy = Order.loadOrder(original.getSaveDir()).getCopyOrder();

        // A different folder name shows the copy got a folder of its own.
        assertNotEquals(original.getSaveDir().getName(), copy.getSaveDir().getName());
        assertEquals(SendState.BEFORE_SENT, copy.getSendOrderInfo().getSendState());
        // The copy starts at the step InputStepUtils gives for SHOMEI copies, which is photo
        // selection.
        assertEquals(InputStepUtils.getCopyTransitionStep(MenuType.SHOMEI), copy.getInputStep());
        assertEquals(InputStep.PHOTO_SELECTION, copy.getInputStep());
        List<File> copied = copy.getAllPhotoInfoStream().map(AbstractPhotoInfo::getCopiedFile).collect(Collectors.toList());
        assertEquals(2, copied.size());
        for (File f : copied) {
            // Each copied photo file sits two levels under the copy's folder, so the photos were
            // copied rather than shared with the original.
            assertEquals(copy.getSaveDir(), f.getParentFile().getParentFile(), f.toString());
            assertTrue(f.isFile(), f.toString());
        }
        // 元の注文はそのまま残る
        assertTrue(originalPhotos.stream().allMatch(File::isFile));
        // Loading the original again shows its name unchanged.
        assertEquals("hist-copy", Order.loadOrder(original.getSaveDir()).getName());
    }
}
