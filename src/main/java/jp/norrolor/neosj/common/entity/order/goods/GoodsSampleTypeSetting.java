/*
 * Holds one sample (見本) configuration for a goods item: the photo type it applies to, whether
 * compositing, trimming and monitor judgement run, the margin border, frame, position and size,
 * the display and print types, item references and a signature setting. The constructor fills in
 * processing defaults. isSameSetting compares configuration values apart from identity and
 * ordering. clone and resetId let a caller copy a setting and give the copy its own id.
 */
package jp.norrolor.neosj.common.entity.order.goods;

import java.util.UUID;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 商品配下の見本データです。
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class GoodsSampleTypeSetting implements DatFileEntity, Cloneable {

    private static final long serialVersionUID = 1L;

    /** 設定ID */
    private UUID id = UUID.randomUUID();

    /** 見本種類 */
    private PhotoType photoType;

    /** エントリーの共通設定か */
    private boolean isCommonSetting;

    /** 写真合成をするか */
    private boolean isAssembleSyasyoku;

    /** トリミングをするか */
    private boolean isAssembleTrimming;

    /** モニター判定をするか */
    private boolean isAssembleMonitorJudge;

    /** 見本画像をコピーする際に、高精細化を行うことを許可するかどうか */
    private boolean isEnhanceAllowed;

    /** 日付プリントの要否 */
    private boolean isDatePrint;

    /** 採用アイテム */
    private String itemId;

    /** 余白の枠線 */
    private AbsenteeBorder absenteeBorder;

    /** 余白のフレーム */
    private AbsenteeFrame absenteeFrame;

    /** 余白の位置 */
    private AbsenteePosition absenteePosition;

    /** 余白の大きさ */
    private int absenteeMargin;

    /** 見本画像の表示変更 */
    private DisplaySampleType displaySampleType;

    /** 印刷用紙の種類 */
    private PrintType printType;

    /** 見本アイテムID */
    private String sampleItemId;

    /** 見本アイテムテンプレートID */
    private String sampleItemTemplateId;

    /** 見本アイテム背景色(ID) */
    private String sampleBackgroundColorId;

    /** SubEventsごとのページングを行うか。 */
    private boolean isPagingBySubEvent;

    /** 表示順(連番) */
    private Integer seq;

    /** 商品の署名設定 */
    private ShomeiSetting shomeiSetting;

    /**
     * コンストラクタ。
     * @param photoType 写真種類項番
     * @param isCommonSetting シンプルな見本のデータであればtrue
     */
    public GoodsSampleTypeSetting(final PhotoType photoType, final boolean isCommonSetting) {
        // Every processing flag starts enabled except date print and sub-event paging; itemId, the
        // sample item and template ids, the background colour id and seq stay null until set.
        this.photoType = photoType;
        this.isCommonSetting = isCommonSetting;

        this.isAssembleSyasyoku = true;
        this.isAssembleTrimming = true;
        this.isAssembleMonitorJudge = true;
        this.isEnhanceAllowed = true;
        this.isDatePrint = false;
        this.absenteeBorder = AbsenteeBorder.WITH_BORDER;
        this.absenteeFrame = AbsenteeFrame.SQUARE;
        this.absenteePosition = AbsenteePosition.RIGHT_TO_LEFT;
        this.absenteeMargin = 2;
        this.displaySampleType = DisplaySampleType.IMPOSITION;
        this.printType = PrintType.SILVER_HALIDE;
        this.isPagingBySubEvent = false;
        // A new instance always starts with a signature setting, but the setter can still clear
        // it, which is why clone checks for null.
        this.shomeiSetting = new ShomeiSetting();
    }

    @Override
    public void fillNonNullFields() {
    }

    /**
     * 当該データと引数が同一の設定であればtrueを返します。<br>
     * 見本種類・連番のフィールドを無視して比較します。
     * @param sample　比較対象
     * @return 同一の設定であればtrue、そうでない場合false。
     */
    public boolean isSameSetting(final GoodsSampleTypeSetting sample) {
        // sample must not be null: a null argument gets past this check and throws
        // NullPointerException at the first field access below.
        if (this == sample) {
            return true;
        }

        // id, photoType, isCommonSetting, seq, sampleItemTemplateId and shomeiSetting are not
        // compared here; Lombok's equals includes the random id, so two otherwise identical
        // settings are unequal there but equal here.
        return this.isAssembleSyasyoku == sample.isAssembleSyasyoku
                && this.isAssembleTrimming == sample.isAssembleTrimming
                && this.isAssembleMonitorJudge == sample.isAssembleMonitorJudge
                && this.isEnhanceAllowed == sample.isEnhanceAllowed
                && this.isDatePrint == sample.isDatePrint
                && isSame(this.itemId, sample.itemId)
                && this.isSame(this.absenteeBorder, sample.absenteeBorder)
                && this.isSame(this.absenteeFrame, sample.absenteeFrame)
                && this.isSame(this.absenteePosition, sample.absenteePosition)
                && this.absenteeMargin == sample.absenteeMargin
                && this.isSame(this.displaySampleType, sample.displaySampleType)
                && this.isSame(this.printType, sample.printType)
                && this.isSame(this.sampleItemId, sample.sampleItemId)
                && this.isSame(this.sampleBackgroundColorId, sample.sampleBackgroundColorId)
                && this.isPagingBySubEvent == sample.isPagingBySubEvent;
    }

    /**
     * Two nulls count as the same and one null as different; otherwise equals decides, e.g. itemId
     * null against "A" gives false.
     */
    private <T> boolean isSame(final T obj1, final T obj2) {

        // 同一参照の場合はtrue
        if (obj1 == obj2) {
            return true;
        }

        // どちらかがnull
        if (obj1 == null || obj2 == null) {
            return false;
        }

        // 中身が等しい
        return obj1.equals(obj2);
    }

    /**
     * 複製します。署名設定は個別に複製します。
     */
    @Override
    public GoodsSampleTypeSetting clone() {
        GoodsSampleTypeSetting newData;
        try {
            // Object.clone copies each field as is, so the copy keeps the same id and shares the
            // enums, strings and UUID, all of which are immutable.
            newData = (GoodsSampleTypeSetting)super.clone();

            // nullの場合もあるので個別にnullチェック
            if (this.shomeiSetting != null) {
                // Replaces the shared reference with the result of ShomeiSetting.clone, so the
                // copy does not hold the original's object.
                newData.shomeiSetting = this.shomeiSetting.clone();
            }
        } catch (Exception e) {
            // Any exception, including CloneNotSupportedException or one thrown from
            // ShomeiSetting.clone, is wrapped in the unchecked NeosRuntimeException.
            throw new NeosRuntimeException("商品・見本データの複製に失敗しました。", e);
        }
        return newData;
    }

    /**
     * IDをリセットします。
     */
    public void resetId() {
        // A clone keeps its source's id; calling this gives the copy a distinct one.
        this.id = UUID.randomUUID();
    }

    /**
     * 写真合成・トリミング・モニター判定のいずれも行わないデータか否か。
     * @return いずれも行わない場合true
     */
    public boolean isCompleteData() {
        // True only when all three flags are false; a freshly constructed setting returns false
        // because the constructor enables all three.
        return !this.isAssembleSyasyoku && !this.isAssembleTrimming && !this.isAssembleMonitorJudge;
    }
}
