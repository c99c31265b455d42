/*
 * Runs SendOrderThread end to end against a local test server and checks what the server stored
 * under TestEnv.store(). setUp must run before any test, because the tests depend on its FX
 * startup, shared work folder and login. Each test builds its own saved order with createOrder:
 * three 300x200 photos in one SNAP sub-event, item 447001 and state SEND_WAIT. It then runs the
 * order through send, which waits up to a minute, and asserts on the returned SendOrderInfo and on
 * files. The tests cover a net send, media output, a server outage that pauses the upload and
 * later resumes, a user stop by interrupt, and the start-up retry notice; only the outage test
 * changes the shared AppConfig.xml server host, and it restores it in a finally block.
 */
package jp.norrolor.neosj.feature.sendOrder;

import static jp.norrolor.neosj.FxTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

import jp.norrolor.neosj.FxTestSupport;
import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.TestEnv;
import jp.norrolor.neosj.common.entity.AppConfig;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.MediaType;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.OrderSummary;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetailFree;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemImage;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.event.EventType;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputFreeService;

/**
 * 注文送信（ネット送信・メディア出力・通信断からの再開）をスタンドインサーバーに対して行う。
 */
class SendOrderThreadTest {

    /**
     * Temporary folder shared by all tests for generated JPEGs and media output; file names start
     * with the order name, so orders from different tests do not overwrite each other.
     */
    private static Path work;

    @BeforeAll
    static void setUp() throws Exception {
        TestEnv.init();
        FxTestSupport.startFx();
        // Created after login setup starts, once per class, and never deleted here.
        work = Files.createTempDirectory("send-order");
        // ログイン情報を保存し、起動時と同じくマスタデータを取得する
        TestEnv.login();
    }

