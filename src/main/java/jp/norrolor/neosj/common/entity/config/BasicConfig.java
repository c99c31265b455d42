/*
 * Holds the basic settings: how many days history is kept, the sample number mode, and which
 * selection choices are shown. Both the constructor and fillNonNullFields give defaults to null
 * fields.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import lombok.Data;

/**
 * 基本設定
 */
@Data
public class BasicConfig implements DatFileEntity {
    /** SerialバージョンID */
    private static final long serialVersionUID = 1L;

    /** 履歴保持日数 */
    private Integer historyRetentionDays;
    /** サンプルNoモード */
    private SampleNoMode sampleNoMode;
    /** イベントマークを使用するか */
    private Boolean isEventMarkUsed;
    /** サンプルを作成するか */
    private Boolean isSampleCreated;

    /** スナップ（スナップスナップ）の選択肢表示 */
    private Boolean isShowSnapSnap;
    /** スナップ（テーマパーク）の選択肢表示 */
    private Boolean isShowSnapPark;
    /** おまかせの選択肢表示 */
    private Boolean isShowOmakase;
    /** 証明の選択肢表示 */
    private Boolean isShowShomei;
    /** 集合写真の選択肢表示 */
    private Boolean isShowGroupPhoto;
    /**  デジカメプリント の選択肢表示 */
    private Boolean isShowDigicamePrint;
    /** クイックアップロードの選択肢表示 */
    private Boolean isShowQuickUpload;

    /**
     * Filling the fields at construction means a new config starts at the defaults below rather
     * than at nulls.
     */
    public BasicConfig() {
        this.fillNonNullFields();
    }

    /**
     * null の項目に対してデフォルト値を補填する
     */
    @Override
    public void fillNonNullFields(){
        // Each line keeps a value that is already set and replaces only null, so calling this
        // again on a loaded config keeps the stored choices. For example, a stored 7 stays 7, and
        // a missing value becomes 30.
        this.historyRetentionDays = nvl(this.historyRetentionDays, 30);
        this.sampleNoMode = nvl(this.sampleNoMode, SampleNoMode.AUTO);
        this.isEventMarkUsed = nvl(this.isEventMarkUsed, false);
        this.isSampleCreated = nvl(this.isSampleCreated, false);
        this.isShowSnapSnap = nvl(this.isShowSnapSnap, false);
        this.isShowSnapPark = nvl(this.isShowSnapPark, false);
        this.isShowOmakase = nvl(this.isShowOmakase, false);
        // Unlike the other choices, the certificate, group photo and digicam print choices default
        // to shown (true).
        this.isShowShomei = nvl(this.isShowShomei, true);
        this.isShowGroupPhoto = nvl(this.isShowGroupPhoto, true);
        this.isShowDigicamePrint = nvl(this.isShowDigicamePrint, true);
        this.isShowQuickUpload = nvl(this.isShowQuickUpload, false);
    }

}
