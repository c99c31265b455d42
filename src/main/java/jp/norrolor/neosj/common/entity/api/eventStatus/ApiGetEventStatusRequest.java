/*
 * Event status request: the common shop code and password plus an event_id parameter taken from
 * eventId, which is set through the Lombok setter after construction.
 */
package jp.norrolor.neosj.common.entity.api.eventStatus;

import java.util.Map;

import jp.norrolor.neosj.common.entity.api.ApiCommonRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ApiGetEventStatusRequest extends ApiCommonRequest {

    private String eventId;

    public ApiGetEventStatusRequest(String shopCode, String password) {
        super(shopCode, password);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // Added after the common keys; if eventId was never set, the key is still put, with a null
        // value.
        params.put("event_id", this.eventId);
        return params;
    }
}
