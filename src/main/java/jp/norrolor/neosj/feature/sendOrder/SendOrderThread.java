/*
 * Drives one order through a fixed chain of upload steps on a background thread, where the current
 * SendState in SendOrderInfo picks which step runs next. run calls doProcess once per state in
 * pipeline order; each step does its work and sets the following state, so one run can walk many
 * steps in sequence. After every step the state is saved through order.saveToFile on the JavaFX
 * thread and the listener is notified. That saved state lets a stopped or failed run resume later
 * from the same step. Interruption, connection failures and other errors are turned into
 * USER_SEND_STOP, SEND_RETRY_WAIT or ERROR_SEND_STOP, and the listener's end is called in every
 * case.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.xml.bind.JAXB;

import jp.norrolor.neosj.common.entity.LoginInfo;
import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.entity.api.completeUpload.ApiCompleteUploadResponse;
import jp.norrolor.neosj.common.entity.api.completeUpload.CompleteUploadResponseResult;
import jp.norrolor.neosj.common.entity.api.okyakusama.ApiGetOkyakusamaBangoResponse;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netEvent.NetEvent;
import jp.norrolor.neosj.common.entity.api.preparationUpload.netOrder.NetOrder;
import jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder.NetEventMode;
import jp.norrolor.neosj.common.entity.api.preparationUpload.uploadOrder.UploadOrder;
import jp.norrolor.neosj.common.entity.info.shop.ShopInfo;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.http.PostStringAsFile;
import jp.norrolor.neosj.common.http.ServerConnectionException;
import jp.norrolor.neosj.common.util.DateUtils;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the steps in order and reports progress to the listener; steps that touch JavaFX objects
 * hand that work to Platform.runLater and wait for it.
 */
public class SendOrderThread extends Thread {
    // 注文データを表現したオブジェクト
    private final Order order;
    // 送信ステータス情報
    private final SendOrderInfo sendOrderInfo;
    // ログイン情報
    private final LoginInfo loginInfo;
    // LINDAアプリ終了フラグ
    private boolean isShutdown = false;
    /**
     * Receives state changes, size updates and the final end call; it can be replaced through
     * setEventListener.
     */
    private SendOrderEventListener eventListener;

    // NEO'sのHTTP APIを通信するクラス
    private NeosApi neosApi = new NeosApi();

    /**
     * Names that the prepared payloads are posted under; net_event.xml and net_order.xml are also
     * the file names written to the media folder when the import mode is not NET.
     */
    private static final String XML_FILENAME_UPLOAD_ORDER = "upload_order.xml";
    private static final String XML_FILENAME_NET_EVENT = "net_event.xml";
    private static final String XML_FILENAME_NET_ORDER = "net_order.xml";
    private static final String PDF_FILENAME_ORDER_SHEET = "order_sheet.pdf";

    /**
     * Regex that removes every attribute whose name starts with xmlns: or xsi:, together with its
     * quoted value, from the marshalled XML; for example <item xsi:nil="true"/> becomes <item/>.
     */
    private static final String NILLABLE_ATTR = " xmlns:[^\"]*\"[^\"]*\"| xsi:[^\"]*\"[^\"]*\"";

    // Executor用のThreadが入るリスト
    private List<Future<?>> futureList = new ArrayList<>();

    /**
     * Takes the status object from the order itself, so updates made here show up in the order
     * that saveToFile writes; login info is loaded once and supplies the credentials for each
     * image upload.
     */
    SendOrderThread(@NonNull Order order, @NonNull SendOrderEventListener eventListener) {
        this.order = order;
        this.sendOrderInfo = order.getSendOrderInfo();
        this.eventListener = eventListener;
    	loginInfo = LoginInfo.load();
    }

