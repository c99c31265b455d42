/*
 * Runs the print ordering screens on the FX thread for group-photo and digital-camera print
 * orders, then checks the generated net_order.xml with XPath. Each test builds an Order with
 * numbered photos and sets its input step. It shows the step's controller through
 * StepControllerFactory, works the controls it finds by CSS selector, and advances with
 * transitionToNext. The helpers keep an ordering rule: show sets the step before the factory runs,
 * because the factory picks the controller from the order's current step.
 * enterQuantitiesAndConfirm expects the order to already sit on the quantity step.
 */
package jp.norrolor.neosj.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderCategory;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.controller.factory.StepControllerFactory;
import jp.norrolor.neosj.feature.sendOrder.NetOrderGenerator;
import jp.norrolor.neosj.feature.tableView.OrderQuantityTableProperty;

/**
 * 単体集合・かんたんデジカメプリント: 商品の設定 → 注文枚数 → 内容確認 と画面を進め、net_order.xml に載る内容を確かめる。
 */
class PrintQuantityOrderTest {

    /**
     * One XPath instance shared by every test here; it is only used on the test thread after fx
     * has returned.
     */
    private static final XPath XPATH = XPathFactory.newInstance().newXPath();

    @BeforeAll
    static void setUp() throws Exception {
        // The environment and login are set up before the FX toolkit starts, and rootStage is
        // called on the FX thread before any test calls show.
        TestEnv.init();
        FxTestSupport.startFx();
        TestEnv.login();
        fx(FxTestSupport::rootStage);
    }

    @Test
    void groupPhotoQuantitiesReachNetOrderAndZeroPhotoIsDropped() throws Exception {
        // Three photos G0, G1 and G2 go into the first group, so the quantities 2, 0 and 3 below
        // apply to them in that order.
        Order order = order(MenuType.GROUP_PHOTO, PhotoType.GROUP_PHOTO, "G", 3);
        order.setOrderCategory(OrderCategory.NORMAL_DATA);
        Document doc = fx(() -> {
            // The trimming and caption toggles are set to their no option and the first item is
            // chosen, so the settings screen has a complete choice before it is advanced.
            StepController goods = show(order, InputStep.GROUP_PHOTO_PRODUCT_SETTINGS);
            ((ToggleButton) find("#groupTrimmingNoToggle")).setSelected(true);
            ((ToggleButton) find("#groupSyasyokuNoToggle")).setSelected(true);
            ((ComboBox<?>) find("#groupItemComboBox")).getSelectionModel().selectFirst();
            // Advancing moves the order's input step on, and enterQuantitiesAndConfirm asserts
            // that it landed on ORDER_QUANTITY_INPUT.
            goods.transitionToNext();
            return enterQuantitiesAndConfirm(order, InputStep.ORDER_QUANTITY_INPUT, "2", "0", "3");
        });
        // G1 got quantity 0, so only G0 and G2 are expected as images, and the sample-number range
        // is expected to cover just those two, 1 to 2.
        assertEquals(2.0, XPATH.evaluate("count(//images/image)", doc, XPathConstants.NUMBER));
        assertEquals("2", XPATH.evaluate("//image[@id='G0']/@quantity", doc));
        assertEquals("3", XPATH.evaluate("//image[@id='G2']/@quantity", doc));
        assertEquals("1", XPATH.evaluate("//category-info/start-sample-no", doc));
        assertEquals("2", XPATH.evaluate("//category-info/end-sample-no", doc));
    }

