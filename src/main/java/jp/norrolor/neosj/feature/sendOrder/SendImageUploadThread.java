/*
 * Uploads one image file for an order on its own thread and then reports progress. run sends the
 * image through NeosApi up to MAX_RETRY_COUNT times, but only an error response
 * (NeosRuntimeException) is logged and retried. The upload-limit code, connection failures and
 * interruption escape as unchecked exceptions and end the thread at once. On success the image ID
 * is recorded in the shared SendOrderInfo, and when needsAddSize is set the sent byte count and
 * elapsed time are updated and eventNotifier is called. After the last failed attempt the thread
 * throws SendOrderServerConnectionException.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.http.PostFile;
import jp.norrolor.neosj.common.http.ServerConnectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * スレッドにより画像データ送信を実現する
 */
public class SendImageUploadThread extends Thread {

  /** logger */
  private static Logger logger = LoggerFactory.getLogger(SendOrderThread.class);

  /** 最大リトライ回数 */
  private static final int MAX_RETRY_COUNT = 10;

  /** sendOrderInfo */
  private SendOrderInfo sendOrderInfo;

  /** paramsDto */
  private SendImageUploadParamsDto paramsDto;

  /** eventNotifier */
  private Consumer<SendOrderInfo> eventNotifier;

  /** API呼び出し用 */
  private NeosApi neosApi = new NeosApi();

  /** sendOrderInfo#addSentFilesSizeする必要があるか否か */
  private boolean needsAddSize;

  /**
   * コンストラクタ
   *
   * @param sendOrderInfo 送信状態を表すパラメータ
   * @param paramsDto 画像送信に伴うパラメータ
   * @param eventNotifier 更新を通知する
   * @param needsAddSize sendOrderInfo#addSentFilesSizeを実行して送信ファイルサイズ/送信経過時間を更新する必要があるか否か
   */
  public SendImageUploadThread(SendOrderInfo sendOrderInfo, SendImageUploadParamsDto paramsDto,
      Consumer<SendOrderInfo> eventNotifier, boolean needsAddSize) {
    this.sendOrderInfo = sendOrderInfo;
    this.paramsDto = paramsDto;
    this.eventNotifier = eventNotifier;
    this.needsAddSize = needsAddSize;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void run() {

    // 画像送信に必要なデータを生成する
    LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    params.put("order_id", paramsDto.getOrderId());
    params.put("pps_shop_cd", paramsDto.getPpsShopCd());
    params.put("password", paramsDto.getPassword());
    params.put("picture_id", paramsDto.getImageId());
    // 添付する画像ファイルは画像IDで名前をつける
    params.put("uplod_image",
        new PostFile(paramsDto.getImageFile(), paramsDto.getImageId() + ".jpg"));

    // 送信
    String orderId = paramsDto.getOrderId();
    String pictureId = paramsDto.getImageId();
    PostFile uploadImage = new PostFile(paramsDto.getImageFile(), paramsDto.getImageId() + ".jpg");

    int i = 0;
    boolean isSuccess = false;
    // Attempts run back to back with no delay, and i counts them, so at most 10 calls are made;
    // for example, nine error responses followed by a success stop the loop with i at 10.
    while (!isSuccess && i < MAX_RETRY_COUNT) {
      i++;
      try {
        try {
          CommonResponse response = neosApi.uploadImage(orderId, pictureId, uploadImage);

          // The limit-reached code is checked before the generic error flag, so it becomes
          // SendOrderServerConnectionException, which the outer catch does not take, and no retry
          // happens.
          if ("E2014".equals(response.getResultCode())) {
            throw new SendOrderServerConnectionException(
                "画像送信エラー:実行上限に到達しました。");
          } else if (response.isError()) {
            throw new NeosRuntimeException(response.getDisplayErrorMessage());
          }

        } catch (ServerConnectionException e) {
          throw new SendOrderServerConnectionException(e);
        } catch (InterruptedException e) {
          // An interruption during the call is turned into UserInterruptedException, which also
          // leaves the loop without a retry.
          throw new UserInterruptedException(sendOrderInfo);
        }

        // Reached only when the call returned a response that is neither the limit code nor an
        // error.
        isSuccess = true;
      } catch (NeosRuntimeException e) {
        // エラー応答は上限まで再試行する
        logger.warn(String.format("%s送信時にエラーが発生しました。(%s/%s)回目 : %s",
            paramsDto.getImageId(), Integer.valueOf(i), Integer.valueOf(MAX_RETRY_COUNT),
            e.getMessage()));
      }

    }

    // 送信完了(画像ID)を追加する
    if (isSuccess) {
      sendOrderInfo.addSentImageId(paramsDto.getImageId());
      // 送信済ファイルサイズ/送信経過時間を更新する
      addSentFilesSize(paramsDto.getImageFile());
    } else {
      // Reached only after all MAX_RETRY_COUNT attempts got error responses.
      throw new SendOrderServerConnectionException("再試行上限に到達しました。");
    }
  }

  /**
   * 送信済ファイルサイズ/送信経過時間を更新して変更を通知する
   */
  private void addSentFilesSize(File file) {
    // When false, only the image ID is recorded, and no size, time or notification update is made.
    if (needsAddSize) {
      sendOrderInfo.addSentFilesSize(file.length());
      // Elapsed time is measured from the start time held in the DTO; for example, a start of 1000
      // ms and a current time of 4500 ms give 3500 ms.
      sendOrderInfo.setSendingTime(System.currentTimeMillis() - paramsDto.getStartCurrentTimeMillis());
      eventNotifier.accept(sendOrderInfo);
    }
  }
}
