/*
 * Checked exception for failed server exchanges; its message-only constructor is package-private.
 */
package jp.norrolor.neosj.common.http;

public class ServerConnectionException extends Exception {
  static final long serialVersionUID = 1;

  ServerConnectionException(String message) {
    super(message);
  }

  public ServerConnectionException(String message, Exception e) {
    super(message, e);
  }
}
