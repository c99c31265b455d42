/*
 * Joins a received CommonResponse with the parsed news info: the constructor copies the process
 * result, result code, body and headers, then keeps the NeosNewsInfo as the result.
 */
package jp.norrolor.neosj.common.entity.api.neosInfo;

import jp.norrolor.neosj.common.entity.api.CommonResponse;

public class ApiGetNeosNewsInfoResponse extends CommonResponse {

	private NeosNewsInfo result;

	public ApiGetNeosNewsInfoResponse(CommonResponse response, NeosNewsInfo result) {
		super(response.getProcessResult(), response.getResultCode(), response.getBody(), response.getHeaders());
		this.result = result;
	}

	public NeosNewsInfo getResult() {
		return this.result;
	}

	public void setResult(NeosNewsInfo result) {
		this.result = result;
	}
}
