/*
 * Builds an immutable snapshot of an order's list-screen and send-status fields, copied once from
 * an Order when the summary is constructed. The name and event ID fall back to empty strings, and
 * the import mode, input step and both send states fall back to fixed enum defaults. The customer
 * number and the event order start time are copied as they are and may be null. Later changes to
 * the Order are not reflected, so a new summary must be built to pick them up.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.time.LocalDateTime;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * オーダーサマリ情報。
 */
@ToString
public class OrderSummary implements DatFileEntity {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * オーダー保存フォルダ
     */
    @NonNull
    @Getter
    private final File saveDir;

    /**
     * メニュー種別。<br>
     * {@link MenuType}を参照。
     */
    @NonNull
    @Getter
    private final MenuType menuType;

    /**
     * イベント オーダー開始日時
     */
    @Getter
    private final LocalDateTime eventOrderStartDateTime;

    /**
     * オーダー名称
     */
    @NonNull
    @Getter
    private final String orderName;

    /**
     * オーダー開始日時
     */
    @NonNull
    @Getter
    private final LocalDateTime orderStartDateTime;

    /**
     * イベントID
     */
    @NonNull
    @Getter
    private final String eventId;

    /**
     * 送信時客様番号。値が入ってなかったらnull。
     */
    @Getter
    private final Integer okyakusamaBango;

    /**
     * 取込タイプ。<br>
     * {@link ImportMode}を参照。
     */
    @NonNull
    @Getter
    private final ImportMode importType;

    /**
     * ステップ。<br>
     * {@link InputStep}を参照。
     */
    @NonNull
    @Getter
    private final InputStep inputStep;

    /**
     * 送信状態。<br>
     * {@link SendState}を参照。
     */
    @NonNull
    @Getter
    private final SendState sendState;

    /**
     * 中断時の送信状態<br>
     * {@link SendState}を参照。
     */
    @NonNull
    @Getter
    private final SendState suspendSendState;

    /**
     * 送信状態最終更新時刻
     */
    @NonNull
    @Getter
    private final LocalDateTime sendStateUpdateDateTime;

    /**
     * オーダー日時
     */
    @NonNull
    @Getter
    private final LocalDateTime orderDateTime;

    /**
     * 一覧画面への表示・非表示フラグ。<br>
     * true = 表示、false = 非表示
     */
    @Getter
    private final boolean isDisplay;

    /**
     * コンストラクタ
     */
    OrderSummary(final Order order) {
        this.saveDir = order.getSaveDir();
        this.menuType = order.getMenuType();
        this.orderStartDateTime = order.getOrderStartDateTime();
        // Both the order name and the event ID become "" when the source value is null, so their
        // getters never return null here.
        this.orderName = nvl(order.getName(), "");
        this.eventId = nvl(order.getEvent().getId(), "");
        // This may stay null when no customer number was sent, as the field's comment states.
        this.okyakusamaBango = order.getSendOrderInfo().getOkyakusamaBango();
        // With nothing recorded, the import mode defaults to IMPORT_MODE_NET, the step to
        // EVENT_SELECTION, and both the current and suspended send states to BEFORE_SENT.
        this.importType = nvl(order.getSendOrderInfo().getImportMode(), ImportMode.IMPORT_MODE_NET);
        this.inputStep = nvl(order.getInputStep(), InputStep.EVENT_SELECTION);
        this.sendState = nvl(order.getSendOrderInfo().getSendState(), SendState.BEFORE_SENT);
        this.suspendSendState = nvl(order.getSendOrderInfo().getSuspendSendState(), SendState.BEFORE_SENT);
        // These two timestamps are copied without any fallback value, unlike the fields above.
        this.sendStateUpdateDateTime = order.getSendOrderInfo().getSendStateUpdateDateTime();
        this.orderDateTime = order.getSendOrderInfo().getOrderDateTime();
        this.isDisplay = order.isDisplay();
        this.eventOrderStartDateTime = order.getEvent().getOrderStartDateTime();
    }

    /**
     * There is nothing to fill, because every field is final and all defaults are already set in
     * the constructor.
     */
    @Override
    public void fillNonNullFields() {
        // nop
    }
}
