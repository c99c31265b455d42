/*
 * Wraps the application's HTTP server endpoints: update checks, news, event lists and status,
 * master download, customer number, order uploads, image upload and cancellation. An instance
 * takes the shop code and password from the stored login info, and every API request object is
 * built from them. Each public method builds a URL from the configured base, sends the request
 * through a private helper that delegates to HttpUtils, and, only when the response is not an
 * error, unmarshals the XML body with JAXB. The parsed result is returned together with the raw
 * response, so callers can tell a failed call from an empty result. The static update methods use
 * an instance built with null login info, so they send no credentials.
 */
package jp.norrolor.neosj.common.http;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXB;

import jp.norrolor.neosj.common.entity.AppConfig;
import jp.norrolor.neosj.common.entity.LoginInfo;
import jp.norrolor.neosj.common.entity.api.ApiCommonRequest;
import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.entity.api.completeUpload.ApiCompleteUploadRequest;
import jp.norrolor.neosj.common.entity.api.completeUpload.ApiCompleteUploadResponse;
import jp.norrolor.neosj.common.entity.api.completeUpload.CompleteUploadResponseResult;
import jp.norrolor.neosj.common.entity.api.eventList.ApiFetchEventListResponse;
import jp.norrolor.neosj.common.entity.api.eventList.EventResult;
import jp.norrolor.neosj.common.entity.api.eventList.Events;
import jp.norrolor.neosj.common.entity.api.eventList.Item;
import jp.norrolor.neosj.common.entity.api.eventStatus.ApiGetEventStatusRequest;
import jp.norrolor.neosj.common.entity.api.eventStatus.ApiGetEventStatusResponse;
import jp.norrolor.neosj.common.entity.api.eventStatus.EventStatusResponseResult;
import jp.norrolor.neosj.common.entity.api.imageUpload.ApiImageUploadRequest;
import jp.norrolor.neosj.common.entity.api.neosInfo.ApiGetNeosNewsInfoResponse;
import jp.norrolor.neosj.common.entity.api.neosInfo.NeosNewsInfo;
import jp.norrolor.neosj.common.entity.api.okyakusama.ApiGetOkyakusamaBangoResponse;
import jp.norrolor.neosj.common.entity.api.okyakusama.OkyakusamaBangoResponseResult;
import jp.norrolor.neosj.common.entity.api.orderCancel.ApiOrderCancelRequest;
import jp.norrolor.neosj.common.entity.api.preparationUpload.ApiPreparationUploadRequest;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.event.EventItem;
import jp.norrolor.neosj.common.entity.order.event.EventMark;
import jp.norrolor.neosj.common.util.XPathControl;

public class NeosApi {
  /**
   * Endpoint file names for each menu's event list, appended to the API base URL by
   * fetchEventList.
   */
  private static final Map<MenuType, String> EVENT_LIST_URL_MAP = Map.ofEntries(
    Map.entry(MenuType.SNAPSNAP, "get_netentry_event_list.php"),
    Map.entry(MenuType.SNAPPARK, "get_netentry_event_list_for_park.php"),
    Map.entry(MenuType.QUICK_UPLOAD, "get_netentry_event_list_for_direct.php")
  );

  private static final String EVENT_STATUS_URL = "get_netentry_event_status.php";

  /**
   * Sent with every API request through the request constructors; this and password stay null when
   * the instance was built without login info.
   */
  private String shopCode;

  private String password;

  /**
   * If LoginInfo.load returns null, the private constructor leaves both credentials null instead
   * of failing.
   */
  public NeosApi() {
    this(LoginInfo.load());
  }

  /**
   * Private so that only this class can build a credential-less instance, which the static update
   * methods do by passing null.
   */
  private NeosApi(LoginInfo loginInfo) {
    if (loginInfo != null) {
      this.shopCode = loginInfo.getPpsShopCd();
      this.password = loginInfo.getPassword();
    }
  }

