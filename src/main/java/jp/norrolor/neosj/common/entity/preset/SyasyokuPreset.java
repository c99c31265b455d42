/*
 * Preset whose data is a SyasyokuDataDetail3Lines, which starts as a new instance.
 */
package jp.norrolor.neosj.common.entity.preset;

import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail3Lines;

import lombok.Getter;
import lombok.Setter;

/**
 * 写植(3行入力)のプリセット.
 */
@Getter
@Setter
public class SyasyokuPreset extends Preset {

    /** シリアルバージョンUID . */
    private static final long serialVersionUID = 1L;

    /** 写植データ詳細(3行) . */
    private SyasyokuDataDetail3Lines data = new SyasyokuDataDetail3Lines();

    @Override
    public void fillNonNullFields() {
        super.fillNonNullFields();
        // Runs the base step for name first, then passes nvlGet the current data and a supplier of
        // a new SyasyokuDataDetail3Lines.
        data = nvlGet(data, () -> new SyasyokuDataDetail3Lines());
    }
}
