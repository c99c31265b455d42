/*
 * Forwards send events to the top screen's order card by refreshing its work-status label. Only
 * state changes and completion are shown. Size updates and exceptions are ignored.
 */
package jp.norrolor.neosj.feature.sendOrder;

import javafx.application.Platform;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.controller.TopController;

/**
 * UI内容更新イベントのリスナ&lt;Top画面の注文カードに対しての実装
 */
public class SendOrderEventListenerForTopScene implements SendOrderEventListener {

  /** 呼び出し元のコントローラ */
  private final TopController controller;

  /**
   * コンストラクタ
   *
   * @param controller TopControllerを指定する
   */
  public SendOrderEventListenerForTopScene(TopController controller) {
    this.controller = controller;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSendState(SendOrderInfo sendOrderInfo) {
    // Platform.runLater moves the refresh onto the JavaFX application thread, whichever thread
    // raised the event.
    Platform.runLater(() -> controller.refreshEventNameForWorkStatus(sendOrderInfo));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSendTargetFilesSize(SendOrderInfo sendOrderInfo) {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSentFileSize(SendOrderInfo sendOrderInfo) {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void caughtThrowable(SendOrderInfo sendOrderInfo, Throwable t) {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void end(SendOrderInfo sendOrderInfo) {
    Platform.runLater(() -> controller.refreshEventNameForWorkStatus(sendOrderInfo));
  }
}
