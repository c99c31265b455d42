/*
 * Fixed confirmation warning that the selected event has already been ordered and asking whether
 * to continue; callers read the answer from confirm.
 */
package jp.norrolor.neosj.common.ui.dialog;

/**
 * 再送信確認ダイアログ
 */
public class OrderResendingConfirmDialog extends ConfirmDialog {

    private static final String MESSAGE = String.join("\n",
            "すでに発注作業がされたイベントを選択しています。",
            "ラボで作業を始めている可能性があるため",
            "再送信の必要がある場合は、お手数ですが、送信の前に",
            "弊社スナップスナップコールセンターまでご連絡ください。",
            "内容を確認して、このまま操作を続けますか？"
    );

    /**
     * コンストラクタ
     */
    public OrderResendingConfirmDialog() {
        super("確認", MESSAGE);
    }
}
