/*
 * Preset whose data is a GoodsSampleSetting, which starts as a new instance.
 */
package jp.norrolor.neosj.common.entity.preset;

import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;

import lombok.Getter;
import lombok.Setter;

/**
 * 商品サンプル設定のプリセット.
 */
@Getter
@Setter
public class GoodsSamplePreset extends Preset {

    /** シリアルバージョンUID . */
    private static final long serialVersionUID = 1L;

    /** 商品サンプル設定 . */
    private GoodsSampleSetting data = new GoodsSampleSetting();

    @Override
    public void fillNonNullFields() {
        super.fillNonNullFields();
        // Runs the base step for name first, then passes nvlGet the current data and a supplier of
        // a new GoodsSampleSetting.
        data = nvlGet(data, () -> new GoodsSampleSetting());
    }
}
