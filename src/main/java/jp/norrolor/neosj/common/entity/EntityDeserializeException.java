package jp.norrolor.neosj.common.entity;

/**
 * 逆シリアル化の処理に失敗した場合に投げられる例外。
 */
public class EntityDeserializeException extends Exception {

  /**
   * Extends Exception, so it is checked: every caller must catch or declare it.
   */
  static final long serialVersionUID = 1L;

  /**
   * 例外のインスタンスを新しく構築する。
   *
   * @param message 詳細なメッセージ
   */
  public EntityDeserializeException(String message) {
    super(message);
  }

  /**
   * 例外のインスタンスを新しく構築する。
   *
   * @param message 詳細なメッセージ
   * @param cause   例外の原因
   */
  public EntityDeserializeException(String message, Throwable cause) {
    super(message, cause);
  }

}