    @Test
    void changingGroupPhotoItemOnReturnDropsGroupOwnSetting() throws Exception {
        // A single photo H0 is enough, because the test only follows whether the group's own
        // setting survives an item change.
        Order order = order(MenuType.GROUP_PHOTO, PhotoType.GROUP_PHOTO, "H", 1);
        // The sub-event is captured now so that its setting id can be checked after the screens
        // have been rebuilt.
        SubEvent subEvent = order.getAllSubEvent().findFirst().orElseThrow();
        int items = fx(() -> {
            GroupPhotoGoodsSettingController goods = (GroupPhotoGoodsSettingController) show(order, InputStep.GROUP_PHOTO_PRODUCT_SETTINGS);
            ((ComboBox<?>) find("#groupItemComboBox")).getSelectionModel().selectFirst();
            // グループごとの設定画面で OK (グループ独自の設定が結びつく)
            goods.groupSubEventSettingButtonOnAction(null);
            // The sub-event setting screen is constructed and shown directly rather than through
            // the factory. Selecting row 0 and pressing OK attaches a group-specific setting.
            GroupPhotoGoodsSubEventSettingController sub = new GroupPhotoGoodsSubEventSettingController(order);
            NeosApp.setScene(sub);
            ((TableView<?>) find("#subEventTable")).getSelectionModel().select(0);
            sub.okButtonOnClick(null);
            // 商品の設定に戻って商品を変える
            show(order, InputStep.GROUP_PHOTO_PRODUCT_SETTINGS);
            // This is a precondition: the group's own setting must be present before the item
            // changes, so the later null check shows that the change removed it.
            assertNotNull(subEvent.getGoodsSampleTypeSettingId());
            ComboBox<?> itemComboBox = (ComboBox<?>) find("#groupItemComboBox");
            // selectLast picks a different item only when the list has more than one entry, which
            // the assertion after the callable checks.
            itemComboBox.getSelectionModel().selectLast();
            return itemComboBox.getItems().size();
        });
        assertTrue(1 < items);
        assertNull(subEvent.getGoodsSampleTypeSettingId());
        // After the group's own setting is dropped, one type setting is expected to remain in the
        // order's list.
        assertEquals(1, order.getGoodsSampleSetting().getTypeSettingList().size());
    }

