/*
 * Unchecked exception for runtime failures, optionally carrying the underlying cause.
 */
package jp.norrolor.neosj.common.exception;

/**
 * Neosの実行時のエラー
 *
 */
public class NeosRuntimeException extends RuntimeException {

	static final long serialVersionUID = 1L;

	public NeosRuntimeException(String message) {
		super(message);
	}

	public NeosRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
