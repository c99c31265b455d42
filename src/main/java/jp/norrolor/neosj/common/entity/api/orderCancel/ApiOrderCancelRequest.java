/*
 * Order cancel request: the common credentials plus an order_id parameter from orderId, which is
 * set with the Lombok setter after construction.
 */
package jp.norrolor.neosj.common.entity.api.orderCancel;

import java.util.Map;

import jp.norrolor.neosj.common.entity.api.ApiCommonRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ApiOrderCancelRequest extends ApiCommonRequest {

    private String orderId;

    public ApiOrderCancelRequest(String shopCode, String password) {
        super(shopCode, password);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // Put after the common keys; an unset orderId is put as a null value.
        params.put("order_id", this.orderId);
        return params;
    }
}