    /** 確認画面まで進んだ SnapSnap 注文（スナップ1冊・写真3枚） */
    private static Order createOrder(String name) throws Exception {
        Order order = new Order(MenuType.SNAPSNAP);
        Event event = new Event();
        event.setId("E24S0001");
        event.setName("春の運動会");
        event.setEventType(EventType.ONLY_WEB);
        order.setEvent(event);
        order.setName(name);
        order.setSampleNoMode(SampleNoMode.AUTO);
        // Adds the sub-event to the first SNAP middle category; its name ひよこ組 later appears in the
        // media image folder name.
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.SNAP).get(0).addSubEvent();
        subEvent.setName("ひよこ組");
        for (String n : List.of("a1", "a2", "a3")) {
            // Each photo file is named "<order name>-a1.jpg" and so on, and is generated at
            // 300x200, the same size set on the photo below.
            OrderPhotoInfo photo = subEvent.addPhoto(TestEnv.jpeg(work.resolve(name + "-" + n + ".jpg").toFile(), 300, 200));
            photo.copy();
            photo.setWidth(300);
            photo.setHeight(200);
        }
        // Item 447001 is the id the net test later looks for inside net_order.xml.
        TestEnv.selectItem(order, PhotoType.SNAP, "447001");
        // SEND_WAIT is the state the start-up test relies on to tell a waiting order from one left
        // mid-send.
        order.getSendOrderInfo().setSendState(SendState.SEND_WAIT);
        // Saving lets Order.loadOrder and Order.loadSummary read the order back from getSaveDir.
        order.saveToFile();
        return order;
    }

    /**
     * Starts the thread and joins for at most 60 seconds; if it is still running, the state
     * returned is whatever it reached, so assertions fail instead of the test hanging.
     */
    private static SendOrderInfo send(Order order, SendOrderEventListener listener) throws Exception {
        SendOrderThread thread = new SendOrderThread(order, listener);
        thread.start();
        thread.join(60000);
        return order.getSendOrderInfo();
    }

    /**
     * Photo ids of the whole order; the server stores each image as "<id>.jpg".
     */
    private static List<String> imageIds(Order order) {
        return order.getAllPhotoInfoStream().map(AbstractPhotoInfo::getId).collect(Collectors.toList());
    }

    @Test
    void netOrderReachesServerWithXmlAndEveryImage() throws Exception {
        Order order = createOrder("net");
        SendOrderInfo info = send(order, new DefaultSendOrderEventListener());

        // A completed net send must also carry the lab number and receipt URL that the server
        // returned.
        assertEquals(SendState.COMPLETE, info.getSendState());
        assertNotNull(info.getOrderLabNo());
        assertNotNull(info.getReceiptUrl());
        Path stored = TestEnv.store().resolve("orders").resolve(info.getAppOrderId());
        // The first preparation upload of an order is stored under prep/001; the resume test
        // expects a second one under prep/002.
        for (String xml : List.of("upload_order.xml", "net_event.xml", "net_order.xml")) {
            assertTrue(Files.exists(stored.resolve("prep/001").resolve(xml)), xml);
        }
        for (String id : imageIds(order)) {
            assertTrue(Files.exists(stored.resolve("images").resolve(id + ".jpg")), id);
        }
        assertTrue(Files.readString(stored.resolve("prep/001/net_order.xml")).contains("447001"));
    }

    @Test
    void mediaOrderFillsOutputFolder() throws Exception {
        Order order = createOrder("media");
        // 写植入りの商品にし、写真3枚にロゴ付きの自由写植を1グループ入れる
        TestEnv.selectItem(order, PhotoType.SNAP, "447011").setAssembleSyasyoku(true);
        // Every photo of the order goes into one free-caption group, so one caption is shared by
        // all three.
        List<OrderPhotoInfo> photos = order.getAllOrderPhotoInfoStream().collect(Collectors.toList());
        // fx runs the lambda on the FX thread and returns its result, so the service and logo are
        // built there.
        SyasyokuInputFreeService service = fx(() -> new SyasyokuInputFreeService(photos));
        SyasyokuDataDetailFree detail = (SyasyokuDataDetailFree) service.getSyasyokuDataDetail();
        SyasyokuItemImage logo = fx(() -> {
            SyasyokuItemImage i = new SyasyokuItemImage();
            i.setOrigFile(TestEnv.jpeg(work.resolve("logo.jpg").toFile(), 40, 40));
            detail.setLogoImage(i);
            detail.saveLogoImage(order.getSaveDir(), i.getImage(), "jpg");
            return i;
        });
        // The logo's position and size are set after it is created, as a 10x10 box at the
        // caption's top-left corner.
        logo.setX(0d);
        logo.setY(0d);
        logo.setWidth(10d);
        logo.setHeight(10d);
        service.commitToOrder(order);
        // Saved again so the caption data committed just above is on disk before the send reads
        // the order.
        order.saveToFile();
        Path out = Files.createDirectories(work.resolve("out"));
        // Media mode writes to the output folder set below instead of uploading the images.
        order.getSendOrderInfo().setImportMode(ImportMode.IMPORT_MODE_MEDIA);
        order.getSendOrderInfo().setMediaType(MediaType.CDR);
        order.getSendOrderInfo().setOutputDir(out.toFile());
        SendOrderInfo info = send(order, new DefaultSendOrderEventListener());

        assertEquals(SendState.COMPLETE, info.getSendState());
        // Media output goes to "<customer number>/MEDIA_01" inside the chosen output folder.
        Path media = out.resolve(String.valueOf(info.getOkyakusamaBango())).resolve("MEDIA_01");
        for (String f : List.of("net_event.xml", "net_order.xml", "order_sheet.pdf", "contents.xml", "import.xml")) {
            assertTrue(Files.size(media.resolve(f)) > 0, f);
        }
        // contents.xml に載る画像(写植の縦横・横のロゴを含む)はすべてメディア内にある
        NodeList dest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(media.resolve("contents.xml").toFile())
                .getElementsByTagName("DestPath");
        // DestPath values are relative to the media folder; each one must exist, and at least one
        // must be a logo under an H path.
        List<String> paths = IntStream.range(0, dest.getLength()).mapToObj(i -> dest.item(i).getTextContent())
                .collect(Collectors.toList());
        assertTrue(paths.stream().anyMatch(p -> p.contains("/H/") && p.contains("/logo/")), paths.toString());
        paths.forEach(p -> assertTrue(Files.exists(media.resolve(p)), p));
        // Photos are copied by name into IMAGES/<SNAP display name>/S1_M0_ひよこ組.
        Path images = media.resolve("IMAGES").resolve(PhotoType.SNAP.getDisplayName()).resolve("S1_M0_ひよこ組");
        for (AbstractPhotoInfo p : order.getAllPhotoInfoStream().collect(Collectors.toList())) {
            assertTrue(Files.exists(images.resolve(p.getName())), p.getName());
        }
        // メディア出力では画像をサーバーに送らない
        assertTrue(Files.notExists(TestEnv.store().resolve("orders").resolve(info.getAppOrderId()).resolve("images")));
    }

    @Test
    void serverDownMidSendWaitsForRetryAndResumesWithoutResendingImages() throws Exception {
        Order order = createOrder("retry");
        // Saved so the finally block can restore the host for later tests even if the send throws.
        String host = AppConfig.xml.getServerHost();
        SendOrderInfo info;
        try {
            // 1枚目の送信が済んだところでサーバーに繋がらなくする
            info = send(order, new DefaultSendOrderEventListener() {
                @Override
                public void updateSentFileSize(SendOrderInfo sendOrderInfo) {
                    // Runs on every sent-size update; after the first image, the host points at
                    // local port 1, where nothing is expected to answer, so the next upload fails.
                    AppConfig.xml.setServerHost("http://127.0.0.1:1");
                }
            });
        } finally {
            AppConfig.xml.setServerHost(host);
        }
        // A failed connection leaves the order waiting to retry, and the step it stopped at is
        // kept as the suspend state.
        assertEquals(SendState.SEND_RETRY_WAIT, info.getSendState());
        assertEquals(SendState.SENDING_NE_2_1_2, info.getSuspendSendState());
        int sentBefore = info.getSentImageIdSet().size();
        // Some images but not all three went through before the outage, for example one or two.
        assertTrue(0 < sentBefore && sentBefore < 3);

        // 送信監視タスクと同じく注文を読み直して再開する
        Order reloaded = Order.loadOrder(order.getSaveDir());
        // The order is read back from disk, so the resume uses only the saved state, including the
        // set of sent image ids.
        info = send(reloaded, new DefaultSendOrderEventListener());
        assertEquals(SendState.COMPLETE, info.getSendState());
        Path stored = TestEnv.store().resolve("orders").resolve(info.getAppOrderId());
        // Resuming uploads the preparation data again, as the second batch, prep/002.
        assertTrue(Files.exists(stored.resolve("prep/002/upload_order.xml")));
        for (String id : imageIds(reloaded)) {
            assertTrue(Files.exists(stored.resolve("images").resolve(id + ".jpg")), id);
        }
        String tsv = Files.readString(stored.resolve("images.tsv"));
        // Skips the header row; the test reads column index 4 of every data row as "1" to show
        // that no image was uploaded twice.
        assertTrue(tsv.lines().skip(1).allMatch(l -> l.split("\t")[4].equals("1")), tsv);
    }

    @Test
    void userStopAfterPreparationKeepsStateForCancelAtServer() throws Exception {
        Order order = createOrder("stop");
        // Array holder because the listener must reference the thread it belongs to before the
        // thread variable is assigned, and an anonymous class can capture only effectively final
        // locals.
        SendOrderThread[] running = new SendOrderThread[1];
        AtomicBoolean stopped = new AtomicBoolean();
        // 画像送信中に一度だけ送信停止（作業状況の停止と同じく割り込み）
        running[0] = new SendOrderThread(order, new DefaultSendOrderEventListener() {
            @Override
            public void updateSentFileSize(SendOrderInfo sendOrderInfo) {
                // compareAndSet makes only the first size update interrupt the thread; later
                // callbacks do nothing.
                if (stopped.compareAndSet(false, true)) {
                    running[0].interrupt();
                }
            }
        });
        running[0].start();
        running[0].join(60000);

        // 保存は FX スレッドで行われるので、その後に読む
        OrderSummary summary = fx(() -> Order.loadSummary(order.getSaveDir()));
        // An interrupt gives USER_SEND_STOP, not a retry state, while the step it stopped at is
        // still kept.
        assertEquals(SendState.USER_SEND_STOP, summary.getSendState());
        assertEquals(SendState.SENDING_NE_2_1_2, summary.getSuspendSendState());
        // 準備アップロード後に停止した注文は削除前にサーバーへ取消を依頼する
        assertTrue(!new NeosApi().orderCancel(order.getSaveDir().getName()).isError());
        // The save folder name is used as the order id, both in orderCancel and as the server's
        // order folder.
        String state = Files.readString(TestEnv.store().resolve("orders").resolve(summary.getSaveDir().getName())
                .resolve("state.properties"));
        assertTrue(state.contains("status=cancelled"), state);
    }

    @Test
    void startPutsEveryOrderLeftSendingBackToRetryEvenAfterAWaitingOne() throws Exception {
        // Created first and left in SEND_WAIT, so the start-up check has a waiting order ahead of
        // the one being sent.
        createOrder("waiting");
        Order sending = createOrder("sending");
        // Marked as stopped in the middle of image upload and saved, as if the app had quit during
        // a send.
        sending.getSendOrderInfo().setSendState(SendState.SENDING_NE_2_1_2);
        sending.saveToFile();

        // 起動時と同じく、メインの画面を出した後に送信途中の注文があれば通知を出す(閉じる)
        fx(FxTestSupport::showStage);
        // The start-up method is private, so it is called through reflection.
        Method atStart = NeosApp.class.getDeclaredMethod("showSendRetryMessageDialog");
        atStart.setAccessible(true);
        // Counted down only after the invoked method returns, which happens after the dialog is
        // closed.
        CountDownLatch done = new CountDownLatch(1);
        // FxTestSupport.dialog runs the call, closes its dialog with the 閉じる button and returns
        // the dialog's message.
        String message = FxTestSupport.dialog(() -> {
            try {
                atStart.invoke(new NeosApp());
                done.countDown();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, "閉じる");
        assertTrue(message.contains("送信を再開します"), message);
        // Confirms that the start-up method actually returned within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        OrderSummary summary = Order.loadSummary(sending.getSaveDir());
        // The mid-send order is moved to SEND_RETRY_WAIT, and SENDING_NE_2_1_2 is kept as its
        // suspend state.
        assertEquals(SendState.SEND_RETRY_WAIT, summary.getSendState());
        assertEquals(SendState.SENDING_NE_2_1_2, summary.getSuspendSendState());
    }
}
