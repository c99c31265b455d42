/*
 * Base for the API requests: holds the shop code and password and builds the form parameters.
 * Subclasses call super.getParams() and then put their own keys into the returned map.
 */
package jp.norrolor.neosj.common.entity.api;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * API共通リクエスト
 */
@Data
public class ApiCommonRequest {

    /** お客様連絡番号 */
    private final String shopCode;

    /** パスワード */
    private final String password;

    /**
     * コンストラクタ
     *
     * @param shopCode 店コード
     * @param password パスワード
     */
    public ApiCommonRequest(String shopCode, String password) {
        this.shopCode = shopCode;
        this.password = password;
    }

    /**
     * 送信パラメータを返します。サブクラスはこのMapに追加します。
     */
    public Map<String, Object> getParams() {
        // A LinkedHashMap keeps insertion order, so the two credential keys come first and any
        // subclass keys follow in the order they are put.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pps_shop_cd", this.shopCode);
        params.put("password", this.password);
        return params;
    }

    /**
     * POST/multipart/form-data で送信する場合 true
     */
    public boolean isPostByMultipart() {
        // Subclasses override this to return true when they need multipart sending.
        return false;
    }
}
