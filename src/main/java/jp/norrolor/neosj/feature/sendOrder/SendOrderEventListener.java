package jp.norrolor.neosj.feature.sendOrder;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;

/**
 * UI更新イベントを通知するリスナを定義する
 */
public interface SendOrderEventListener {

  /**
   * 送信対象の注文の送信ステータスが変化した。
   *
   * @param sendOrderInfo 送信ステータスの変化した注文
   */
  void updateSendState(SendOrderInfo sendOrderInfo);

  /**
   * 送信対象データの合計サイズが更新された。
   *
   * @param sendOrderInfo 送信データの合計サイズの変化した注文
   */
  void updateSendTargetFilesSize(SendOrderInfo sendOrderInfo);

  /**
   * 送信済データのサイズが更新された。
   *
   * @param sendOrderInfo 送信済ファイルサイズの変化した注文
   */
  void updateSentFileSize(SendOrderInfo sendOrderInfo);

  /**
   * 送信処理で例外が発生した。
   *
   * @param sendOrderInfo 更新対象の注文
   * @param t 発生した例外
   */
  void caughtThrowable(SendOrderInfo sendOrderInfo, Throwable t);

  /**
   * 注文送信の完了通知が呼ばれる。
   *
   * @param sendOrderInfo 送信完了状態の注文
   */
  void end(SendOrderInfo sendOrderInfo);
}
