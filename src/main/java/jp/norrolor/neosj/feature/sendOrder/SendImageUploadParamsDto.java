/*
 * Holds the identifiers, password, image file and send start time that one image upload thread
 * reads; Lombok @Data generates the accessors.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;

import lombok.Data;

@Data
public class SendImageUploadParamsDto {

  /** orderId */
  private String orderId;

  /** ppsShopCd */
  private String ppsShopCd;

  /** password */
  private String password;

  /** imageId */
  private String imageId;

  /** 送信用画像出力ファイル */
  private File imageFile;

  /** 送信開始時の時間 */
  private long startCurrentTimeMillis;
}
