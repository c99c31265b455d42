/*
 * Enumerates the stages an order passes through while sending, from waiting, through preparation
 * and the NE-2-1 transmissions, to completion or a stop. Two fixed lists group the waiting and
 * in-progress stages, so callers can test a state's group without naming its members.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.Arrays;
import java.util.List;

public enum SendState {
    /** 送信前 */
    BEFORE_SENT,
    /** 再送信待ち */
    SEND_RETRY_WAIT,
    /** 送信待ち */
    SEND_WAIT,
    /** 文字編集画像の作成中 */
    CREATING_STRING_IMAGES,
    /** ファイルサイズの計算中 */
    CALCULATING_PHOTO_FILES_SIZE,
    /** お客様番号を取得中 */
    GETTING_OKYAKUSAMA_BANGO,
    /** オーダーNOを採番中 */
    ASSIGNING_SEQUENCE,
    /** NE-2-1-1 送信中 */
    SENDING_NE_2_1_1,
    /** NE-2-1-2 送信中 */
    SENDING_NE_2_1_2,
    /** NE-2-1-3 送信中 */
    SENDING_NE_2_1_3,
    /** 注文書のダウンロード中 */
    DOWNLOADING_ORDERSHEET,
    /** メディアへの書き込み中 */
    WRITING_MEDIA,
    /** 完了 */
    COMPLETE,
    /** エラーによる送信停止 */
    ERROR_SEND_STOP,
    /** ユーザーによる送信停止 */
    USER_SEND_STOP;

    private static final List<SendState> SEND_WAIT_STATE_LIST =
            Arrays.asList(SEND_RETRY_WAIT, SEND_WAIT);

    /**
     * BEFORE_SENT, COMPLETE and both stop states belong to neither list, so both group checks
     * return false for them.
     */
    private static final List<SendState> SENDING_STATE_LIST = Arrays.asList(
            CREATING_STRING_IMAGES,
            CALCULATING_PHOTO_FILES_SIZE,
            GETTING_OKYAKUSAMA_BANGO,
            ASSIGNING_SEQUENCE,
            SENDING_NE_2_1_1,
            SENDING_NE_2_1_2,
            SENDING_NE_2_1_3,
            DOWNLOADING_ORDERSHEET,
            WRITING_MEDIA
    );

    /**
     * Compares by identity; with no arguments the stream is empty and the result is false.
     */
    public boolean anyMatch(SendState... sendStates) {
        return Arrays.stream(sendStates)
                .anyMatch(menuType -> this == menuType);
    }


    public boolean isSendWaitState() {
        return SEND_WAIT_STATE_LIST.contains(this);
    }

    public boolean isSendingState() {
        return SENDING_STATE_LIST.contains(this);
    }

    public boolean isUserSendStop() {
        return USER_SEND_STOP == this;
    }
}
