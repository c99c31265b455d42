/*
 * Wraps a received CommonResponse together with the list of Event objects parsed from it. The
 * constructor copies the process result, result code, body and headers, so the wrapper also
 * carries the raw reply.
 */
package jp.norrolor.neosj.common.entity.api.eventList;

import java.util.List;

import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.entity.order.event.Event;

public class ApiFetchEventListResponse extends CommonResponse {

	private List<Event> result;

	public ApiFetchEventListResponse(CommonResponse response, List<Event> result) {
		super(response.getProcessResult(), response.getResultCode(), response.getBody(), response.getHeaders());
		this.result = result;
	}

	public List<Event> getResult() {
		return this.result;
	}

	public void setResult(List<Event> result) {
		this.result = result;
	}
}
