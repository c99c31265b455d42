/*
 * Holds a serializable list of presets and the file it is stored in, and writes the whole object
 * back to that file.
 */
package jp.norrolor.neosj.common.entity.preset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Data;

/**
 * プリセットの上位クラス.
 */
@Data
public abstract class PresetConfig<T extends Preset> implements DatFileEntity {

    /** シリアルバージョンUID . */
    private static final long serialVersionUID = 1L;

    /** プリセットリスト . */
    protected List<T> presetList;

    /** データファイル . */
    protected File datFile;

    /**
     * プリセットデータの保存.<br>
     *
     */
    public void saveToFile() {
        // datFile must be set first, as the load methods do. The file is overwritten with this
        // object, list and path included. An element that is not serializable makes the write fail
        // with an IOException.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(datFile));) {
            oos.writeObject(this);
        } catch (IOException e) {
            throw new NeosRuntimeException("プリセットの保存に失敗しました。", e);
        }
    }

    /**
     * プリセットデータを追加.<br>
     *
     * @param dataPreset
     *            プリセットデータ
     */
    public void addPreset(T dataPreset) {
        // Appends without a duplicate check; nothing is persisted until saveToFile.
        presetList.add(dataPreset);
    }
}
