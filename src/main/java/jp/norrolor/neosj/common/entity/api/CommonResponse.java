/*
 * Wraps an API reply and, in the constructor, derives whether it is an error and what message to
 * show from its process result and result code.
 */
package jp.norrolor.neosj.common.entity.api;

import java.net.http.HttpHeaders;
import java.util.Set;

import lombok.Data;

@Data
public class CommonResponse {
	/**
	 * Result codes that get the credentials message instead of the generic system error.
	 */
	private static final Set<String> AUTH_ERROR_CODE = Set.of("E0001", "E0101", "E0102");

	public static final String PROCESS_RESULT_SUCCESS = "0";
	public static final String PROCESS_RESULT_WARN = "10";
	public static final String PROCESS_RESULT_FAIL = "99";

	/** 処理結果 */
	private String processResult;
	/** エラーコード */
	private String resultCode;
	/** データ */
	private String body;
	/** ヘッダ情報 */
	private final HttpHeaders headers;
	/** 表示用エラーメッセージ */
	private String displayErrorMessage;
	/** エラー有無 */
	private boolean isError;

	public CommonResponse(String processResult, String resultCode, String body, HttpHeaders headers) {
		this.processResult = processResult;
		this.resultCode = resultCode;
		this.body = body;
		this.headers = headers;

		// Only "99" counts as an error; "0" and the warning value "10" both leave isError false.
		// These two fields are set only here, and the setters @Data generates for the other fields
		// do not recompute them.
		if (PROCESS_RESULT_FAIL.equals(processResult)) {
			isError = true;
			// APIの呼び出し結果が不正
			if (AUTH_ERROR_CODE.contains(resultCode)) {
				// 認証エラー時
				displayErrorMessage = "「お客様連絡番号」または「パスワード」が正しくありません";
			} else {
				// その他のエラー時
				displayErrorMessage = "システムエラーが発生しました(" + resultCode + ")";
			}
		} else {
			isError = false;
			displayErrorMessage = "";
		}
	}

	@Override
	public String toString() {
		return "CommonResponse{" +
				"processResult='" + processResult + '\'' +
				", resultCode='" + resultCode + '\'' +
				", body='" + body + '\'' +
				", displayErrorMessage='" + displayErrorMessage + '\'' +
				", isError=" + isError +
				'}';
	}
}
