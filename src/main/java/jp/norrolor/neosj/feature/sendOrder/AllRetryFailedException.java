/*
 * Unchecked exception for running past the retry limit. Its package-private constructor means only
 * this package can create it.
 */
package jp.norrolor.neosj.feature.sendOrder;

/**
 * 再試行上限回数を超えた場合にスローする例外クラスです。
 */
public class AllRetryFailedException extends RuntimeException {

	static final long serialVersionUID = 1L;

	/**
	 * コンストラクタです。
	 *
	 * @param message メッセージ
	 */
	AllRetryFailedException(String message) {
		super(message);
	}
}