  /**
   * Reads the file name from the first /update/url node of the update XML and downloads that file
   * into downloadPath under the same name. The name is checked before it is used in any path or
   * URL.
   */
  public static CommonResponse downloadLatestVersion(
    Path downloadPath
  )
    throws ServerConnectionException, InterruptedException, MalformedURLException {
    var commonResponse = fetchUpdateInfo();

    // strip removes whitespace around the XML text so it does not become part of the file name or
    // URL.
    var fileName = XPathControl.getAll(commonResponse.getBody(), "/update/url").get(0).strip();
    var baseDir = downloadPath.toAbsolutePath().normalize();
    var targetPath = baseDir.resolve(fileName).normalize();
    // Resolving and normalizing, then requiring the result to stay strictly inside the directory,
    // rejects names such as "../app.zip" or "." that would escape or equal the download directory.
    if (!targetPath.startsWith(baseDir) || targetPath.equals(baseDir)) {
      throw new ServerConnectionException("更新ファイル名が不正です。" + fileName);
    }
    // update.xml の url にはホスト名が入っていないので、url のファイル名部分をホストをつなぐ
    var filePath = AppConfig.xml.getUpdateUrl().replaceAll("[^/]+$", fileName);
    var url = AppConfig.xml.getServerHost() + filePath;
    // After the check above, resolving against the original downloadPath names the same file as
    // targetPath.
    return new NeosApi(null).sendGetForFileDownload(url, downloadPath.resolve(fileName));
  }

  /**
   * The body is the update XML that downloadLatestVersion parses; no credentials are sent.
   */
  public static CommonResponse fetchUpdateInfo()
    throws ServerConnectionException, InterruptedException {
    return new NeosApi(null).sendGet(AppConfig.xml.getServerHost() + AppConfig.xml.getUpdateUrl());
  }

  /**
   * Posts the credentials to the menu's endpoint and converts the returned event groups into
   * display events. On an error response the list stays empty rather than null, and the raw
   * response is still returned for error handling.
   */
  public ApiFetchEventListResponse fetchEventList(MenuType menuType)
    throws ServerConnectionException, InterruptedException {

    var request = new ApiCommonRequest(shopCode, password);
    var response = sendPost(
      AppConfig.xml.getApiBaseURL() + EVENT_LIST_URL_MAP.get(menuType),
      request
    );

    // Empty default so callers get an empty list, not null, when the request fails.
    List<Event> result = new ArrayList<>();
    if (!response.isError()) {
      var eventResult = JAXB.unmarshal(new StringReader(response.getBody()), EventResult.class);
      result = convertToOrderEventList(menuType, eventResult.getEventsList());
    }

    return new ApiFetchEventListResponse(response, result);
  }

  /**
   * イベントステータスを取得する
   */
  public ApiGetEventStatusResponse fetchEventStatus(String eventId)
    throws ServerConnectionException, InterruptedException {
    // The event id is sent along with the credentials in the same request object.
    var request = new ApiGetEventStatusRequest(this.shopCode, this.password);
    request.setEventId(eventId);
    var response = sendPost(AppConfig.xml.getApiBaseURL() + EVENT_STATUS_URL, request);
    // Stays null on an error response; callers must check the wrapped response before using the
    // result.
    EventStatusResponseResult result = null;
    if (!response.isError()) {
      result = JAXB.unmarshal(new StringReader(response.getBody()), EventStatusResponseResult.class);
    }

    return new ApiGetEventStatusResponse(response, result);
  }

  public ApiGetNeosNewsInfoResponse fetchNewsInfo()
    throws ServerConnectionException, InterruptedException {
    // Sent with GET and no request body, so the credentials are not used here.
    var response = sendGet(AppConfig.xml.getServerHost() + AppConfig.xml.getInfoUrl());
    NeosNewsInfo neosNewsInfo = null;
    if (!response.isError()) {
      neosNewsInfo = new NeosNewsInfo();
      // The server's Last-Modified value is kept next to the text; if the header is absent it
      // becomes null.
      var lastModified = response.getHeaders()
        .firstValue("last-modified")
        .orElse(null);
      neosNewsInfo.setNewsText(response.getBody());
      neosNewsInfo.setLastModified(lastModified);
    }

    return new ApiGetNeosNewsInfoResponse(response, neosNewsInfo);
  }

