/*
 * Labels for the order-entry progress steps: each constant carries an id, a display label and a
 * display flag, and predicate methods pick out single steps or groups of them so callers can test
 * where the user is in the flow.
 */
package jp.norrolor.neosj.common.entity.order;

/**
 * 入力ステップ上部ラベル
 */
public enum InputStep {
    EVENT_SELECTION("eventSelection", "イベントの選択", true),
    ORGANIZER_SELECTION("organizerSelection", "主催団体の選択", true),
    GROUP_PHOTO_ORDER_START("groupPhotoOrderStart", "オーダーを始める", true),
    SHOMEI_ORDER_START("shomeiOrderStart", "オーダーを始める", true),
    DIGICAME_PRINT_ORDER_START("DigicamePrintOrderStart", "オーダーを始める", true),
    PHOTO_SELECTION("photoSelection", "撮影データの振り分け", true),
    SAMPLE_NUMBER_EDIT("sampleNumberEdit", "見本番号の編集", true),
    SNA_OMAKASE_SERIES_GOODS_SETTINGS("snaOmakaseSeriesGoodsSettings", "商品・展示見本の設定", true),
    GROUP_PHOTO_PRODUCT_SETTINGS("groupPhotoProductSettings", "商品の設定", true),
    DIGICAME_PRINT_PRODUCT_SETTINGS("DigicamePrintProductSettings", "商品の設定", true),
    QUICK_UPLOAD_PRODUCT_SETTINGS("quickUploadProductSettings", "商品の設定", true),
    SHOMEI_PRODUCT_SETTINGS("shomeiProductSettings", "商品の設定", true),
    TRIMMING_SETTINGS("trimmingSettings", "トリミング設定", true),
    SYASYOKU_INPUT_SNAP("syasyokuInputSnap", "スナップ写植入力", true),
    SYASYOKU_INPUT_GROUP("syasyokuInputGroup", "集合写植入力", true),
    ORDER_QUANTITY_INPUT("orderQuantityInput", "注文枚数入力", true),
    /**
     * All six CONFIRM_ORDER constants share the id confirmOrder and the same label, so the id
     * alone does not tell which menu's confirmation step is meant.
     */
    CONFIRM_ORDER_SNAP("confirmOrder", "内容確認", true),
    CONFIRM_ORDER_OMAKASE("confirmOrder", "内容確認", true),
    CONFIRM_ORDER_GROUP_PHOTO("confirmOrder", "内容確認", true),
    CONFIRM_ORDER_DIGICAME_PRINT("confirmOrder", "内容確認", true),
    CONFIRM_ORDER_SHOMEI("confirmOrder", "内容確認", true),
    CONFIRM_ORDER_QUICK_UPLOAD("confirmOrder", "内容確認", true),
    ORDER_METHOD_SELECTION("orderMethodSelect", "データ送付方法選択", true),
    /**
     * Every constant passes true for isDisplay.
     */
    SEND_DATA("sendData", "データ送信", true)
    ;

    public String id;
    public String label;
    public boolean isDisplay;

    /**
     * True for the five steps that open an order: event or organizer selection, and the start
     * steps for group photo, shomei and digicame print.
     */
    public boolean isOrderTop() {
        return this == EVENT_SELECTION
                || this == ORGANIZER_SELECTION
                || this == GROUP_PHOTO_ORDER_START
                || this == SHOMEI_ORDER_START
                || this == DIGICAME_PRINT_ORDER_START;
    }

    /**
     * This and the next three predicates each test identity against a single constant.
     */
    public boolean isTrimmingSettings() {
        return this == TRIMMING_SETTINGS;
    }

    public boolean isSnapSyasyokuSettings() {
        return this == SYASYOKU_INPUT_SNAP;
    }

    public boolean isGroupSyasyokuSettings() {
        return this == SYASYOKU_INPUT_GROUP;
    }

    public boolean isSampleNoEdit() {
        return this == SAMPLE_NUMBER_EDIT;
    }

    InputStep(String id, String label, boolean isDisplay) {
        this.id = id;
        this.label = label;
        this.isDisplay = isDisplay;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDisplay() {
        return isDisplay;
    }
}