    @Test
    void digicameItemAndDatePrintReachEveryPrintedPhotoWithSubEventOverride() throws Exception {
        // Photos D0 and D1 sit in group g1, and a second sub-event g2 holds E0, so one group can
        // take its own item.
        Order order = order(MenuType.DIGICAME_PRINT, PhotoType.DIGICAME, "D", 2);
        SubEvent second = order.getMiddleCategoryList(PhotoType.DIGICAME).get(0).addSubEvent();
        second.setName("g2");
        second.addPhoto(jpeg()).setId("E0");
        Document doc = fx(() -> {
            StepController goods = show(order, InputStep.DIGICAME_PRINT_PRODUCT_SETTINGS);
            ((ComboBox<?>) find("#itemComboBox")).getSelectionModel().select(1);
            ((ToggleButton) find("#isDatePrintToggleTrue")).setSelected(true);
            // サブイベントごとの設定へ(共通設定を保存して遷移する)。2つ目のグループだけ別の商品にする
            ((DigicamePrintGoodsSettingController) goods).subEventSettingButtonOnAction(null);
            // The sub-event screen is built by hand. Row 1 is the g2 group, which gets item index
            // 0 while the common setting uses index 1.
            DigicamePrintGoodsSubEventSettingController sub = new DigicamePrintGoodsSubEventSettingController(order);
            NeosApp.setScene(sub);
            ((TableView<?>) find("#subEventTable")).getSelectionModel().select(1);
            ((ComboBox<?>) find("#itemComboBox")).getSelectionModel().select(0);
            sub.okButtonOnClick(null);
            // Returning to the settings screen and advancing takes the order to the quantity step
            // with both the common setting and the override in place.
            show(order, InputStep.DIGICAME_PRINT_PRODUCT_SETTINGS).transitionToNext();
            // The quantities fill photo rows in table order: D0 gets 1, D1 gets 0 and E0 gets 4.
            return enterQuantitiesAndConfirm(order, InputStep.ORDER_QUANTITY_INPUT, "1", "0", "4");
        });
        // Two items are expected, the common one holding D0 and the override holding E0. D1, with
        // quantity 0, has no quantity attribute, so XPath yields an empty string.
        assertEquals(2.0, XPATH.evaluate("count(//items/item)", doc, XPathConstants.NUMBER));
        assertEquals("", XPATH.evaluate("//image[@id='D1']/@quantity", doc));
        assertEquals("1", XPATH.evaluate("//image[@id='D0']/@quantity", doc));
        assertEquals("4", XPATH.evaluate("//image[@id='E0']/@quantity", doc));
        // The date-print flag is expected on both printed photos, including E0, whose group
        // overrides only the item.
        assertEquals(2.0, XPATH.evaluate("count(//image[@date-print='1'])", doc, XPathConstants.NUMBER));
        String common = XPATH.evaluate("//item[images/image/@id='D0']/@id", doc);
        String override = XPATH.evaluate("//item[images/image/@id='E0']/@id", doc);
        assertEquals(order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.DIGICAME).getItemId(), common);
        assertEquals(second.getGoodsSampleTypeSetting().getItemId(), override);
        // This check shows the override really chose a different item id from the common setting.
        assertEquals(false, common.equals(override));
    }

    /** 注文開始画面で決まる内容と、1つ目のグループに振り分けた写真(ID は 接頭辞+連番) */
    private static Order order(MenuType menu, PhotoType type, String prefix, int photos) throws Exception {
        // Sample numbers are set to AUTO, so the net_order sample range comes from numbering
        // rather than from typed values.
        Order order = new Order(menu);
        order.setName(prefix + "-order");
        order.setSampleNoMode(SampleNoMode.AUTO);
        SubEvent subEvent = order.getMiddleCategoryList(type).get(0).addSubEvent();
        subEvent.setName("g1");
        for (int i = 0; i < photos; i++) {
            subEvent.addPhoto(jpeg()).setId(prefix + i);
        }
        return order;
    }

    /** 注文枚数画面で写真ごとに枚数を入れて次へ進み、内容確認画面から次へ進んだ注文の net_order.xml */
    private static Document enterQuantitiesAndConfirm(Order order, InputStep step, String... quantities) throws Exception {
        // The caller must have moved the order onto this step already; otherwise the quantity
        // controller would be for a different screen.
        assertEquals(step, order.getInputStep());
        StepController quantity = show(order, step);
        int i = 0;
        // Group header rows (isSubEventRow) are skipped, so the values are used only by photo
        // rows, in table order. If there are more photo rows than values, the array index throws.
        for (Object row : ((TableView<?>) find("#subEventTableView")).getItems()) {
            OrderQuantityTableProperty p = (OrderQuantityTableProperty) row;
            if (!p.isSubEventRow()) {
                p.getQuantityTextField().setText(quantities[i++]);
            }
        }
        quantity.transitionToNext();
        // The quantity step leads to a confirmation screen. Its controller is created from
        // whatever step the order now has, and advancing it is expected to reach
        // ORDER_METHOD_SELECTION.
        show(order, order.getInputStep()).transitionToNext();
        assertEquals(InputStep.ORDER_METHOD_SELECTION, order.getInputStep());
        // The XML is generated from the Order model that the screens have filled in, not read back
        // from the UI.
        return TestEnv.xml(new NetOrderGenerator(order).generate());
    }

    private static StepController show(Order order, InputStep step) {
        // The step must be set before create, because the factory chooses the controller class
        // from it.
        order.setInputStep(step);
        StepController controller = StepControllerFactory.create(order);
        NeosApp.setScene(controller);
        return controller;
    }

    private static Node find(String selector) {
        // ScrollPane の中身はスキンができてから辿れる
        NeosApp.stage.getScene().getRoot().applyCss();
        return NeosApp.stage.getScene().getRoot().lookup(selector);
    }

    private static File jpeg() throws Exception {
        // Each photo gets its own new temp file, written as a 300 by 200 JPEG.
        return TestEnv.jpeg(Files.createTempFile("print", ".jpg").toFile(), 300, 200);
    }

    private static <T> T fx(Callable<T> c) throws Exception {
        // Runs the callable on the FX thread through FxTestSupport.fx with a limit of 60 and
        // returns its result to the test thread.
        return FxTestSupport.fx(c, 60);
    }
}
