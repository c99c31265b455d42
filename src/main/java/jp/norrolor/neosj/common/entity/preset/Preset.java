/*
 * Base class for named presets stored as DatFileEntity. Subclasses add their own data and call
 * super.fillNonNullFields so that the name is filled as well.
 */
package jp.norrolor.neosj.common.entity.preset;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * プリセットの基底クラス.
 * プリセット一覧からの削除はインスタンスの同一性で行うため、equals はオーバーライドしない。
 */
@Getter
@Setter
public abstract class Preset implements DatFileEntity {

    /** シリアルバージョンUID . */
    private static final long serialVersionUID = 1L;

    /** プリセット名 . */
    private String name;

    @Override
    public void fillNonNullFields() {
        // nvl is given an empty string as the fallback for name.
        name = nvl(name, "");
    }
}
