/*
 * Holds the sample settings that apply to every goods type: whether to create a sample, whether
 * goods show a photo title field, and the sample title. GoodsSampleSetting keeps one instance and
 * copies it through clone when it is duplicated.
 */
package jp.norrolor.neosj.common.entity.order.goods;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import lombok.Data;

/**
 * 商品・見本に関するグローバルの設定
 */
@Data
public class GoodsSampleGlobalSetting implements DatFileEntity, Cloneable {

    /** シリアルバージョンUID */
    private static final long serialVersionUID = 1L;

    /** 見本を作成するかどうか */
    private boolean isCreateSample;

    /** 商品に写真タイトル欄を表示するか */
    private boolean isTitleBlank;

    /** 見本のタイトル */
    private String sampleTitle;

    /**
     * Left empty because the booleans already default to false; sampleTitle stays null until it is
     * set.
     */
    @Override
    public void fillNonNullFields() {
    }

    /**
     * The shallow copy from super.clone is enough here, because the fields are primitives or
     * immutable Strings.
     */
    @Override
    public GoodsSampleGlobalSetting clone() throws CloneNotSupportedException {
        return (GoodsSampleGlobalSetting) super.clone();
    }

    public boolean isCreateSample() {
        return isCreateSample;
    }

    public boolean isTitleBlank() {
        return isTitleBlank;
    }

    public String getSampleTitle() {
        return sampleTitle;
    }

    public void setCreateSample(boolean isCreateSample) {
        this.isCreateSample = isCreateSample;
    }

    public void setTitleBlank(boolean isTitleBlank) {
        this.isTitleBlank = isTitleBlank;
    }

    public void setSampleTitle(String sampleTitle) {
        this.sampleTitle = sampleTitle;
    }

}