  /**
   * マスタダウンロードAPIを叩く
   */
  public CommonResponse downloadMasterData(
    Path downloadPath
  )
    throws ServerConnectionException, InterruptedException {
    var url = AppConfig.xml.getApiBaseURL() + "get_netentry_item_master.php";
    var request = new ApiCommonRequest(shopCode, password);
    // HttpUtils writes the response body to downloadPath rather than returning it as text.
    return sendPostForFileDownload(url, request, downloadPath);
  }

  /**
   * お客様番号取得APIを叩く
   */
  public ApiGetOkyakusamaBangoResponse fetchOkyakusamaBango()
    throws ServerConnectionException, InterruptedException {
    var url = AppConfig.xml.getApiBaseURL() + "get_netentry_okyakusama_bango.php";
    var request = new ApiCommonRequest(shopCode, password);
    var response = sendPost(url, request);

    OkyakusamaBangoResponseResult result = null;
    if (!response.isError()) {
      result = JAXB.unmarshal(new StringReader(response.getBody()), OkyakusamaBangoResponseResult.class);
    }
    return new ApiGetOkyakusamaBangoResponse(response, result);
  }

  /**
   * 注文準備アップロードAPIを叩く
   */
  public CommonResponse sendPreparationUpload(
    PostStringAsFile uploadOrderXml,
    PostStringAsFile netEventXml,
    PostStringAsFile netOrderXml
  )
    throws ServerConnectionException, InterruptedException {
    var url = AppConfig.xml.getApiBaseURL() + "preparation_upload_netentry.php";
    // The three XML strings are sent as named file parts; getParams and isPostByMultipart on the
    // request decide the encoding.
    var request = new ApiPreparationUploadRequest(shopCode, password);
    request.setUploadOrder(uploadOrderXml);
    request.setNetEvent(netEventXml);
    request.setNetOrder(netOrderXml);
    return sendPost(url, request);
  }

  /**
   * 注文完了アップロードAPIを叩く
   */
  public ApiCompleteUploadResponse sendCompleteUpload(String orderId)
    throws ServerConnectionException, InterruptedException {
    var url = AppConfig.xml.getApiBaseURL() + "complete_upload_netentry.php";
    var request = new ApiCompleteUploadRequest(shopCode, password);
    request.setOrderId(orderId);
    var response = sendPost(url, request);

    // Null when the server reports an error, as in the other fetch methods.
    CompleteUploadResponseResult result = null;
    if (!response.isError()) {
      result = JAXB.unmarshal(new StringReader(response.getBody()), CompleteUploadResponseResult.class);
    }

    return new ApiCompleteUploadResponse(response, result);
  }

  /**
   * イメージアップロードAPIを叩く
   */
  public CommonResponse uploadImage(
    String orderId,
    String pictureId,
    PostFile uploadImage
  )
    throws ServerConnectionException, InterruptedException {
    var url = AppConfig.xml.getApiBaseURL() + "image_upload_netentry.php";
    var request = new ApiImageUploadRequest(shopCode, password);
    request.setOrderId(orderId);
    request.setPictureId(pictureId);
    request.setUploadImage(uploadImage);
    return sendPost(url, request);
  }

  /**
   * 注文取消APIを叩く
   */
  public CommonResponse orderCancel(String orderId)
    throws ServerConnectionException, InterruptedException {
    var url = AppConfig.xml.getApiBaseURL() + "request_order_cancel_netentry.php";
    var request = new ApiOrderCancelRequest(shopCode, password);
    request.setOrderId(orderId);
    return sendPost(url, request);
  }


