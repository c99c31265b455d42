/*
 * Loads an exported settings XML bundled next to this test, converts it with ImportConfigConverter
 * and checks the goods sample presets per menu, the caption presets and the basic default config
 * it yields; a second test checks that a file holding plain text instead of XML is refused. The
 * expected values come from the bundled import-config.xml, so changing that file means changing
 * these assertions.
 */
package jp.norrolor.neosj.common.entity.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.preset.GoodsSamplePreset;
import jp.norrolor.neosj.common.entity.preset.SyasyokuPreset;
import jp.norrolor.neosj.common.resource.Fonts;

/**
 * 設定メニュー「設定をインポート」: 書き出された設定XMLからプリセットと基本設定を作る。
 */
class ImportConfigConverterTest {

    @BeforeAll
    static void setUp() throws Exception {
        // startFx also runs TestEnv.init, so the app sees the temporary folders before the fonts
        // are loaded.
        FxTestSupport.startFx();
        // 起動時と同じくフォント一覧を用意する
        Fonts.init();
    }

    @Test
    void 設定XMLからプリセットと基本設定が得られる() throws Exception {
        // The resource name is relative, so it is looked up in this test's package on the
        // classpath.
        File xml = new File(getClass().getResource("import-config.xml").toURI());
        ImportConfigConverter converter = new ImportConfigConverter(ImportConfig.load(xml));

        Map<MenuType, List<GoodsSamplePreset>> goods = converter.getGoodsSamplePresetConfigMap();
        // Presets keep the order of the file, so the first SNAPSNAP preset is the one checked in
        // detail below.
        assertEquals(List.of("運動会", "遠足"), goods.get(MenuType.SNAPSNAP).stream().map(p -> p.getName()).collect(Collectors.toList()));
        GoodsSamplePreset sports = goods.get(MenuType.SNAPSNAP).get(0);
        assertEquals("秋の運動会", sports.getData().getGlobalSetting().getSampleTitle());
        assertEquals("447001", sports.getData().getTypeSettingListByPhotoType(PhotoType.SNAP).get(0).getItemId());
        GoodsSamplePreset shomei = goods.get(MenuType.SHOMEI).get(0);
        assertEquals("入学式", shomei.getName());
        // Each type setting in a SHOMEI preset carries its own shomei setting, here with punching
        // off.
        assertFalse(shomei.getData().getTypeSettingList().get(0).getShomeiSetting().isPunching());

        Map<MenuType, List<SyasyokuPreset>> syasyoku = converter.getSyasyokuPresetConfigMap();
        // Only one menu gets caption presets, so no other menu key may appear in the map.
        assertEquals(1, syasyoku.size());
        SyasyokuPreset graduation = syasyoku.get(MenuType.GROUP_PHOTO).get(0);
        assertEquals("卒業式", graduation.getName());
        assertEquals(5, graduation.getData().getMarginTop());
        assertEquals("令和六年度 卒業記念", graduation.getData().getLine1().getText());

        BasicDefaultConfig basic = converter.getBasicDefaultConfig();
        assertEquals(60, basic.getBasicConfig().getHistoryRetentionDays());
        assertEquals(SampleNoMode.FILE, basic.getBasicConfig().getSampleNoMode());
        assertTrue(basic.getBasicConfig().getIsShowSnapSnap());
        assertTrue(basic.getBasicConfig().getIsShowQuickUpload());
        var snap = basic.getSnaSeriesConfig().getGoodsSampleConfig(PhotoType.SNAP);
        assertEquals("447002", snap.getItemId());
        // Map.equals compares entries only, so the map type the converter uses does not matter.
        assertEquals(Map.of("447001", false, "447002", true), snap.getUseItemSelectedMap());
        assertFalse(snap.getIsAssembleMonitorJudge());
        assertTrue(basic.getShomeiConfig().getIsCreateDataDisc());
        assertEquals(12, basic.getSyasyokuConfig().getMarginTop());
        assertEquals(Color.RED, basic.getSyasyokuConfig().getFontColor());
        assertFalse(basic.getSubEventConfig().getIsAsc());
    }

    @Test
    void XMLでないファイルは読み込めない() throws Exception {
        File bad = Files.createTempFile("not-config", ".xml").toFile();
        Files.writeString(bad.toPath(), "これは設定ファイルではありません");
        // Either loading or converting may throw; the test only requires some RuntimeException
        // before a converter exists.
        assertThrows(RuntimeException.class, () -> new ImportConfigConverter(ImportConfig.load(bad)));
    }
}
