/*
 * Checks that two size rows added on the SHOMEI goods settings screen appear in the generated
 * net_order.xml with their chosen counts. The controller is loaded with NeosApp.loadFXML on the FX
 * thread, and its combo boxes and add buttons are driven through lookups on the returned root.
 * Each chosen item id and count is recorded, and the same Order is then turned into XML and
 * queried with XPath.
 */
package jp.norrolor.neosj.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.info.item.Tag;
import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.ShomeiCategory;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.feature.itemInfo.ShomeiItem;
import jp.norrolor.neosj.feature.sendOrder.NetOrderGenerator;

/**
 * 証明写真の商品設定画面で追加したサイズ行が、送信する net_order.xml に載ることのテスト。
 */
class ShomeiGoodsSettingTest {

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        TestEnv.login();
        FxTestSupport.startFx();
    }

    @Test
    @SuppressWarnings("unchecked")
    void twoSizeRowsGoToNetOrderWithTheirCounts() throws Exception {
        Order order = new Order(MenuType.SHOMEI);
        order.setName("証明テスト");
        order.setShomeiCategory(ShomeiCategory.SS_SHOMEI);
        order.setInputStep(InputStep.SHOMEI_PRODUCT_SETTINGS);
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.SHOMEI).get(0).addSubEvent();
        subEvent.setSeq(1);
        // The photo file is an empty temp file; only its id IMG1 is checked in the XML.
        File jpeg = Files.createTempFile("shomei", ".jpg").toFile();
        subEvent.addPhoto(jpeg).setId("IMG1");

        // 画面で2サイズを追加する(1行目は先頭の商品・枚数、2行目は別の商品と最後の枚数)
        Map<String, String> chosen = new LinkedHashMap<>();
        FxTestSupport.fx(() -> {
            // loadFXML returns the root, and all lookups run on that root rather than on a stage's
            // scene.
            Parent root = NeosApp.loadFXML(new ShomeiGoodsSettingController(order));
            ComboBox<ShomeiItem> items = (ComboBox<ShomeiItem>) root.lookup("#itemComboBox");
            ComboBox<Tag> counts = (ComboBox<Tag>) root.lookup("#printNumberComboBox");
            // Row 0 uses the first item and the first count. Row 1 fires addSizeButton first and
            // then takes the last item and the last count, so the two rows differ when the lists
            // have more than one entry.
            for (int row = 0; row < 2; row++) {
                if (row > 0) {
                    ((Button) root.lookup("#addSizeButton")).fire();
                }
                int index = row == 0 ? 0 : items.getItems().size() - 1;
                items.getSelectionModel().select(index);
                counts.getSelectionModel().select(row == 0 ? 0 : counts.getItems().size() - 1);
                // The map is keyed by item id, so choosing the same item twice would leave one
                // entry and fail the size check below.
                chosen.put(items.getValue().getId(), counts.getValue().getValue1());
                ((Button) root.lookup("#addSizeAddButton")).fire();
            }
            return null;
        });
        assertEquals(2, chosen.size());

        // 送信時(SendOrderThread)と同じくXMLにする
        Document doc = TestEnv.xml(new NetOrderGenerator(order).generate());
        XPath xpath = XPathFactory.newInstance().newXPath();

        // The order type attribute is expected to be 2 for this menu, with one items/item and one
        // shomei-info/item per added size.
        assertEquals("2", xpath.evaluate("/order/@type", doc));
        assertEquals("2", xpath.evaluate("count(//items/item)", doc));
        assertEquals("2", xpath.evaluate("count(//shomei-info/item)", doc));
        // Each chosen size must carry its count as quantity, hold IMG1 as its image, and appear
        // exactly once under shomei-info.
        for (Map.Entry<String, String> size : chosen.entrySet()) {
            String item = "//items/item[@id='" + size.getKey() + "']";
            assertEquals(size.getValue(), xpath.evaluate(item + "/@quantity", doc), size.getKey());
            assertEquals("IMG1", xpath.evaluate(item + "/images/image/@id", doc));
            assertEquals("1", xpath.evaluate("count(//shomei-info/item[@id='" + size.getKey() + "'])", doc));
        }
    }
}
