package jp.norrolor.neosj.common.ui.dialog;

/**
 * キャンセル可能なコントローラのインターフェイス
 */
public interface Cancelable {

    /**
     * キャンセル時の動作を定義する
     */
    public void cancel();
}
