/*
 * Signals that a send was stopped by the user, with the order's menu type, name, app order ID and
 * send state in the message.
 */
package jp.norrolor.neosj.feature.sendOrder;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;

/**
 * ユーザによる処理中断
 */
public class UserInterruptedException extends RuntimeException {

  /** serialVersionUID */
  static final long serialVersionUID = 1L;

  /**
   * コンストラクタ
   *
   * @param sendOrderInfo SendOrderInfo
   */
  UserInterruptedException(SendOrderInfo sendOrderInfo) {
    // The message is built from sendOrderInfo.getOrder(), so the info must already be linked to an
    // order.
    super(
        String.format("ユーザ操作により処理のキャンセルが要求されました。menuType=%s, orderName=%s, appOrderId=%s, status=%s",
            sendOrderInfo.getOrder().getMenuType(), sendOrderInfo.getOrder().getName(),
            sendOrderInfo.getAppOrderId(), sendOrderInfo.getSendState()));
  }
}
