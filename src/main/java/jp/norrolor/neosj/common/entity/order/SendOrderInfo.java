/*
 * Tracks one order's progress through sending: its current and suspended send state, the image ids
 * already sent, running byte totals, and destination and order identifiers. The constructor ties
 * it to an Order and fills defaults through fillNonNullFields, and the adder methods grow the set
 * and the totals under the instance lock.
 */
package jp.norrolor.neosj.common.entity.order;

import static lombok.AccessLevel.PRIVATE;

import java.io.File;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * Lombok generates the accessors; NonNull makes the sendState setter reject null, and
 * sentImageIdSet has only a private setter, so outside code grows it through addSentImageId.
 */
@Data
@FieldDefaults(level = PRIVATE)
public class SendOrderInfo implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    // 保存を行う注文のインスタンス
    Order order;

    // 送信状態
    @NonNull
    SendState sendState = SendState.BEFORE_SENT;

    // 送信状態の更新日時
    LocalDateTime sendStateUpdateDateTime;

    // 取込モード
    ImportMode importMode;

    // 送信先メディア種別
    MediaType mediaType;

    // 送信停止されたときの送信状態を保持する
    SendState suspendSendState;

    // 送信済みの画像GUID
    @Setter(AccessLevel.PRIVATE)
    Set<String> sentImageIdSet = new HashSet<>();

    // 送信対象ファイルの合計のバイト数
    long sendTargetFilesSize = 0;

    // 既に送信済みのファイルの合計のバイト数（送信した時点で加算される）
    long sentFilesSize = 0;

    // 送信時間
    long sendingTime = 0;

    // 送信先メディアのルートパス
    File outputDir;

    // 顧客番号
    Integer okyakusamaBango;

    String orderLabNo;

    // 注文日時
    LocalDateTime orderDateTime;

    // 梱包明細書のURL
    String receiptUrl;

    // 梱包明細書発行形態
    String receiptFormat;

    // 店舗ID
    String shopId;

    // アプリ受注ID
    String appOrderId;

    // NET受注ID
    String netOrderId;

    SendOrderInfo(Order order) {
        this.order = order;
        fillNonNullFields();
    }

    /**
     * Supplies a new HashSet and IMPORT_MODE_NET through nvlGet and nvl, so an instance has a set
     * to add to and an import mode even when none was set.
     */
    @Override
    public void fillNonNullFields() {
        sentImageIdSet = nvlGet(sentImageIdSet, HashSet::new);
        importMode = nvl(importMode, ImportMode.IMPORT_MODE_NET);
    }

    /**
     * Throws NullPointerException when the instance holds no order.
     */
    public File getSaveDir() {
        return order.getSaveDir();
    }

    public synchronized void addSentImageId(String imageId) {
        sentImageIdSet.add(imageId);
    }

    /**
     * Paired with addSendTargetFilesSize, this lets progress be read as sent against target bytes,
     * for example 300 of 1200.
     */
    public synchronized void addSentFilesSize(long fileSize) {
        sentFilesSize += fileSize;
    }


    public synchronized void addSendTargetFilesSize(long fileSize) {
        sendTargetFilesSize += fileSize;
    }

}
