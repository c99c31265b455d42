/*
 * Builds the parameters for an image upload call, which is posted as multipart.
 */
package jp.norrolor.neosj.common.entity.api.imageUpload;

import java.util.Map;

import jp.norrolor.neosj.common.entity.api.ApiCommonRequest;
import jp.norrolor.neosj.common.http.PostFile;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ApiImageUploadRequest extends ApiCommonRequest {

	private String orderId;

	private String pictureId;

	private PostFile uploadImage;

	public ApiImageUploadRequest(String shopCode, String password) {
		super(shopCode, password);
	}

	@Override
	public Map<String, Object> getParams() {
		// The order, picture and image entries are added to the map from the parent request, so
		// the parent's entries go along unchanged unless one of these keys matches.
		Map<String, Object> params = super.getParams();
		params.put("order_id", this.orderId);
		params.put("picture_id", this.pictureId);
		params.put("uplod_image", this.uploadImage);
		return params;
	}

	@Override
	public boolean isPostByMultipart() {
		return true;
	}
}
