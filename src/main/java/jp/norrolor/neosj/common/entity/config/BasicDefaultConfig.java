/*
 * Bundles the basic config with the per-service configs and saves the whole bundle as one
 * Java-serialized file in the app data directory. load returns a fresh default instance when the
 * file is absent. Otherwise it reads the file and calls fillNonNullFields, so nested configs or
 * fields missing from the stored data get defaults. saveToFile writes the whole object back, and
 * read or write failures surface as NeosRuntimeException.
 */
package jp.norrolor.neosj.common.entity.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Data;

/**
 * 基本デフォルト設定
 */
@Data
public class BasicDefaultConfig implements DatFileEntity{
    /** Serial VersionID */
    private static final long serialVersionUID = 1L;
    /** 読み込み、保存用DATファイル名 */
    private static final String DAT_FILENAME = "basicConfig.dat";

    /** 基本設定 */
    private BasicConfig basicConfig;
    /** スナップシリーズの設定 */
    private SnaSeriesConfig snaSeriesConfig;
    /** おまかせの設定 */
    private OmakaseConfig omakaseConfig;
    /** 証明の設定 */
    private ShomeiConfig shomeiConfig;
    /** 集合写真の設定 */
    private GroupPhotoConfig groupPhotoConfig;
    /** デジカメプリント の設定 */
    private DigicamePrintConfig digicamePrintConfig;
    /** 写植の設定 */
    private SyasyokuConfig syasyokuConfig;
    /** サブイベントの設定 */
    private SubEventConfig subEventConfig;

    public BasicDefaultConfig() {
        this.fillNonNullFields();
    }

    /** null の項目に対してデフォルト値を補填する */
    @Override
    public void fillNonNullFields() {
        // The nested objects must exist before the fillNonNullFields calls below, which would
        // otherwise be made on a null.
        this.basicConfig = nvlGet(this.basicConfig, () -> new BasicConfig());
        this.snaSeriesConfig = nvlGet(this.snaSeriesConfig, () -> new SnaSeriesConfig());
        this.omakaseConfig = nvlGet(this.omakaseConfig, () -> new OmakaseConfig());
        this.shomeiConfig = nvlGet(this.shomeiConfig, () -> new ShomeiConfig());
        this.groupPhotoConfig = nvlGet(this.groupPhotoConfig, () -> new GroupPhotoConfig());
        this.digicamePrintConfig = nvlGet(this.digicamePrintConfig, () -> new DigicamePrintConfig());
        this.syasyokuConfig = nvlGet(this.syasyokuConfig, () -> new SyasyokuConfig());
        this.subEventConfig = nvlGet(this.subEventConfig, () -> new SubEventConfig());

        // Creating a missing nested config is not enough for one read from the file, because its
        // own null fields are only filled by these calls.
        this.basicConfig.fillNonNullFields();
        this.snaSeriesConfig.fillNonNullFields();
        this.omakaseConfig.fillNonNullFields();
        this.shomeiConfig.fillNonNullFields();
        this.groupPhotoConfig.fillNonNullFields();
        this.digicamePrintConfig.fillNonNullFields();
        this.syasyokuConfig.fillNonNullFields();
        this.subEventConfig.fillNonNullFields();
    }


    public void saveToFile(){
        // Writes over any existing file at the same path.
        try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getFile()))){
            oos.writeObject(this);
        } catch (IOException e) {
            throw new NeosRuntimeException("基本設定情報の保存に失敗しました。", e);
        }
    }

    public static BasicDefaultConfig load() {
        // A missing file yields defaults without creating the file; saveToFile must be called to
        // store them.
        if(!getFile().exists()){
            return new BasicDefaultConfig();
        }
        try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getFile()))){
            BasicDefaultConfig basicDefaultConfig = (BasicDefaultConfig) ois.readObject();
            // Deserialization skips this class's constructor, so the defaults are applied here
            // instead.
            basicDefaultConfig.fillNonNullFields();
            return basicDefaultConfig;
        } catch (IOException | ClassNotFoundException e) {
            throw new NeosRuntimeException("基本設定情報の読み込みに失敗しました。", e);
        }
    }

    private static File getFile(){
        // The directory comes from AppDataInfo.load() on every call, so load, saveToFile and
        // exists each work out the path afresh.
        return new File(AppDataInfo.load().getAppDataDir(), DAT_FILENAME);
    }

    public static boolean exists() {
        return getFile().exists();
    }
}