    @Override
    public void run() {
        // Locks on the order, so other code that synchronizes on the same Order waits until this
        // whole chain finishes.
        synchronized (order) {
            logger.info("◆◆注文データアップロードスレッド開始:" + sendOrderInfo.getSendState() + "◆◆");
            try {
                // 一時停止(通信途中含む)からの再開
                doProcess(SendState.SEND_RETRY_WAIT, this::doSendRetry);
                // 新規送信
                doProcess(SendState.SEND_WAIT, this::doSendStart);
                // 写植データの画像ファイル生成
                doProcess(SendState.CREATING_STRING_IMAGES, this::createStringImages);
                // 写真ファイルの合計サイズ計算
                doProcess(SendState.CALCULATING_PHOTO_FILES_SIZE, this::calculatePhotoFilesSize);
                // NET注文ID発行、お客様番号の取得
                doProcess(SendState.GETTING_OKYAKUSAMA_BANGO, this::getOkyakusamaBango);
                // 内部連番を割り振る
                doProcess(SendState.ASSIGNING_SEQUENCE, this::assignSequence);
                // アップロード準備
                doProcess(SendState.SENDING_NE_2_1_1, this::sendNe211);
                // 画像送信
                doProcess(SendState.SENDING_NE_2_1_2, this::sendNe212);
                // アップロード完了
                doProcess(SendState.SENDING_NE_2_1_3, this::sendNe213);
                // オーダーシートダウンロード
                doProcess(SendState.DOWNLOADING_ORDERSHEET, this::downloadOrdersheet);
                // メディア書き込み
                doProcess(SendState.WRITING_MEDIA, this::writeMedia);
            } catch (UserInterruptedException e) {
                // The step's state is kept as the suspend state, so a later SEND_RETRY_WAIT resume
                // (doSendRetry) can return to it.
                logger.info(e.getMessage());
                sendOrderInfo.setSuspendSendState(sendOrderInfo.getSendState());
                sendOrderInfo.setSendState(SendState.USER_SEND_STOP);
                saveToFile();
                eventListener.updateSendState(sendOrderInfo);
            } catch (SendOrderServerConnectionException e) {
                // サーバとの通信エラーは想定内
                logger.warn(String.format("通信エラーが発生したため、送信を中断します。(%s)", e.getMessage()));
                // A connection failure becomes SEND_RETRY_WAIT rather than an error, so the next
                // run starts at doSendRetry and resumes from the recorded step.
                sendOrderInfo.setSuspendSendState(sendOrderInfo.getSendState());
                sendOrderInfo.setSendState(SendState.SEND_RETRY_WAIT);
                saveToFile();
                eventListener.updateSendState(sendOrderInfo);
            } catch (Throwable e) {
                // 通信エラー以外は中断ではない予期せぬエラーとして、送信エラーステータスとする。
                logger.error("予期せぬエラーが発生しました。", e);
                // Any other failure stops with ERROR_SEND_STOP and goes to caughtThrowable instead
                // of updateSendState.
                sendOrderInfo.setSuspendSendState(sendOrderInfo.getSendState());
                sendOrderInfo.setSendState(SendState.ERROR_SEND_STOP);
                saveToFile();
                eventListener.caughtThrowable(sendOrderInfo, e);
            } finally {
                logger.info("◆◆注文データアップロードスレッド終了:" + sendOrderInfo.getSendState() + "◆◆");
                // Runs after success and after every failure branch, so the listener always learns
                // that this thread is done.
                eventListener.end(sendOrderInfo);
            }
        }
    }

    /**
     * 送信ステータス情報を元のファイルであるorder.xmlに保存する。
     */
    private void saveToFile() {
        // The timestamp is set even on shutdown, but it is only written to disk when the save
        // below runs.
        sendOrderInfo.setSendStateUpdateDateTime(LocalDateTime.now());
        // LINDAアプリ終了時は保存しない
        if (isShutdown == false) {
            // The lock flag is the handshake with the JavaFX thread: it is set here and cleared in
            // the finally block after the save, so the flag is released even if the save throws.
            order.setLocked(true);
            // The save runs on the JavaFX application thread, so this worker must not go on until
            // that save has finished.
            Platform.runLater(() -> {
                try {
                    order.saveToFile();
                } finally {
                    order.setLocked(false);
                }
            });
        }
        // ロック解除されるまでは待つ
        while (order.isLocked()) {
            checkInterrupted();
        }
    }

    /**
     * 指定した送信ステータス={@code targetState}の場合にのみ処理を実行する。<br>
     * 送信ステータスの開始時ログ、ステータス更新処理、ステータス更新ログ、送信完了時の通知などを
     * まとめて行う。
     * @param targetState 送信ステータス
     * @param processor 送信ステータスごとの処理
     */
    private void doProcess(SendState targetState, Runnable processor) {
        // Does nothing unless the current state matches, which is how run skips the steps already
        // done. A step that moves the state to one earlier in run's list is not run again in this
        // pass; that state is saved for the next run.
        if (sendOrderInfo.getSendState() == targetState) {
            SendState before = sendOrderInfo.getSendState();
            // ログ(開始)
            logger.info(String.format("[START][%s]", before));
            // 処理実行
            if (processor != null) {
                // A null processor still saves the state and notifies the listener without
                // changing the state.
                processor.run();
            }
            // ユーザ割り込み発生時はここでキャッチされる。
            checkInterrupted();
            SendState after = sendOrderInfo.getSendState();
            saveToFile();
            // ログ(送信ステータス更新)
            logger.info(String.format("ステータスを更新しました。[%s]→[%s]", before, after));
            // ログ(終了)
            logger.info(String.format("[E N D][%s]", before));
            // UIスレッドにステータスの変化を通知
            eventListener.updateSendState(sendOrderInfo);
        }
    }

