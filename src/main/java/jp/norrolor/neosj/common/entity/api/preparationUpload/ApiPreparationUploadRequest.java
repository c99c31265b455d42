/*
 * Builds a shop-authenticated request that carries three string payloads to be sent as file parts.
 * getParams takes the parameter map built by ApiCommonRequest and adds the payloads under fixed
 * snake_case keys. isPostByMultipart always returns true, which selects a multipart form POST for
 * sending them.
 */
package jp.norrolor.neosj.common.entity.api.preparationUpload;

import java.util.Map;

import jp.norrolor.neosj.common.entity.api.ApiCommonRequest;
import jp.norrolor.neosj.common.http.PostStringAsFile;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString
public class ApiPreparationUploadRequest extends ApiCommonRequest {

    private PostStringAsFile uploadOrder;

    private PostStringAsFile netEvent;

    private PostStringAsFile netOrder;

    /**
     * コンストラクタ
     *
     * @param shopCode 店コード
     * @param password パスワード
     */
    public ApiPreparationUploadRequest(String shopCode, String password) {
        super(shopCode, password);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = super.getParams();
        // Each key is put whether or not its setter was called, so an unset payload reaches put as
        // null.
        params.put("upload_order", uploadOrder);
        params.put("net_event", netEvent);
        params.put("net_order", netOrder);
        return params;
    }

    /**
     * POST/multipart/form-data で送信する場合 true
     */
    @Override
    public boolean isPostByMultipart() { return true; }
}
