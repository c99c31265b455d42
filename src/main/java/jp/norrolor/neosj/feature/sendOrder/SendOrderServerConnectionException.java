package jp.norrolor.neosj.feature.sendOrder;

/**
 * サーバ通信時の例外
 */
public class SendOrderServerConnectionException extends RuntimeException {

  /** serialVersionUID */
  static final long serialVersionUID = 1L;

  /**
   * コンストラクタ
   *
   * @param message メッセージ
   */
  SendOrderServerConnectionException(String message) {
    super(message);
  }

  /**
   * コンストラクタ
   *
   * @param message メッセージ
   * @param e Exception
   */
  public SendOrderServerConnectionException(String message, Exception e) {
    super(message, e);
  }

  /**
   * コンストラクタ
   *
   * @param e Exception
   */
  public SendOrderServerConnectionException(Exception e) {
    // The message is copied from the cause, so it is null when the cause has none.
    super(e.getMessage(), e);
  }
}
