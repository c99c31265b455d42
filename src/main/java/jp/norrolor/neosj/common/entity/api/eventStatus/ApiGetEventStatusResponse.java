/*
 * Carries the event status reply: the constructor takes the process result, result code, body and
 * headers of an already received CommonResponse and adds the parsed EventStatusResponseResult.
 */
package jp.norrolor.neosj.common.entity.api.eventStatus;

import jp.norrolor.neosj.common.entity.api.CommonResponse;

public class ApiGetEventStatusResponse extends CommonResponse {

	private EventStatusResponseResult result;

	public ApiGetEventStatusResponse(CommonResponse response, EventStatusResponseResult result) {
		super(response.getProcessResult(), response.getResultCode(), response.getBody(), response.getHeaders());
		this.result = result;
	}

	public EventStatusResponseResult getResult() {
		return this.result;
	}

	public void setResult(EventStatusResponseResult result) {
		this.result = result;
	}
}
