/*
 * Pairs a completed upload call's CommonResponse with its parsed result: the constructor copies
 * the process result, result code, body and headers from the given response and then keeps the
 * result object.
 */
package jp.norrolor.neosj.common.entity.api.completeUpload;

import jp.norrolor.neosj.common.entity.api.CommonResponse;

public class ApiCompleteUploadResponse extends CommonResponse {

	private CompleteUploadResponseResult result;

	public ApiCompleteUploadResponse(CommonResponse response, CompleteUploadResponseResult result) {
		super(response.getProcessResult(), response.getResultCode(), response.getBody(), response.getHeaders());
		this.result = result;
	}

	public CompleteUploadResponseResult getResult() {
		return this.result;
	}

	public void setResult(CompleteUploadResponseResult result) {
		this.result = result;
	}
}