    /**
     * A stop during image upload or upload completion restarts from preparation
     * (SENDING_NE_2_1_1); any other suspend state is resumed as it is. Because SENDING_NE_2_1_1
     * comes later than SEND_RETRY_WAIT in run, it runs in the same pass.
     */
    private void doSendRetry() {
        if (sendOrderInfo.getSuspendSendState().equals(SendState.SENDING_NE_2_1_2)
            || sendOrderInfo.getSuspendSendState().equals(SendState.SENDING_NE_2_1_3)) {
            sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_1);
        } else {
            sendOrderInfo.setSendState(sendOrderInfo.getSuspendSendState());
        }
    }

    /**
     * Records the shop id before anything else, because image IDs and the NET order ID are built
     * from it later.
     */
    private void doSendStart() {
        // アプリ内注文IDを作成
        sendOrderInfo.setShopId(ShopInfo.load().getShop().getId());
        sendOrderInfo.setAppOrderId(createAppOrderId());
        sendOrderInfo.setSendState(SendState.CREATING_STRING_IMAGES);
    }

    /**
     * 文字データを画像ファイルとして出力する。
     */
    private void createStringImages() {
        // Each input group gets one landscape image and one portrait image, rendered on the JavaFX
        // thread.
        List<String> inputGroupList = order.getSyasyokuInputGroupList();
        for (String inputGroup : inputGroupList) {
            SyasyokuData data = order.getSyasyokuData(inputGroup);
            // 横位置写植画像
            final File destLandscapeFile = order.getSyasyokuLandscapeFile(inputGroup);
            // 縦位置写植画像
            final File destPortraitFile = order.getSyasyokuPortraitFile(inputGroup);
            // Rendering is queued on the JavaFX thread, and this worker polls for the resulting
            // files rather than waiting on the task.
            Platform.runLater(() -> {
                data.getLandscapeDetail().outputToFile(destLandscapeFile);
                data.getPortraitDetail().outputToFile(destPortraitFile);
            });
            // 10秒待っても写植画像が生成されない場合はエラー終了する
            long start = System.currentTimeMillis();
            // Spins until both files exist; more than 10000 ms between start and now ends the
            // whole send with an error for that group.
            while (destLandscapeFile.exists() == false || destPortraitFile.exists() == false) {
                if (10000 < System.currentTimeMillis() - start) {
                    throw new NeosRuntimeException(String.format("写植データの画像化に失敗しました。(%s)", inputGroup));
                }
            }
        }
        sendOrderInfo.setSendState(SendState.CALCULATING_PHOTO_FILES_SIZE);
    }

    private void calculatePhotoFilesSize() {
        // Reset to zero first, so running this step again does not count the same files twice.
        sendOrderInfo.setSendTargetFilesSize(0L);
        List<AbstractPhotoInfo> photoList = order.getAllPhotoInfoStream().collect(Collectors.toList());
        // Only photo files are counted here; sendNe212 passes needsAddSize=false for the
        // typesetting images, so they also stay out of the sent-size total.
        for (AbstractPhotoInfo photo : photoList) {
            // UNDONE 写真文字データのファイルサイズも全体サイズに含める必要はあるか？
            addSendTargetFilesSize(photo.getCopiedFile());
            checkInterrupted();
        }
        sendOrderInfo.setSendState(SendState.GETTING_OKYAKUSAMA_BANGO);
    }

    private void getOkyakusamaBango() {
        // A customer number kept from an earlier run is reused, so a retry keeps the same number
        // and NET order ID.
        if (sendOrderInfo.getOkyakusamaBango() == null) {
            try {
                // サーバにお客様番号を問い合わせる。
                ApiGetOkyakusamaBangoResponse response = neosApi.fetchOkyakusamaBango();

                if (response.isError()) {
                    // A server-side error becomes NeosRuntimeException and ends as
                    // ERROR_SEND_STOP, unlike a connection failure, which leads to a retry.
                    throw new NeosRuntimeException(response.getDisplayErrorMessage());
                }

                sendOrderInfo.setOkyakusamaBango(Integer.valueOf(response.getResult().getOkyakusamaBango()));
                // Must come after the customer number is stored, because the NET order ID is built
                // from it.
                sendOrderInfo.setNetOrderId(createNetOrderId());
            } catch (ServerConnectionException e) {
                throw new SendOrderServerConnectionException(e);
            } catch (InterruptedException e) {
                throw new UserInterruptedException(sendOrderInfo);
            }
        }
        sendOrderInfo.setSendState(SendState.ASSIGNING_SEQUENCE);
    }

    /**
     * The counters are AtomicInteger so the lambdas can increment them; each counter restarts at 1
     * for its own scope.
     */
    private void assignSequence() {
        // 中区分に対して内部連番を振る
        AtomicInteger middleCategorySeq = new AtomicInteger(1);
        order.getAllMiddleCategoryStream()
             .forEach(m -> m.setSeq(middleCategorySeq.getAndIncrement()));
        checkInterrupted();

        // 小区分に対して内部連番を振る
        AtomicInteger subEventSeq = new AtomicInteger(1);
        order.getAllSubEvent()
             .forEach(s -> s.setSeq(subEventSeq.getAndIncrement()));
        checkInterrupted();

        // 受注写真に対して内部連番を振る
        for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
            AtomicInteger orderPhotoSeq = new AtomicInteger(1);
            subEvent.getSortedOrderPhotoInfoStream()
                    .forEach(p -> p.setSeq(orderPhotoSeq.getAndIncrement()));
        }
        checkInterrupted();

        // 不在写真に対して内部連番を振る
        for (OrderPhotoInfo orderPhotoInfo : order.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
            AtomicInteger absenteePhotoSeq = new AtomicInteger(1);
            orderPhotoInfo.getAbsenteePhotoInfoStream()
                          .forEach(p -> p.setSeq(absenteePhotoSeq.getAndIncrement()));
        }
        checkInterrupted();

        // 写植データに対して内部連番を振る
        AtomicInteger syasyokuSeq = new AtomicInteger(1);
        order.getSyasyokuInputGroupList()
                .stream()
                .forEach(inputGroup -> {
                    final SyasyokuData syasyokuData = order.getSyasyokuData(inputGroup);
                    syasyokuData.setSeq(syasyokuSeq.getAndIncrement());
                });
        checkInterrupted();

        // 写真インデックスをふる
        // 小区分順に写真を並べる。
        AtomicInteger photoInfoIndex = new AtomicInteger(1);
        order.getAllSubEvent()
             .flatMap(s -> s.getSortedOrderPhotoInfoStream())
             .forEach(p -> {
                 // 0. 小区分に紐づく写真
                 p.setIndex(photoInfoIndex.getAndIncrement());
                 // 1. 不在写真
                 p.getAbsenteePhotoInfoStream()
                  .forEach(ap -> ap.setIndex(photoInfoIndex.getAndIncrement()));
             });
        checkInterrupted();

        // Image IDs follow the same walk as the indexes, so they are assigned only after all
        // sequences are in place.
        assignImageId();
        sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_1);
    }

    private void assignImageId() {
        // 画像IDを割り振る
        // シーケンス=1から採番する
        AtomicInteger imageIdSeq = new AtomicInteger(1);

        // 1. 写真
        // 1-1.不在写真も含めて1から連番。
        order.getAllSubEvent()
        .flatMap(s -> s.getSortedOrderPhotoInfoStream())
        .forEach(p -> {
            // 0. 小区分に紐づく写真
            p.setId(getImageIdString(imageIdSeq.getAndIncrement()));
            // 1. 不在写真
            p.getAbsenteePhotoInfoStream()
             .forEach(ap -> ap.setId(getImageIdString(imageIdSeq.getAndIncrement())));
        });
        checkInterrupted();

        // 2. 写植
        // 2-1.次に写植。縦位置、縦位置ロゴ、横位置、横位置ロゴの順番に連番
        order.getSyasyokuInputGroupList()
                .stream()
                .forEach(inputGroup -> {
                    final SyasyokuData syasyokuData = order.getSyasyokuData(inputGroup);

                    // (1) 縦位置の画像とロゴに画像IDを採番する
                    SyasyokuDataDetail portraitDetail = syasyokuData.getPortraitDetail();
                    portraitDetail.setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    if (portraitDetail.getLogoItem() != null) {
                        portraitDetail.getLogoItem().setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    }

                    // (2) 横位置の画像とロゴに画像IDを採番する
                    SyasyokuDataDetail landscapeDetail = syasyokuData.getLandscapeDetail();
                    landscapeDetail.setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    if (landscapeDetail.getLogoItem() != null) {
                        landscapeDetail.getLogoItem().setId(getImageIdString(imageIdSeq.getAndIncrement()));
                    }
                });
    }

    /**
     * Builds the ID from shop id, customer number and the sequence padded to 8 digits; if those
     * render as 123 and 45, sequence 7 gives 1234500000007.
     */
    private String getImageIdString(int seq) {
        final String imageId = String.format("%s%s%08d",
                sendOrderInfo.getShopId(),
                sendOrderInfo.getOkyakusamaBango(),
                seq);
        return imageId;
    }

    /**
     * Builds the three payloads from the numbered order, so it depends on assignSequence having
     * run.
     */
    private void sendNe211() {
        // UploadOrderオブジェクトを生成する。
        UploadOrder uploadOrder = createUploadOrder();
        // NetEventオブジェクトを生成する。
        NetEvent netEvent = createNetEvent();
        // NetOrderオブジェクトを生成する。
        NetOrder netOrder = createNetOrder();

        // 3つのオブジェクトをXMLファイルに変換する。
        PostStringAsFile uploadOrderXml = convertPostStringAsFile(uploadOrder, XML_FILENAME_UPLOAD_ORDER);
        PostStringAsFile netEventXml = convertPostStringAsFile(netEvent, XML_FILENAME_NET_EVENT);
        PostStringAsFile netOrderXml = convertPostStringAsFile(netOrder, XML_FILENAME_NET_ORDER);

        // Checked just before the network call, so a stop request skips the upload.
        checkInterrupted();
        CommonResponse response;
        try {
            // The interrupt and connection exceptions are mapped the same way as in the other
            // server calls.
            response = neosApi.sendPreparationUpload(uploadOrderXml, netEventXml, netOrderXml);
            if (response.isError()) {
                throw new NeosRuntimeException(response.getDisplayErrorMessage());
            }
        } catch (ServerConnectionException e) {
            throw new SendOrderServerConnectionException(e);
        } catch (InterruptedException e) {
            throw new UserInterruptedException(sendOrderInfo);
        }
        // リラ連の場合
        if (ImportMode.IMPORT_MODE_NET.equals(sendOrderInfo.getImportMode())) {
            // 新規注文で、同じアプリ内注文IDが指定されていたとき
            if ("10".equals(response.getProcessResult()) && "A0205".equals(response.getResultCode())) {
                sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_3);
            }
            // 足りないファイルがあれば追加で送信する。
            sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_2);
        } else {
            // リラ連以外の場合
            // メディアかバックアップフォルダ上にnet_event.xmlとnet_order.xmlを出力する。
            File outputDir = MediaWriter.getMediaDir(sendOrderInfo, 1);
            File netEventFile = new File(outputDir, XML_FILENAME_NET_EVENT);
            try (FileWriter netEventOut = new FileWriter(netEventFile, StandardCharsets.UTF_8)) {
                netEventOut.write(netEventXml.getFileBody());
            } catch (IOException e) {
                throw new NeosRuntimeException(
                        String.format("%sの書き込み処理に失敗しました。",
                                XML_FILENAME_NET_EVENT), e);
            }
            File netOrderFile = new File(outputDir, XML_FILENAME_NET_ORDER);
            try (FileWriter netOrderOut = new FileWriter(netOrderFile, StandardCharsets.UTF_8)) {
                netOrderOut.write(netOrderXml.getFileBody());
            } catch (IOException e) {
                throw new NeosRuntimeException(
                        String.format("%sの書き込み処理に失敗しました。",
                                XML_FILENAME_NET_ORDER), e);
            }
            sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_3);
        }
    }

    private void sendNe212() {
        // Two worker threads upload at the same time; this thread only submits the jobs and later
        // waits for them.
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        final List<AbstractPhotoInfo> photoList = order.getAllPhotoInfoStream()
                                                       .collect(Collectors.toList());
        // Worker threads report sent bytes through this callback, which passes the status object
        // on to the listener.
        Consumer<SendOrderInfo> eventNotifier = info -> eventListener.updateSentFileSize(info);
        // Time already spent in earlier runs is subtracted, so elapsed time carries over a resume:
        // after 30000 ms in earlier runs, the start is set 30 seconds in the past.
        long startTime = System.currentTimeMillis() - sendOrderInfo.getSendingTime();
        try {
            for (AbstractPhotoInfo photo : photoList) {
                checkInterrupted();
                String imageId = photo.getId();
                File file = photo.getCopiedFile();
                SendImageUploadParamsDto dto = createSendImageUploadParamsDto(imageId, file, startTime);
                // Photos pass needsAddSize=true because calculatePhotoFilesSize counted their
                // sizes into the target total.
                sendImage(dto, executorService, eventNotifier, true);
            }
            for (String inputGroup : order.getSyasyokuInputGroupList()) {
                checkInterrupted();

                SyasyokuData data = order.getSyasyokuData(inputGroup);
                // (1) 横位置の画像を出力
                final SyasyokuDataDetail landscapeDetail = data.getLandscapeDetail();
                final String landscapeId = landscapeDetail.getId();
                final File landscapeFile = order.getSyasyokuLandscapeFile(inputGroup);
                SendImageUploadParamsDto landscapeDto = createSendImageUploadParamsDto(landscapeId, landscapeFile, startTime);
                sendImage(landscapeDto, executorService, eventNotifier, false);
                // (1-1) 横位置のロゴを出力
                if (landscapeDetail.getLogoItem() != null) {
                    String landscapeLogoId = landscapeDetail.getLogoItem().getId();
                    File landscapeLogoFile = landscapeDetail.getLogoItem().getCopiedFile();

                    SendImageUploadParamsDto landscapeLogoDto = createSendImageUploadParamsDto(landscapeLogoId, landscapeLogoFile, startTime);
                    sendImage(landscapeLogoDto, executorService, eventNotifier, false);
                }

                // (2) 縦位置の画像を出力
                final SyasyokuDataDetail portraitDetail = data.getPortraitDetail();
                final String portraitId = portraitDetail.getId();
                final File portraitFile = order.getSyasyokuPortraitFile(inputGroup);
                SendImageUploadParamsDto portraitDto = createSendImageUploadParamsDto(portraitId, portraitFile, startTime);
                sendImage(portraitDto, executorService, eventNotifier, false);
                // (2-1) 縦位置のロゴを出力
                if (portraitDetail.getLogoItem() != null) {
                    String portraitLogoId = portraitDetail.getLogoItem().getId();
                    File portraitLogoFile = portraitDetail.getLogoItem().getCopiedFile();

                    SendImageUploadParamsDto portraitLogoDto = createSendImageUploadParamsDto(portraitLogoId, portraitLogoFile, startTime);
                    sendImage(portraitLogoDto, executorService, eventNotifier, false);
                }
            }
        } catch (UserInterruptedException e) {
            // Stops queued and running uploads before the stop request is passed on.
            executorService.shutdownNow();
            throw e;
        }
        // Waits for each submitted upload in submission order, checking for a stop before each
        // wait.
        for (Future<?> future : futureList) {
            try {
                checkInterrupted();
            } catch (UserInterruptedException e) {
                executorService.shutdownNow();
                throw e;
            }
            try {
                future.get();
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                throw new UserInterruptedException(sendOrderInfo);
            } catch (ExecutionException e) {
                executorService.shutdownNow();
                Throwable t = e.getCause();
                // A RuntimeException thrown by a worker, such as a connection failure or an
                // interrupt, is rethrown as it is, so run's catch blocks classify it the same way
                // as on this thread.
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                } else {
                    throw new NeosRuntimeException("画像送信処理でエラーが発生しました", t);
                }
            }
        }
        // Reached only when every upload succeeded; the pool is shut down and finalization comes
        // next.
        executorService.shutdown();
        sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_3);
    }

    /**
     * 画像を送信するスレッドを作成して実行する。
     * なお、現在送信が完了している場合は処理をスキップする。
     * @param dto 画像送信パラメータ
     * @param executorService スレッドプール
     * @param eventNotifier 送信中ファイルサイズ通知イベント
     * @param needsAddSize 送信完了後に送信済みファイルサイズに追加する場合はtrue
     */
    private void sendImage(SendImageUploadParamsDto dto,
                           ExecutorService executorService,
                           Consumer<SendOrderInfo> eventNotifier,
                           boolean needsAddSize) {
        // Images recorded as sent in an earlier run are skipped, so a resume does not upload them
        // again.
        if (sendOrderInfo.getSentImageIdSet().contains(dto.getImageId())) {
            // 送信完了済みの画像
            logger.info(String.format("過去に送信が成功したファイルのため、スキップします。file=%s", dto.getImageFile().getName()));
            return;
        }
        SendImageUploadThread thread = new SendImageUploadThread(sendOrderInfo, dto, eventNotifier, needsAddSize);
        // The future is kept so that sendNe212 can wait for this upload and see its failure.
        futureList.add(executorService.submit(thread));
    }

    /**
     * 画像アップロードのパラメータを作成する。
     * @param imageId 画像ID
     * @param copiedFile コピー済み画像ファイル
     * @param startTime 送信処理開始時点のcurrentTimeMillis
     * @return 画像アップロードパラメータ
     */
    private SendImageUploadParamsDto createSendImageUploadParamsDto(String imageId, File copiedFile, long startTime) {
        // Each upload carries the app order ID and the login credentials loaded in the
        // constructor.
        SendImageUploadParamsDto dto = new SendImageUploadParamsDto();
        dto.setOrderId(sendOrderInfo.getAppOrderId());
        dto.setPpsShopCd(loginInfo.getPpsShopCd());
        dto.setPassword(loginInfo.getPassword());

        dto.setImageId(imageId);
        dto.setImageFile(copiedFile);
        dto.setStartCurrentTimeMillis(startTime);
        return dto;
    }

    /**
     * Tells the server that the upload is finished, using the app order ID.
     */
    private void sendNe213() {
        ApiCompleteUploadResponse response;
        try {
            response = neosApi.sendCompleteUpload(sendOrderInfo.getAppOrderId());
            if (response.isError()) {
                throw new NeosRuntimeException(response.getDisplayErrorMessage());
            }
        } catch (ServerConnectionException e) {
            throw new SendOrderServerConnectionException(e);
        } catch (InterruptedException e) {
            throw new UserInterruptedException(sendOrderInfo);
        }

        // In NET mode the result code pair tested below sends the state back to image upload. That
        // state comes earlier in run's list, so the next run starts from it. Any other result
        // completes the order.
        if (ImportMode.IMPORT_MODE_NET.equals(sendOrderInfo.getImportMode())) {
            if ("10".equals(response.getProcessResult()) && "A2023".equals(response.getResultCode())) {
                sendOrderInfo.setSendState(SendState.SENDING_NE_2_1_2);
                return;
            }
            // NET mode finishes here, and the order sheet and media steps are skipped because
            // their states never match.
            sendOrderInfo.setSendState(SendState.COMPLETE);
        } else {
            sendOrderInfo.setSendState(SendState.DOWNLOADING_ORDERSHEET);
        }

        // Reached only when the server did not send the state back to image upload; the receipt
        // URL stored here is what downloadOrdersheet fetches.
        CompleteUploadResponseResult result = response.getResult();
        sendOrderInfo.setOrderLabNo(result.getOrder().getOrderLabNo());
        sendOrderInfo.setOrderDateTime(DateUtils.stringToDateTime(result.getOrder().getOrderDate(), "yyyy-MM-dd HH:mm:ss"));
        sendOrderInfo.setReceiptUrl(result.getOrder().getReceipt().getValue());
        sendOrderInfo.setReceiptFormat(result.getOrder().getReceipt().getFormat());
    }

    private void downloadOrdersheet() {
        // The PDF goes into the same media folder 1 that sendNe211 writes to in the other modes.
        File outputDir = MediaWriter.getMediaDir(sendOrderInfo, 1);
        File outFile = new File(outputDir, PDF_FILENAME_ORDER_SHEET);

        String url = sendOrderInfo.getReceiptUrl();
        try (InputStream in = new DataInputStream(new URL(url).openStream());
                OutputStream out = new FileOutputStream(outFile);) {
            in.transferTo(out);
        } catch (ConnectException e) {
            throw new SendOrderServerConnectionException(e);
        } catch (Exception e) {
            throw new NeosRuntimeException(
                    String.format("オーダーシートのダウンロード処理に失敗しました。url=%s", url), e);
        }

        sendOrderInfo.setSendState(SendState.WRITING_MEDIA);
    }

    private void writeMedia() {
        Consumer<SendOrderInfo> eventNotifier = info -> eventListener.updateSentFileSize(info);
        // MediaWriter reports write progress through the same size callback used for uploads.
        MediaWriter writer = new MediaWriter(sendOrderInfo, eventNotifier);
        try {
            writer.write();
        } catch (IOException e) {
            throw new NeosRuntimeException(
                    String.format("メディア書き込み処理に失敗しました。"), e);
        }
        sendOrderInfo.setSendState(SendState.COMPLETE);
    }

    /**
     * アプリ内注文IDを生成する。
     * @return アプリ内注文ID
     */
    private String createAppOrderId() {
        // saveDirのフォルダ名がそのままアプリ内注文IDとなる。
        return order.getSaveDir().getName();
    }

    /**
     * NET注文IDを生成する。
     * @return NET注文ID
     */
    private String createNetOrderId() {
        // The current time to the second is part of the ID, so two orders built from the same shop
        // and customer number a second apart get different IDs.
        return sendOrderInfo.getShopId() +
                sendOrderInfo.getOkyakusamaBango() +
                DateUtils.getNowString("yyyyMMddHHmmss");
    }

    /**
     * 判定対象のファイルのサイズ分、送信対象ファイルサイズに加算する。
     * @param file 判定対象のファイル
     */
    private void addSendTargetFilesSize(File file) {
        // File.length is 0 for a missing file, so a missing copy adds nothing instead of failing.
        long addSize = file.length();
        sendOrderInfo.addSendTargetFilesSize(addSize);
        eventListener.updateSendTargetFilesSize(sendOrderInfo);
    }

    /**
     * スレッドに割り込みがないか確認する。
     * 割り込みがある場合は中断する。呼び出し元ではInterruptedExceptionを扱わなくてよい。
     */
    private void checkInterrupted() {
        // Thread.interrupted clears the flag, so a single stop request throws only once.
        if (Thread.interrupted()) {
            throw new UserInterruptedException(sendOrderInfo);
        }
    }

    /**
     * UploadOrderオブジェクトを生成する。
     * @return  uploadOrder
     */
    private UploadOrder createUploadOrder() {
        // Only IDs and the customer number go into this payload; the event and order details are
        // built by the generators below.
        UploadOrder uploadOrder = new UploadOrder();

        // オーダー情報
        uploadOrder.getOrder().setId(sendOrderInfo.getAppOrderId());
        // NetEvent情報
        uploadOrder.getOrder().getNetEvent().setId(order.getEvent().getId());
        // NetEventMode属性(固定)
        uploadOrder.getOrder().getNetEvent().setMode(NetEventMode.NEW);
        // お客様番号属性
        uploadOrder.getOrder().getNetEvent().setOkyakusamaBango(sendOrderInfo.getOkyakusamaBango());
        // NetOrder情報
        uploadOrder.getOrder().getNetOrder().setId(sendOrderInfo.getNetOrderId());

        return uploadOrder;
    }

    /**
     * NetEventオブジェクトを生成する。
     * @return netEvent
     */
    private NetEvent createNetEvent() {
        NetEventGenerator generator = new NetEventGenerator(order);
        NetEvent netEvent = generator.generate();
        return netEvent;
    }

    /**
     * NetOrderオブジェクトを生成する。
     * @return netOrder
     */
    private NetOrder createNetOrder() {
        NetOrderGenerator generator = new NetOrderGenerator(order);
        NetOrder netOrder = generator.generate();
        return netOrder;
    }

    /**
     * オブジェクトをPostStringAsFileに変換する。
     * @param xml 変換対象オブジェクト
     * @param fileName ファイル名
     * @return PostStringAsFileオブジェクト
     */
    private PostStringAsFile convertPostStringAsFile(Object xml, String fileName) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // JAXB.marshal writes UTF-8 by default, which is why the bytes are decoded as UTF-8 before
        // the namespace attributes are removed.
        JAXB.marshal(xml, os);
        PostStringAsFile ret = new PostStringAsFile(
                new String(os.toByteArray(), StandardCharsets.UTF_8).replaceAll(NILLABLE_ATTR, ""),
                fileName);
        return ret;
    }

    private static Logger logger = LoggerFactory.getLogger(SendOrderThread.class);

    /**
     * When true, saveToFile stops writing the order file, and each state change after that stays
     * in memory only.
     */
    public void setShutdown(boolean isShutdown) {
        this.isShutdown = isShutdown;
    }

    /**
     * Replaces the listener used by every later notification, including the end call in run.
     */
    public void setEventListener(SendOrderEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
