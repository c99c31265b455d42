/*
 * Builds SnapSnap group-photo orders in memory, turns them into net order XML with
 * NetOrderGenerator as the send does, and checks single values by XPath. The trimming test checks
 * the per-photo trim-indication attribute and the flags for caption and trimming. The
 * complete-data test turns caption, trimming and monitor judging off and checks the absentee shape
 * and position.
 */
package jp.norrolor.neosj.feature.sendOrder;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.TrimIndicationType;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * 集合写真のトリミング指示(人物優先・背景優先)と欠席者の配置が net_order.xml に載ることのテスト。
 */
class TrimIndicationNetOrderTest {

    @Test
    void trimmingChoicesOfGroupPhotosAreWrittenToNetOrderXml() throws Exception {
        // The class has no @BeforeAll, so each test sets up the environment and login itself
        // before selecting master items.
        TestEnv.init();
        TestEnv.login();
        // 集合写真に写植とトリミングを組み込む設定(六切 写植)
        Order order = new Order(MenuType.SNAPSNAP);
        // Item 447031 is a group item that has caption and trimming built in, so
        // hasAssembleTrimming is true below.
        TestEnv.selectItem(order, PhotoType.GROUP, "447031");
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.GROUP).get(0).addSubEvent();
        subEvent.setSeq(1);
        // One photo per TrimIndicationType value, with id "IMG<code>"; the assertions below look
        // up the photos with codes 1 and 2.
        for (TrimIndicationType type : TrimIndicationType.values()) {
            // The photo files are empty temporary files; only ids and trim choices are checked.
            File jpeg = Files.createTempFile("group", ".jpg").toFile();
            var photo = subEvent.addPhoto(jpeg);
            photo.setId("IMG" + type.getCode());
            photo.setTrimIndication(type);
        }
        assertTrue(order.hasAssembleTrimming());

        // 送信時(SendOrderThread)と同じくXMLにする
        Document doc = TestEnv.xml(new NetOrderGenerator(order).generate());
        XPath xpath = XPathFactory.newInstance().newXPath();

        // Trimming and caption flags come from the item settings, not from the photos.
        assertEquals("1", xpath.evaluate("//items/item/trimming", doc));
        assertEquals("1", xpath.evaluate("//items/item/string-image", doc));
        assertEquals("1", xpath.evaluate("//images/image[@id='IMG1']/@trim-indication", doc));
        assertEquals("2", xpath.evaluate("//images/image[@id='IMG2']/@trim-indication", doc));
        // 写植とトリミングの両方ありは "1"
        assertEquals("1", xpath.evaluate("//item-category-info/category-info/string-image-trimming", doc));
    }

    @Test
    void completeDataGroupIsPlacedRightToLeftWithoutAbsenteeFrame() throws Exception {
        TestEnv.init();
        TestEnv.login();
        // 集合写真を写植・トリミング・モニター判定なし(完全データ)で注文する
        Order order = new Order(MenuType.SNAPSNAP);
        GoodsSampleTypeSetting group = TestEnv.selectItem(order, PhotoType.GROUP, "447031");
        // All three built-in options are turned off, which makes this a complete-data order.
        group.setAssembleSyasyoku(false);
        group.setAssembleTrimming(false);
        group.setAssembleMonitorJudge(false);
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.GROUP).get(0).addSubEvent();
        subEvent.setSeq(1);
        subEvent.addPhoto(Files.createTempFile("group", ".jpg").toFile()).setId("IMG1");

        Document doc = TestEnv.xml(new NetOrderGenerator(order).generate());
        XPath xpath = XPathFactory.newInstance().newXPath();

        // With no built-in options, the shape is "0" and the position is right to left.
        assertEquals("0", xpath.evaluate("//items/item/absentee-info/shape", doc));
        assertEquals(AbsenteePosition.RIGHT_TO_LEFT.getCode(), xpath.evaluate("//items/item/absentee-info/position", doc));
    }
}
