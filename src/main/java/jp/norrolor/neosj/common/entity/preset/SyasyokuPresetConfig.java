/*
 * Loads the typesetting preset for a menu the same way the product preset is loaded. It resolves a
 * file in the application data directory from the menu's service category. It deserializes that
 * file if present, or creates an empty config otherwise. Either way the result has a non-null list
 * and datFile set to that path, so saveToFile writes back there.
 */
package jp.norrolor.neosj.common.entity.preset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Objects;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * 写植データのプリセット.
 *
 */
public class SyasyokuPresetConfig extends PresetConfig<SyasyokuPreset> {
    /**
     * シリアルバージョンUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ.<br>
     */
    public SyasyokuPresetConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        // Only replaces a null list, so repeated calls keep the existing presets.
        presetList = Objects.requireNonNullElseGet(presetList, () -> new ArrayList<>());
    }

    /**
     * プリセットの読み込み。<br>
     *
     *
     * @param menuType
     *            メニュー種別
     * @return プリセット
     */
    public static SyasyokuPresetConfig load(MenuType menuType) {

        // savFileを取得.
        Path saveDir = Paths.get(AppDataInfo.load().getAppDataDir());
        // The path is built here directly, and an unsupported menu throws from getDatFileName
        // before any file check.
        File datFile = new File(saveDir.toFile(), getDatFileName(menuType));
        if (datFile.exists()) {
            // datファイルが存在するときは読み込む.

            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(datFile));) {
                SyasyokuPresetConfig preset = (SyasyokuPresetConfig) ois.readObject();
                // Needed because deserialization does not run the constructor, so a null list in
                // the file would otherwise stay null.
                preset.fillNonNullFields();
                // Replaces the serialized path with the one just resolved, so a later save targets
                // this file.
                preset.setDatFile(datFile);
                return preset;
            } catch (IOException | ClassNotFoundException e) {
                throw new NeosRuntimeException("商品データのプリセットの読み込みに失敗しました。", e);
            }
        }
        // datファイルが存在しないときはクラスを新規作成.
        SyasyokuPresetConfig preset = new SyasyokuPresetConfig();
        preset.fillNonNullFields();
        preset.setDatFile(datFile);
        return preset;
    }

    /**
     *
     * 写植プリセットのデータ保存リストファイル名の取得.<br>
     *
     *
     * @param menuType
     *            メニュー種別
     * @return データ保存リストファイル
     */
    private static String getDatFileName(MenuType menuType) {
        // Menus are matched by service category in this order; any category other than those of
        // SNAPSNAP, GROUP_PHOTO and OMAKASE reaches the exception below.
        if (MenuType.SNAPSNAP.getServiceCategory().equals(menuType.getServiceCategory())) {
            return "snSyasyokuPreset.dat";
        }
        if (MenuType.GROUP_PHOTO.getServiceCategory().equals(menuType.getServiceCategory())) {
            return "tsSyasyokuPreset.dat";
        }
        if (MenuType.OMAKASE.getServiceCategory().equals(menuType.getServiceCategory())) {
            return "epSyasyokuPreset.dat";
        }
        throw new NeosRuntimeException(String.format("写植プリセット対象外のメニューです。(%s)", menuType));
    }
}
