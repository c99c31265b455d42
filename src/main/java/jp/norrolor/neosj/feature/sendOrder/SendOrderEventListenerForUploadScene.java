/*
 * Forwards every send event to the upload screen, and each one triggers the same label refresh on
 * the JavaFX application thread. The label refresh reads the progress, size and state from the
 * SendOrderInfo it is given, not from the event type.
 */
package jp.norrolor.neosj.feature.sendOrder;

import javafx.application.Platform;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.controller.UploadController;

/**
 * UI内容更新イベントのリスナ&lt;アップロード画面に対しての実装
 */
public class SendOrderEventListenerForUploadScene implements SendOrderEventListener {

  /** 呼び出し元のコントローラ */
  private final UploadController controller;

  /**
   * コンストラクタ
   *
   * @param controller UploadControllerを指定する
   */
  public SendOrderEventListenerForUploadScene(UploadController controller) {
    this.controller = controller;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSendState(SendOrderInfo sendOrderInfo) {
    Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSendTargetFilesSize(SendOrderInfo sendOrderInfo) {
    Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSentFileSize(SendOrderInfo sendOrderInfo) {
    Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void caughtThrowable(SendOrderInfo sendOrderInfo, Throwable t) {
    // The Throwable is not passed on, so the labels are redrawn only from the order's current
    // state.
    Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void end(SendOrderInfo sendOrderInfo) {
    Platform.runLater(() -> controller.refreshLabels(sendOrderInfo));
  }
}