  /**
   * POSTリクエストを送る
   */
  private CommonResponse sendPost(String url, ApiCommonRequest req)
    throws ServerConnectionException, InterruptedException {
    // Every POST goes through here: the request supplies its parameter map and whether it must be
    // sent as multipart.
    return HttpUtils.sendPost(url, req.getParams(), req.isPostByMultipart());
  }

  private CommonResponse sendPostForFileDownload(
    String url,
    ApiCommonRequest req,
    Path downloadPath
  )
    throws ServerConnectionException, InterruptedException {
    return HttpUtils.sendPostForFileDownload(
      url,
      req.getParams(),
      req.isPostByMultipart(),
      downloadPath
    );
  }

  private CommonResponse sendGet(String url)
    throws ServerConnectionException, InterruptedException {
    return HttpUtils.sendGet(url);
  }

  private CommonResponse sendGetForFileDownload(String url, Path downloadPath)
    throws ServerConnectionException, InterruptedException {
    return HttpUtils.sendGetForFileDownload(url, downloadPath);
  }

  /**
   * Store id that event groups must carry to appear for each menu type; the empty string for
   * QUICK_UPLOAD turns the filter off.
   */
  private static final Map<MenuType, String> STORE_ID_MAP = Map.ofEntries(
    Map.entry(MenuType.SNAPSNAP, "6"),
    Map.entry(MenuType.SNAPPARK, "29"),
    Map.entry(MenuType.QUICK_UPLOAD, "")
  );

  /**
   * イベント一覧から画面に表示する情報だけを抽出する
   */
  private List<Event> convertToOrderEventList(MenuType menuType, List<Events> eventsList) {
    // Keeps the groups whose store id matches the menu, flattens their events, and copies the
    // display fields into order Event objects marked NONE. For SNAPPARK only groups with store id
    // "29" pass, and QUICK_UPLOAD keeps every group.
    return eventsList.stream()
      .filter(events -> STORE_ID_MAP.get(menuType).equals("") || events.getStoreId().equals(STORE_ID_MAP.get(menuType)))
      .flatMap(events -> {
        // A group with no event list contributes nothing instead of causing an error in flatMap.
        if (events.getEvent() == null) {
          return Stream.empty();
        }
        return events.getEvent().stream();
      })
      .map(event -> {
        var orderEvent = new Event();
        orderEvent.setId(event.getId());
        orderEvent.setGroup(event.getGroup());
        orderEvent.setName(event.getName());
        orderEvent.setMark(EventMark.NONE);
        orderEvent.setOrderStartDateTime(event.getOrderStartDateTime().toLocalDateTime());
        orderEvent.setOrderEndDate(event.getOrderEndDate());
        orderEvent.setProductType(event.getProductType());
        orderEvent.setEventType(event.getEventType());
        orderEvent.setDeliveryType(event.getDeliveryType());
        orderEvent.setWebSale(event.getWebSale());
        // The item list is set only when both the items node and its list are present; otherwise
        // the Event keeps its default.
        if (event.getItems() != null && event.getItems().getItemList() != null) {
          orderEvent.setEventItemList(
            event.getItems().getItemList().stream()
              .map(this::convertOrderEventItem)
              .collect(Collectors.toList())
          );
        }
        return orderEvent;
      })
      .collect(Collectors.toList());
  }

  /**
   * Copies each item field one to one into the order-side EventItem.
   */
  private EventItem convertOrderEventItem(Item item) {
    var eventItem = new EventItem();
    eventItem.setRow(item.getRow());
    eventItem.setId(item.getId());
    eventItem.setType(item.getType());
    eventItem.setSurface(item.getSurface());
    eventItem.setMinRatio(item.getMinRatio());
    eventItem.setMaxRatio(item.getMaxRatio());
    eventItem.setValue(item.getValue());
    return eventItem;
  }
}
