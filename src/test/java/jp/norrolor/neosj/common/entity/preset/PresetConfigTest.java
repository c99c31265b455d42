/*
 * Saves goods sample presets for one menu, loads them, renames one and removes the other through
 * the loaded instance, and checks the reloaded list; a second test checks that caption presets
 * saved for one menu stay out of another menu's file. Lists are cleared before saving so presets
 * left by other tests in the shared data folder do not change the result.
 */
package jp.norrolor.neosj.common.entity.preset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.order.MenuType;

/**
 * プリセット設定画面: 保存済みプリセットの名前変更・削除と保存。
 */
class PresetConfigTest {

    @BeforeAll
    static void setUp() {
        TestEnv.init();
    }

    private static List<String> names(PresetConfig<?> config) {
        return config.getPresetList().stream().map(Preset::getName).collect(Collectors.toList());
    }

    @Test
    void 名前変更と削除が保存され読み直せる() {
        GoodsSamplePresetConfig goods = GoodsSamplePresetConfig.load(MenuType.QUICK_UPLOAD);
        goods.getPresetList().clear();
        for (String name : List.of("運動会", "遠足")) {
            GoodsSamplePreset preset = new GoodsSamplePreset();
            preset.setName(name);
            goods.addPreset(preset);
        }
        goods.saveToFile();

        // 画面と同じく読み込んだインスタンスを変更・削除して保存する
        GoodsSamplePresetConfig loaded = GoodsSamplePresetConfig.load(MenuType.QUICK_UPLOAD);
        loaded.getPresetList().get(0).setName("秋の運動会");
        // remove(Object) drops the loaded instance itself, so the name change made on the first
        // entry stays.
        loaded.getPresetList().remove(loaded.getPresetList().get(1));
        loaded.saveToFile();

        assertEquals(List.of("秋の運動会"), names(GoodsSamplePresetConfig.load(MenuType.QUICK_UPLOAD)));
        // スナップパークはスナップスナップと同じプリセットファイルを使う
        GoodsSamplePresetConfig snap = GoodsSamplePresetConfig.load(MenuType.SNAPSNAP);
        // Equal dat files for the two menus mean a preset saved under one is read under the other.
        assertEquals(snap.getDatFile(), GoodsSamplePresetConfig.load(MenuType.SNAPPARK).getDatFile());
    }

    @Test
    void 写植プリセットはメニューごとのファイルに保存される() {
        SyasyokuPresetConfig group = SyasyokuPresetConfig.load(MenuType.GROUP_PHOTO);
        group.getPresetList().clear();
        SyasyokuPreset preset = new SyasyokuPreset();
        preset.setName("卒業式");
        group.addPreset(preset);
        group.saveToFile();

        assertEquals(List.of("卒業式"), names(SyasyokuPresetConfig.load(MenuType.GROUP_PHOTO)));
        // OMAKASE is expected empty, so no other test may save caption presets for that menu.
        assertEquals(List.of(), names(SyasyokuPresetConfig.load(MenuType.OMAKASE)));
    }
}
