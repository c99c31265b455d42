/*
 * Changes several sections of the basic default config, saves it, loads a fresh instance and
 * checks each value came back, then restores basicConfig.dat so other tests in the same JVM see
 * the file as it was. The app data folder comes from TestEnv, so the file lives under the
 * temporary root.
 */
package jp.norrolor.neosj.common.entity.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;

/**
 * 基本設定画面の保存（basicConfig.dat）と、次回起動時の読み込み。
 */
class BasicDefaultConfigTest {

    @BeforeAll
    static void setUp() {
        TestEnv.init();
    }

    @Test
    void 変更した設定が保存され再起動後に読み込まれる() throws Exception {
        File dat = new File(AppDataInfo.load().getAppDataDir(), "basicConfig.dat");
        // The old bytes are kept, or null when no file existed yet, so the finally block can undo
        // the save.
        byte[] before = dat.exists() ? Files.readAllBytes(dat.toPath()) : null;
        try {
            BasicDefaultConfig config = BasicDefaultConfig.load();
            config.getBasicConfig().setHistoryRetentionDays(45);
            config.getBasicConfig().setSampleNoMode(SampleNoMode.FILE);
            config.getBasicConfig().setIsShowSnapSnap(true);
            config.getSnaSeriesConfig().getGoodsSampleConfig(PhotoType.SNAP).setItemId("447002");
            config.getShomeiConfig().setIsCreateDataDisc(true);
            config.getSyasyokuConfig().setFontColor(Color.RED);
            config.getSubEventConfig().setIsAsc(false);
            config.saveToFile();

            assertTrue(BasicDefaultConfig.exists());
            // A second load reads from the saved file, so each assertion checks one value that
            // went through the save and back.
            BasicDefaultConfig loaded = BasicDefaultConfig.load();
            assertEquals(45, loaded.getBasicConfig().getHistoryRetentionDays());
            assertEquals(SampleNoMode.FILE, loaded.getBasicConfig().getSampleNoMode());
            assertTrue(loaded.getBasicConfig().getIsShowSnapSnap());
            assertEquals("447002", loaded.getSnaSeriesConfig().getGoodsSampleConfig(PhotoType.SNAP).getItemId());
            assertTrue(loaded.getShomeiConfig().getIsCreateDataDisc());
            assertEquals(Color.RED, loaded.getSyasyokuConfig().getFontColor());
            assertEquals(false, loaded.getSubEventConfig().getIsAsc());
        } finally {
            // Deleting when no file existed before returns to the state where exists() is false.
            if (before == null) {
                dat.delete();
            } else {
                Files.write(dat.toPath(), before);
            }
        }
    }
}
