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

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * ラボでのトリミング指示(人物優先・背景優先)が net_order.xml に載ることのテスト。
 */
class TrimIndicationNetOrderTest {

    @Test
    void trimmingChoicesOfGroupPhotosAreWrittenToNetOrderXml() throws Exception {
        TestEnv.init();
        TestEnv.login();
        // 集合写真に写植とトリミングを組み込む設定(六切 写植)
        Order order = new Order(MenuType.SNAPSNAP);
        TestEnv.selectItem(order, PhotoType.GROUP, "447031");
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.GROUP).get(0).addSubEvent();
        subEvent.setSeq(1);
        for (TrimIndicationType type : TrimIndicationType.values()) {
            File jpeg = Files.createTempFile("group", ".jpg").toFile();
            var photo = subEvent.addPhoto(jpeg);
            photo.setId("IMG" + type.getCode());
            photo.setTrimIndication(type);
        }
        assertTrue(order.hasAssembleTrimming());

        // 送信時(SendOrderThread)と同じくXMLにする
        Document doc = TestEnv.xml(new NetOrderGenerator(order).generate());
        XPath xpath = XPathFactory.newInstance().newXPath();

        assertEquals("1", xpath.evaluate("//items/item/trimming", doc));
        assertEquals("1", xpath.evaluate("//items/item/string-image", doc));
        assertEquals("1", xpath.evaluate("//images/image[@id='IMG1']/@trim-indication", doc));
        assertEquals("2", xpath.evaluate("//images/image[@id='IMG2']/@trim-indication", doc));
        // 写植とトリミングの両方ありは "1"
        assertEquals("1", xpath.evaluate("//item-category-info/category-info/string-image-trimming", doc));
    }
}
