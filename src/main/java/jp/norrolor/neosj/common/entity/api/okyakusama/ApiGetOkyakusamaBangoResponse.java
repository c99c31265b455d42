/*
 * Wraps a received CommonResponse with the parsed OkyakusamaBangoResponseResult. The constructor
 * copies its process result, result code, body and headers, so the wrapper serves both raw and
 * parsed reads.
 */
package jp.norrolor.neosj.common.entity.api.okyakusama;

import jp.norrolor.neosj.common.entity.api.CommonResponse;

public class ApiGetOkyakusamaBangoResponse extends CommonResponse {
	private OkyakusamaBangoResponseResult result;

	public ApiGetOkyakusamaBangoResponse(CommonResponse response, OkyakusamaBangoResponseResult result) {
		super(response.getProcessResult(), response.getResultCode(), response.getBody(), response.getHeaders());
		this.result = result;
	}

	public OkyakusamaBangoResponseResult getResult() {
		return this.result;
	}

	public void setResult(OkyakusamaBangoResponseResult result) {
		this.result = result;
	}
}
