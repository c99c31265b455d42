/*
 * Shared test environment set up once per JVM: init creates a temporary root with home, work, data
 * and store folders, starts a StandInServer whose received data goes to store, copies the
 * project's app_config.xml into work with the port rewritten, and points user.home, user.dir and
 * the app data folder at the temporary folders. login and store call init themselves, so either
 * may be the first call. The other helpers build entities the way the screens do: login info, a
 * goods selection, a photo with its size set, and JAXB XML like the order sender writes.
 */
package jp.norrolor.neosj;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXB;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.LoginInfo;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.path.UserRootPath;
import jp.norrolor.neosj.stub.StandInServer;

/**
 * テスト共通の環境: ホーム・作業フォルダを一時フォルダに向け、スタンドインサーバーを起動し、
 * app_config.xml をそのポートに向ける。アプリのクラスが読み込まれる前に {@link #init()} を呼ぶこと。
 */
public final class TestEnv {

    /**
     * Temporary root shared by every test in the JVM; set by init and read by store.
     */
    private static Path root;
    private static StandInServer server;

    private TestEnv() {
    }

    public static synchronized StandInServer init() {
        // Once the server is running, later calls return it unchanged, so every test class sees
        // the same folders and port.
        if (server != null) {
            return server;
        }
        try {
            Path project = Path.of("").toAbsolutePath();
            root = Files.createTempDirectory("neos-test");
            Path home = Files.createDirectories(root.resolve("home"));
            Path work = Files.createDirectories(root.resolve("work"));
            // Port 0 is passed and the real port is read back from server.port(), which is what
            // the config file is rewritten to use.
            server = StandInServer.start(0, project.resolve("stubs/data"), root.resolve("store"));
            // Every occurrence of the port number in the project config is replaced, so the client
            // talks to this server instead of the configured one.
            String config = Files.readString(project.resolve("app_config.xml")).replace("18080", String.valueOf(server.port()));
            Files.writeString(work.resolve("app_config.xml"), config);
            System.setProperty("user.home", home.toString());
            // These properties are set before AppDataInfo.load is used, so the loaded and saved
            // app data info belongs to the temporary home and work folders.
            System.setProperty("user.dir", work.toString());
            AppDataInfo info = AppDataInfo.load();
            info.setAppDataDir(Files.createDirectories(root.resolve("data")).toString());
            info.saveToFile();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 起動時と同じく店舗 100200 でログインし、マスタデータ（商品情報・店舗情報）を取得して展開する。
     */
    public static synchronized void login() throws Exception {
        init();
        // The master data is fetched only once: when the local shop data already exists from an
        // earlier call, nothing is fetched again.
        if (Files.exists(UserRootPath.getLocalStoreShop())) {
            return;
        }
        saveLogin("100200", "neos-test");
        // MasterDataFetcher's constructor and fetch method are made accessible by reflection so
        // they can be called from this package; an exception from fetch arrives wrapped in
        // InvocationTargetException.
        Class<?> fetcher = Class.forName("jp.norrolor.neosj.feature.boot.MasterDataFetcher");
        java.lang.reflect.Constructor<?> ctor = fetcher.getDeclaredConstructor();
        ctor.setAccessible(true);
        java.lang.reflect.Method fetch = fetcher.getDeclaredMethod("fetch");
        fetch.setAccessible(true);
        fetch.invoke(ctor.newInstance());
    }

    /** ログイン画面と同じくログイン情報を保存する */
    public static void saveLogin(String shop, String password) {
        LoginInfo login = new LoginInfo();
        // The login file goes into the app data folder that init pointed at the temporary root.
        login.setSaveDir(new File(AppDataInfo.load().getAppDataDir()));
        login.setPpsShopCd(shop);
        login.setPassword(password);
        login.saveToFile();
    }

    /** 送信時(SendOrderThread)と同じく JAXB で XML にする */
    public static Document xml(Object entity) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXB.marshal(entity, out);
        // Marshalling to bytes and parsing them back gives a DOM that tests can query with XPath.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    }

    /** 黒一色の JPEG を書き出す */
    public static File jpeg(File file, int width, int height) throws IOException {
        // A new TYPE_INT_RGB image has every pixel zero, which is black.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** 商品の設定画面と同じく、注文の写真タイプに商品を選ぶ。その写真タイプの設定を返す */
    public static GoodsSampleTypeSetting selectItem(Order order, PhotoType type, String itemId) {
        // A new setting replaces any goods setting the order already had, so only this photo type
        // has an item afterwards.
        GoodsSampleSetting setting = new GoodsSampleSetting();
        GoodsSampleTypeSetting typeSetting = new GoodsSampleTypeSetting(type, true);
        typeSetting.setItemId(itemId);
        setting.addTypeSettingList(typeSetting);
        order.setGoodsSampleSetting(setting);
        return typeSetting;
    }

    /** 写植ありのスナップ商品(L判 写植入り)を選んだ注文に、写真を1枚振り分ける */
    public static OrderPhotoInfo captionedSnapPhoto(int width, int height) throws IOException {
        Order order = new Order(MenuType.SNAPSNAP);
        selectItem(order, PhotoType.SNAP, "447011").setAssembleSyasyoku(true);
        SubEvent subEvent = order.getMiddleCategoryList(PhotoType.SNAP).get(0).addSubEvent();
        OrderPhotoInfo photo = subEvent.addPhoto(jpeg(Files.createTempFile("photo", ".jpg").toFile(), width, height));
        // The size is set by hand, so the photo counts as read without any import step.
        photo.setWidth(width);
        photo.setHeight(height);
        photo.copy();
        return photo;
    }

    /** スタンドインサーバーが受け取ったものを保存するフォルダ */
    public static Path store() {
        init();
        // init runs first so root is set even when this is the first call in the JVM.
        return root.resolve("store");
    }
}
