/*
 * Locates, loads and deletes the per-menu product preset file. load resolves a file in the
 * application data directory from the menu's service category, via getSaveFile and getDatFileName.
 * It then either deserializes the stored config or creates an empty one. Both paths end with a
 * non-null preset list and datFile pointing at that file, so a later saveToFile writes back to the
 * same place. removeAllPresetConfig deletes the file for each of the five supported categories.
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
 * 商品データのプリセット.
 *
 */
public class GoodsSamplePresetConfig extends PresetConfig<GoodsSamplePreset> {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ.<br>
     */
    public GoodsSamplePresetConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        // Keeps an existing list and only fills a null one, so calling this more than once leaves
        // the presets as they were; the constructor and load both call it.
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
    public static GoodsSamplePresetConfig load(MenuType menuType) {

        // savFileを取得.
        File datFile = getSaveFile(menuType);
        if (datFile.exists()) {
            // datファイルが存在するときは読み込む.

            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(datFile));) {
                GoodsSamplePresetConfig preset = (GoodsSamplePresetConfig) ois.readObject();
                // Deserialization does not run this class's constructor, so a list stored as null
                // would stay null without this call.
                preset.fillNonNullFields();
                // Replaces the path that was serialized with the object, so saves go to the file
                // just read.
                preset.setDatFile(datFile);
                return preset;
            } catch (IOException | ClassNotFoundException e) {
                // A missing class or unreadable stream is wrapped in an unchecked exception, so
                // callers of load handle no checked exception.
                throw new NeosRuntimeException("商品データのプリセットの読み込みに失敗しました。", e);
            }
        }
        // datファイルが存在しないときはクラスを新規作成.
        GoodsSamplePresetConfig preset = new GoodsSamplePresetConfig();
        preset.fillNonNullFields();
        preset.setDatFile(datFile);
        return preset;
    }

    /**
     *
     * 商品プリセットのデータ保存リストファイル名の取得.<br>
     *
     *
     * @param menuType
     *            メニュー種別
     * @return データ保存リストファイル
     */
    private static String getDatFileName(MenuType menuType) {
        // Menus are matched by service category, not by enum identity, so any menu sharing
        // SNAPSNAP's category maps to snOrderPreset.dat; the checks run in this order and the
        // first match wins.
        if (MenuType.SNAPSNAP.getServiceCategory().equals(menuType.getServiceCategory())) {
            return "snOrderPreset.dat";
        }
        if (MenuType.GROUP_PHOTO.getServiceCategory().equals(menuType.getServiceCategory())) {
            return "tsOrderPreset.dat";
        }
        if (MenuType.OMAKASE.getServiceCategory().equals(menuType.getServiceCategory())) {
            return "epOrderPreset.dat";
        }
        if (MenuType.QUICK_UPLOAD.getServiceCategory().equals(menuType.getServiceCategory())) {
            return "fcOrderPreset.dat";
        }
        if (MenuType.SHOMEI.getServiceCategory().equals(menuType.getServiceCategory())) {
            return "ssOrderPreset.dat";
        }
        // Menus in any other category have no product preset file and fail here, which also makes
        // load and getSaveFile throw for them.
        throw new NeosRuntimeException(String.format("商品プリセット対象外のメニューです。(%s)", menuType));
    }

    /**
     * 保存データ保存ファイル取得.<br>
     *
     *
     * @param menuType
     *            メニュー種別
     * @return データ保存ファイル
     */
    private static File getSaveFile(MenuType menuType) {
        // AppDataInfo is loaded on each call, so removeAllPresetConfig loads it once per deleted
        // file.
        Path saveDir = Paths.get(AppDataInfo.load().getAppDataDir());
        File datFile = new File(saveDir.toFile(), getDatFileName(menuType));
        return datFile;
    }

    /**
     * すべての商品プリセット設定ファイルを削除します。.<br>
     *
     */
    public static void removeAllPresetConfig() {
        // A file that does not exist makes delete return false, and the method goes on to the next
        // category.
        getSaveFile(MenuType.SNAPSNAP).delete();
        getSaveFile(MenuType.GROUP_PHOTO).delete();
        getSaveFile(MenuType.OMAKASE).delete();
        getSaveFile(MenuType.QUICK_UPLOAD).delete();
        getSaveFile(MenuType.SHOMEI).delete();
    }
}
