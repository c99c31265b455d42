/*
 * Controller for the top screen of the order application. When it loads, it reads the display
 * config, tidies out-of-date order data and shows only the enabled order menu tiles. It splits the
 * saved order summaries into a temporary-save table (not yet sent) and a work-status table (all
 * other send states), and registers itself as the listener of the background send task. A
 * background thread probes the info page and falls back to a static news panel if the probe fails.
 * Menu clicks start a new Order on a step screen; before leaving, the send listener is detached
 * and the window-close handler is replaced. Row buttons load, resend, cancel, stop or delete
 * orders according to each order's send state.
 */
package jp.norrolor.neosj.controller;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.Iterator;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.TilePane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.EntityDeserializeException;
import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.entity.config.BasicConfig;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderSummary;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.http.WebViewObject;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.controller.factory.StepControllerFactory;
import jp.norrolor.neosj.feature.sendOrder.SendOrderEventListenerForTopScene;
import jp.norrolor.neosj.feature.sendOrder.SendOrderWatchTask;
import jp.norrolor.neosj.feature.tableView.ResizePolicy;
import jp.norrolor.neosj.feature.tableView.SaveFileTableProperty;
import jp.norrolor.neosj.feature.tableView.WorkStatusTableProperty;

import netscape.javascript.JSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopController extends AbstractController {

    private static Logger logger = LoggerFactory.getLogger(TopController.class);

    //新規注文エリア
    @FXML private AnchorPane newCreatePane;
    @FXML private GridPane menuPane;

    @FXML private SplitPane parentSplitPane;
    @FXML private WebView webView;
    @FXML private ScrollPane newsPane;
    @FXML private Label newsText;
    @FXML private Label loadText;
    @FXML private Button newsButton;

    // 注文メニューエリア
    @FXML private SplitPane orderSplitPane;
    @FXML private ScrollPane orderScrollPane;
    @FXML private TilePane menuBox;
    @FXML private Pane reprintBox;

    @FXML private Pane snapSnapPane;
    @FXML private Pane snapParkPane;
    @FXML private Pane groupPhotoPane;
    @FXML private Pane shomeiPane;
    @FXML private Pane digicamePrintPane;
    @FXML private Pane omakasePane;
    @FXML private Pane quickUploadPane;
    @FXML private Pane reprintImagePane;

    @FXML private ImageView snapSnapImageView;
    @FXML private ImageView snapParkImageView;
    @FXML private ImageView groupPhotoImageView;
    @FXML private ImageView shomeiImageView;
    @FXML private ImageView digicamePrintImageView;
    @FXML private ImageView omakaseImageView;
    @FXML private ImageView quickUploadImageView;
    @FXML private ImageView reprintImageView;

    //一時保存エリア
    @FXML private TableView<SaveFileTableProperty>   saveFileTableView;
    @FXML private TableColumn<SaveFileTableProperty, Void>           menuTypeSaveFileColumn;
    @FXML private TableColumn<SaveFileTableProperty, String>         dateSaveFileColumn;
    @FXML private TableColumn<SaveFileTableProperty, String>         nameSaveFileColumn;
    @FXML private TableColumn<SaveFileTableProperty, HBox>         buttonSaveFileTableColumn;

    //作業状況エリア
    @FXML private TableView<WorkStatusTableProperty> workStatusTableView;
    @FXML private TableColumn<WorkStatusTableProperty, Void>                    menuTypeWorkStatusColumn;
    @FXML private TableColumn<WorkStatusTableProperty, String>                  dateWorkStatusColumn;
    @FXML private TableColumn<WorkStatusTableProperty, HBox>                          nameWorkStatusColumn;
    @FXML private TableColumn<WorkStatusTableProperty, HBox>                          statusWorkStatusColumn;
    @FXML private TableColumn<WorkStatusTableProperty, HBox>                          buttonWorkStatusTableColumn;

    /**
     * Loaded first in initialize; initMenuButtonDisplay and getDisplayMenuItemNumber both read it,
     * so neither may run before initialize assigns it.
     */
    private BasicConfig basicConfig;

    /**
     * Only cancelDelete uses this, to call the order-cancel API.
     */
    private NeosApi neosApi = new NeosApi();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Must come before initMenuButtons, which filters the tiles using these flags.
        basicConfig = BasicDefaultConfig.load().getBasicConfig();

        // Runs before both table initialisers call Order.loadSummaries(), so the tables are built
        // from order data after this cleanup.
        Order.cleanOutOfDateOrderDatas();

        // 新規注文エリアの初期化
        initMenuButtons();

        // 一時保存エリアの初期化
        initSaveFileList();

        // 作業状況エリアの初期化
        initWorkStatusList();

        // バックグラウンドの送信タスクにイベントリスナーをセット
        SendOrderWatchTask.getInstance().setEventListener(new SendOrderEventListenerForTopScene(this));

        // 画面を閉じるときのイベントをセット
        setWindowCloseEvent();

        // 注文メニューエリアの表示設定
        parentSplitPane.getDividers().get(0).positionProperty().addListener((observable, oldValue, newValue) -> {
            // Whether the menu overflows its scroll pane changes when either split divider moves,
            // so each divider recomputes the scrollbar policy.
            setOrderMenuVbarVisibility();
        });
        orderSplitPane.getDividers().get(0).positionProperty().addListener((observable, oldValue, newValue) -> {
            setOrderMenuVbarVisibility();
        });
        // The reprint tile's height is watched as a further signal that the menu's layout height
        // has changed.
        reprintImagePane.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable,
                    Number oldValue, Number newValue) {
                setOrderMenuVbarVisibility();
            }
        });

        //Webエリアの初期化
        initWebView();

        // 時間のかかる処理は別スレッドで実行
        Task<Void> task = new Task<Void>() {

            // Runs on the daemon thread started below, so the blocking HTTP probe never stalls the
            // FX thread.
            @Override
            protected Void call() throws Exception {
                //WEBリンクの確認
                if (initConfirmUrl("https://cs.vendor-portal.example/neos/appinfo/", Duration.ofSeconds(5)) == false) {
                    // Any change to a UI node must go back to the FX thread. If the probe fails,
                    // the WebView is swapped for the news panel and the loading label is hidden.
                    Platform.runLater(() -> {
                        initWebViewLink();
                        loadText.visibleProperty().setValue(false);
                    });
                } else {
                    // If the probe succeeds, only the loading label is hidden; the WebView, which
                    // loads the same page on its own in initWebView, stays visible.
                    Platform.runLater(() -> loadText.visibleProperty().setValue(false));
                }

                return null;
            }

        };

        // A daemon thread does not keep the JVM alive, so closing the app does not wait for a slow
        // probe. The 5-second timeout limits only the connection phase.
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * メニューボタンの設定情報の適用
     */
    private void initMenuButtons() {
        initMenuButtonDisplay();
    }
    /**
     * All eight icons, including reprint, share one binding, so they stay equal in size and square
     * as menuBox resizes.
     */
    private void initMenuButtonSize() {

        DoubleBinding menuIconSizeBinding = getMenuIconSizeBinding();

        setMenuIconSizeBinding(snapSnapImageView, menuIconSizeBinding);
        setMenuIconSizeBinding(snapParkImageView, menuIconSizeBinding);
        setMenuIconSizeBinding(groupPhotoImageView, menuIconSizeBinding);
        setMenuIconSizeBinding(shomeiImageView, menuIconSizeBinding);
        setMenuIconSizeBinding(digicamePrintImageView, menuIconSizeBinding);
        setMenuIconSizeBinding(omakaseImageView, menuIconSizeBinding);
        setMenuIconSizeBinding(quickUploadImageView, menuIconSizeBinding);
        setMenuIconSizeBinding(reprintImageView, menuIconSizeBinding);
    }
    /**
     * Each pane whose flag is false is removed from menuBox for the life of this controller. The
     * reprint pane is never checked, so it always stays; getDisplayMenuItemNumber relies on this.
     */
    private void initMenuButtonDisplay() {

        if (!basicConfig.getIsShowSnapSnap()) {
            menuBox.getChildren().remove(snapSnapPane);
        }
        if (!basicConfig.getIsShowSnapPark()) {
            menuBox.getChildren().remove(snapParkPane);
        }
        if (!basicConfig.getIsShowGroupPhoto()) {
            menuBox.getChildren().remove(groupPhotoPane);
        }
        if (!basicConfig.getIsShowShomei()) {
            menuBox.getChildren().remove(shomeiPane);
        }
        if (!basicConfig.getIsShowDigicamePrint()) {
            menuBox.getChildren().remove(digicamePrintPane);
        }
        if (!basicConfig.getIsShowOmakase()) {
            menuBox.getChildren().remove(omakasePane);
        }
        if (!basicConfig.getIsShowQuickUpload()) {
            menuBox.getChildren().remove(quickUploadPane);
        }
    }
    /**
     * Binding both fit dimensions to one value keeps each icon square. Once bound, these
     * properties can no longer be set directly.
     */
    private void setMenuIconSizeBinding(ImageView targetImageView, DoubleBinding menuIconSizeBinding) {
        targetImageView.fitWidthProperty().bind(menuIconSizeBinding);
        targetImageView.fitHeightProperty().bind(menuIconSizeBinding);
    }

    /**
     * URLが指定した時間内に確認できるかチェック
     *
     * @param <T> レスポンスボディの型
     * @param url            URL
     * @param connectTimeout タイムアウト時間
     * @return 確認できた場合true
     */
    private <T> Boolean initConfirmUrl(String url, Duration connectTimeout) {

        // HttpRequestを作り直接取得
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .GET()
                .setHeader("referer", "app:/Neos.java")
                .build();

        logger.info(String.format("HTTP通信を開始します。url=%s", request.uri()));

        try {
            // HttpClientの生成とビルド
            HttpClient.Builder hcb = HttpClient.newBuilder()
                    .version(HttpClient.Version.HTTP_2);
            // コネクションタイムアウトを設定
            if (connectTimeout != null) {
                hcb.connectTimeout(connectTimeout);
            }
            HttpClient client = hcb.build();

            // レスポンスをバイト配列で受信
            HttpResponse.BodyHandler<T> handler = (HttpResponse.BodyHandler<T>) HttpResponse.BodyHandlers.ofByteArray();
            // send blocks until the response arrives, which is why initialize calls this only from
            // its background task.
            HttpResponse<T> response = client.send(request, handler);

            // ステータス確認
            if (response.statusCode() != 200) {
                String message = String.format("通信エラーが発生しました。url=%s httpStatusCode=%s"
                        , request.uri()
                        , response.statusCode());
                logger.info(message);
                return false;
            }

            logger.info(String.format("HTTP通信を終了しました。url=%s status=%s", request.uri(),
                    response.statusCode()));

        } catch (HttpTimeoutException e) {
            String message = String.format("通信がタイムアウトしました。url=%s", request.uri());
            logger.info(message);
            logger.info(String.format(e.toString()));
            return false;
        } catch (IOException e) {
            String message = String.format("通信エラーが発生しました。url=%s", request.uri());
            logger.info(message);
            logger.info(String.format(e.toString()));
            return false;
        } catch (InterruptedException e) {
            String message = String.format("通信エラーが発生しました。url=%s", request.uri());
            logger.info(message);
            logger.info(String.format(e.toString()));
            return false;
        }

        return true;
    }

    /**
     * WebViewの初期処理
     */
    private void initWebView() {

        WebEngine engine = webView.getEngine();
        // This load runs on its own and does not wait for the probe; the probe only decides
        // whether the WebView stays visible.
        engine.load("https://cs.vendor-portal.example/neos/appinfo/");

        // The listener fires on every state change of every load, including later navigations.
        // Each new page gets a fresh window object, so the wvo bridge is set again after each
        // successful load.
        engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
            //読み込み完了後に設定
            if (newState == Worker.State.SUCCEEDED) {
                JSObject window = (JSObject) engine.executeScript("window");
                window.setMember("wvo", new WebViewObject());
            }
        });
        webView.setContextMenuEnabled(false);
    }
    /**
     * Fallback view used when the probe fails. The news button in this panel opens the same info
     * page in the external browser through newsButtonOnAction.
     */
    private void initWebViewLink() {
        webView.visibleProperty().setValue(false);
        newsPane.visibleProperty().setValue(true);
        newsText.visibleProperty().setValue(true);
        newsButton.visibleProperty().setValue(true);
    }

    /**
     * These three handlers open pages in the external browser and leave this screen, its listener
     * and its close handler as they are.
     */
    @FXML
    private void newsButtonOnAction(ActionEvent event) {
        openBrowserBy("https://cs.vendor-portal.example/neos/appinfo/");
    }

    @FXML
    private void helpButtonOnAction(ActionEvent event) {
        openBrowserBy("https://cs.vendor-portal.example/neos/");
    }

    @FXML
    private void contactButtonOnAction(ActionEvent event) {
        openBrowserBy("https://ws.vendor-portal.example/form/supportsite_request");
    }

    /**
     * 注文履歴ボタン押下
     * @param event アクションイベント
     */
    @FXML
    private void orderHistoryButtonOnAction(ActionEvent event) {
        // Order history and settings go through transitionToNext like the menu tiles, so the send
        // listener is detached for these screens too.
        transitionToNext(new OrderHistoryController());
    }

    /**
     * 設定ボタン押下
     * @param event アクションイベント
     */
    @FXML
    private void configureButtonOnAction(ActionEvent event) {
        transitionToNext(new ConfigMenuController());
    }

    /**
     * スナップスナップ注文メニューエリアをクリックした場合
     * @param mouseEvent クリックイベント
     */
    @FXML
    private void snapsnapMenuPaneOnClicked(MouseEvent mouseEvent) {
        //Menuページに遷移
        transitionToNext(new EventSelectionController(new Order(MenuType.SNAPSNAP)));
    }

    /**
     * スナップパーク注文メニューエリアをクリックした場合
     * @param mouseEvent クリックイベント
     */
    @FXML
    private void snapparkMenuPaneOnClicked(MouseEvent mouseEvent) {
        //Menuページに遷移
        transitionToNext(new EventSelectionController(new Order(MenuType.SNAPPARK)));
    }

    /**
     * 集合写真注文メニューエリアをクリックした場合
     * @param mouseEvent クリックイベント
     */
    @FXML
    private void groupPhotoMenuPaneOnClicked(MouseEvent mouseEvent) {
        //集合写真のメニューページに遷移
        transitionToNext(new GroupPhotoOrderStartController(new Order(MenuType.GROUP_PHOTO)));
    }

    /**
     * 証明写真注文メニューエリアをクリックした場合
     * @param mouseEvent クリックイベント
     */
    @FXML
    private void shomeiMenuPaneOnClicked(MouseEvent mouseEvent) {
        //証明写真のメニューページに遷移
        transitionToNext(new ShomeiOrderStartController(new Order(MenuType.SHOMEI)));
    }

    /**
     * デジカメプリント注文メニューエリアをクリックした場合
     * @param mouseEvent クリックイベント
     */
    @FXML
    private void digicamePrintMenuPaneOnClicked(MouseEvent mouseEvent) {
        //デジカメプリントのメニューページに遷移
        transitionToNext(new DigicamePrintOrderStartController(new Order(MenuType.DIGICAME_PRINT)));
    }

    /**
     * おまかせ注文メニューエリアをクリックした場合
     * @param mouseEvent クリックイベント
     */
    @FXML
    private void omakaseMenuPaneOnClicked(MouseEvent mouseEvent) {
        //Menuページに遷移
        transitionToNext(new EventSelectionOmakaseController(new Order(MenuType.OMAKASE)));
    }


    /**
     * クイックアップロード注文メニューエリアをクリックした場合
     * @param mouseEvent クリックイベント
     */
    @FXML
    private void quickUploadMenuPaneOnClicked(MouseEvent mouseEvent) {
        // Quick upload uses the same event-selection screen as the two snap menus; only the
        // MenuType on the new Order differs.
        transitionToNext(new EventSelectionController(new Order(MenuType.QUICK_UPLOAD)));
    }

    /**
     * 再注文メニューエリアをクリックした場合
     * @param mouseEvent
     */
    @FXML
    private void reprintOrderPaneOnClicked(MouseEvent mouseEvent) {
        // Reprint opens an external page instead of moving to another screen, so no
        // transitionToNext clean-up runs.
        openBrowserBy("https://manager2.studio-portal.example/manager2/login2.php?directlink=sv_myself");
    }

    /**
     * セーブファイルテーブルの初期化
     */
    @SuppressWarnings("unchecked")
    private void initSaveFileList() {

        // Order一覧からSaveFileTableViewの表示データを作成
        for (OrderSummary orderSummary : Order.loadSummaries()) {
            // A summary goes here only if it is displayable and still BEFORE_SENT;
            // initWorkStatusList takes the displayable ones in every other state, so each
            // displayed summary appears in exactly one table. Each initialiser calls loadSummaries
            // itself, so the two tables hold separate summary objects.
            if (orderSummary.isDisplay() && orderSummary.getSendState().equals(SendState.BEFORE_SENT)) {
                saveFileTableView.getItems().addAll(new SaveFileTableProperty( orderSummary));
            }
        }

        // TableViewの表示に利用するプロパティ名を設定
        menuTypeSaveFileColumn.setCellValueFactory(new PropertyValueFactory<SaveFileTableProperty, Void>("menuType"));
        // PropertyValueFactory finds these names by reflection (xxxProperty() or getXxx()) on
        // SaveFileTableProperty. A misspelt or renamed accessor gives an empty cell with no
        // compile error.
        dateSaveFileColumn.setCellValueFactory(new PropertyValueFactory<SaveFileTableProperty, String>("date"));
        nameSaveFileColumn.setCellValueFactory(new PropertyValueFactory<SaveFileTableProperty, String>("message"));
        buttonSaveFileTableColumn.setCellValueFactory(new PropertyValueFactory<SaveFileTableProperty, HBox>("button"));

        // The custom cell attaches the open and delete handlers each time it shows a row.
        buttonSaveFileTableColumn.setCellFactory( getButtonForSaveFileCellFactory() );
        saveFileTableView.setRowFactory(getSaveFileTableRowFactory());

        // 可変長テーブル設定
        ResizePolicy.setSpecifyColumnResizePolicy(saveFileTableView, nameSaveFileColumn, false);
    }

    /**
     * 作業状況テーブルの初期化
     */
    @SuppressWarnings("unchecked")
    private void initWorkStatusList() {

        // Order一覧からWorkStatusTableViewの表示データを作成
        for (OrderSummary orderSummary : Order.loadSummaries()) {
            // The complement of the save-table filter: sent, sending, completed and stopped orders
            // all land here.
            if (orderSummary.isDisplay() && !orderSummary.getSendState().equals(SendState.BEFORE_SENT)) {
                workStatusTableView.getItems().addAll(new WorkStatusTableProperty( orderSummary));
            }
        }

        // TableViewの表示に利用するプロパティ名を設定
        menuTypeWorkStatusColumn.setCellValueFactory(new PropertyValueFactory<WorkStatusTableProperty, Void>("menuType"));
        dateWorkStatusColumn.setCellValueFactory(new PropertyValueFactory<WorkStatusTableProperty, String>("date"));
        nameWorkStatusColumn.setCellValueFactory(new PropertyValueFactory<WorkStatusTableProperty, HBox>("name"));

        // The name column uses its own cell so a double-click can open the upload screen for
        // orders still in progress.
        nameWorkStatusColumn.setCellFactory( getEventNameForWorkStatusCellFactory() );

        statusWorkStatusColumn.setCellValueFactory(new PropertyValueFactory<WorkStatusTableProperty, HBox>("status"));
        buttonWorkStatusTableColumn.setCellValueFactory(new PropertyValueFactory<WorkStatusTableProperty, HBox>("button"));


        buttonWorkStatusTableColumn.setCellFactory( getButtonForWorkStatusCellFactory() );
        // The row factory adds the in-progress style to rows, based on each row's send state.
        workStatusTableView.setRowFactory(getWorkStatusTableRowFactory());

        // 可変長テーブル設定
        ResizePolicy.setSpecifyColumnResizePolicy(workStatusTableView, nameWorkStatusColumn, false);
    }

    /**
     * ボタンのセルファクトリ取得(一時保存エリア用)
     * @return セルファクトリ
     */
    private  Callback<TableColumn<SaveFileTableProperty, HBox> , TableCell<SaveFileTableProperty, HBox> > getButtonForSaveFileCellFactory() {
        // Cells are reused as rows scroll, so updateItem runs again for each new row. Handlers are
        // bound again each time, and because setOnMouseClicked replaces the previous handler, they
        // do not stack up.
        Callback<TableColumn<SaveFileTableProperty, HBox> , TableCell<SaveFileTableProperty, HBox>> cellFactory
        = new Callback<TableColumn<SaveFileTableProperty, HBox>, TableCell<SaveFileTableProperty, HBox>>()
        {
            @Override
            public TableCell<SaveFileTableProperty, HBox> call(final TableColumn<SaveFileTableProperty, HBox> param)
            {
                final TableCell<SaveFileTableProperty, HBox> cell = new TableCell<SaveFileTableProperty, HBox>() {

                    @Override
                    public void updateItem(HBox item, boolean empty)
                    {
                        super.updateItem(item, empty);
                        if (empty)
                        {
                            setGraphic(null);
                        } else {
                            // ボタンをクリックするとイベント発行
                            final SaveFileTableProperty saveFileTableProperty =  getTableView().getItems().get(getIndex());
                            addSaveFileButtonHandler(saveFileTableProperty);
                            setGraphic(item);
                        }
                    }
                };
                return cell;
            }
        };
        return cellFactory;
    }

    /**
     * ボタンハンドラー(一時保存エリア用)
     * @param saveFileTableProperty 一時保存エリア用テーブルプロパティ
     */
    private void addSaveFileButtonHandler(SaveFileTableProperty saveFileTableProperty) {

        // The summary is captured when the handler is bound; the open and delete actions both act
        // on this object.
        OrderSummary orderSummary = saveFileTableProperty.getOrderSummary();

        // 「読込」ボタンクリック時
        saveFileTableProperty.getOpenButton().setOnMouseClicked((mouseEvent)->{

            ConfirmDialog dialog = new ConfirmDialog("編集確認",  orderSummary.getOrderName() + "を呼び出しますか？");
            if (!dialog.confirm()) {
                return;
            }
            // 注文ファイルの読み込みと編集画面への遷移
            transitionToInputStep(orderSummary);
        });

        // 「削除」ボタンクリック時
        saveFileTableProperty.getDeleteButton().setOnMouseClicked((mouseEvent)->{
            // 注文ファイルの削除
            doSaveFileTableDelete(orderSummary);
        });
    }

    /**
     * 行ファクトリ取得(一時保存エリア用)
     * @return 行ファクトリ
     */
    private  Callback<TableView<SaveFileTableProperty>, TableRow<SaveFileTableProperty>> getSaveFileTableRowFactory() {
        // Returns plain rows; unlike the work-status table, saved orders get no state-based
        // styling.
        return new Callback<TableView<SaveFileTableProperty>, TableRow<SaveFileTableProperty>>() {
            @Override
            public TableRow<SaveFileTableProperty> call(TableView<SaveFileTableProperty> param) {
                TableRow<SaveFileTableProperty> tableRow = new TableRow<SaveFileTableProperty>();
                return tableRow;
            }
        };
    }

    /**
     * 注文ファイルの読み込みと編集画面への遷移
     *
     * @param orderSummary 注文サマリー
     */
    private void transitionToInputStep(OrderSummary orderSummary) {

        Order order;
        try {
            // A file that cannot be deserialised is rethrown as an unchecked NeosRuntimeException,
            // so no screen change happens.
            order = Order.loadOrder(orderSummary.getSaveDir());
        } catch (EntityDeserializeException e) {
            throw new NeosRuntimeException("注文データの読み込みに失敗しました。", e);
        }

        // The factory chooses which step screen the loaded order resumes on.
        AbstractController nextController = StepControllerFactory.create(order);

        // 画面遷移
        transitionToNext(nextController);
    }

    /**
     * 次の画面に遷移
     * @param nextController 次の画面のコントローラ
     */
    private void transitionToNext(AbstractController nextController) {

        // ウィンドウを閉じるイベントの追加
        addWindowCloseEvent();

        // 画面遷移前にバックグラウンド送信処理のTopSceneへの通知を削除
        SendOrderWatchTask.getInstance().removeEventListener();

        // 画面遷移
        transitionTo(nextController);
    }

    /**
     * アプリ終了イベントを追加
     */
    private void addWindowCloseEvent() {

        // 送信中のデータがある状態でアプリケーションを終了した場合のイベント追加
        NeosApp.stage.setOnCloseRequest( event -> {

            ConfirmDialog dialog = new ConfirmDialog("確認", "アプリケーションを終了します。\n保存されていないデータは破棄されます。\n送信が完了されていないデータがあった場合は、\n送信が中断されますがよろしいですか。");
            // NO選択時
            if (!dialog.confirm()) {
                event.consume();
                return;
            }

            NeosApp.stopProcess();
        });
    }

    /**
     * ウィンドウを閉じるときのイベントをセット
     */
    private void setWindowCloseEvent() {

        // 送信中のデータがある状態でアプリケーションを終了した場合のイベント追加
        NeosApp.stage.setOnCloseRequest(event ->  {
            showSendStopConfirmDialog(event);
        });
    }

    /**
     * 一時保存エリアのテーブルから行を削除
     * @param orderSummary 注文サマリー
     */
    private void deleteSaveFile(OrderSummary orderSummary) {
        // Matches by reference, not equality, and removes only the first match; no match is a
        // no-op. When called from physicalDelete for a work-status row, the object is not in this
        // table, so nothing is removed here.
        Iterator<SaveFileTableProperty> it = saveFileTableView.getItems().iterator();
        while (it.hasNext()) {
            if (it.next().getOrderSummary() == orderSummary) {
                it.remove();
                break;
            }
        }
    }

    /**
     * ボタンのセルファクトリ取得(作業状況エリア用)
     * @return セルファクトリ
     */
    private  Callback<TableColumn<WorkStatusTableProperty, HBox> , TableCell<WorkStatusTableProperty, HBox> > getButtonForWorkStatusCellFactory() {
        // Same reuse pattern as the save-file button cells: handlers are bound again on every
        // update and replace the earlier ones.
        Callback<TableColumn<WorkStatusTableProperty, HBox> , TableCell<WorkStatusTableProperty, HBox>> cellFactory
        = new Callback<TableColumn<WorkStatusTableProperty, HBox>, TableCell<WorkStatusTableProperty, HBox>>()
        {
            @Override
            public TableCell<WorkStatusTableProperty, HBox> call(final TableColumn<WorkStatusTableProperty, HBox> param)
            {
                final TableCell<WorkStatusTableProperty, HBox> cell = new TableCell<WorkStatusTableProperty, HBox>() {

                    @Override
                    public void updateItem(HBox item, boolean empty)
                    {
                        super.updateItem(item, empty);
                        if (empty)
                        {
                            setGraphic(null);
                        } else {

                            // ボタンをクリックするとイベント発行
                            final WorkStatusTableProperty workStatusTableProperty =  getTableView().getItems().get(getIndex());
                            addWorkStatusButtonHandler(workStatusTableProperty);
                            setGraphic(item);
                        }
                    }
                };
                return cell;
            }
        };
        return cellFactory;
    }

    /**
     * イベント名を取得するセルファクトリ
     * @return  セルファクトリ
     */
    private Callback<TableColumn<WorkStatusTableProperty, HBox>, TableCell<WorkStatusTableProperty, HBox>> getEventNameForWorkStatusCellFactory() {

        // Shows the name graphic and, for rows still in progress, opens the upload screen on a
        // double-click.
        Callback<TableColumn<WorkStatusTableProperty, HBox>, TableCell<WorkStatusTableProperty, HBox>> cellFactory = new Callback<TableColumn<WorkStatusTableProperty, HBox>, TableCell<WorkStatusTableProperty, HBox>>()  {

            @Override
            public TableCell<WorkStatusTableProperty, HBox> call(final TableColumn<WorkStatusTableProperty, HBox> param) {
                final TableCell<WorkStatusTableProperty, HBox> cell = new TableCell<WorkStatusTableProperty, HBox>() {

                    @Override
                    public void updateItem(HBox item, boolean empty)  {
                        super.updateItem(item, empty);
                        if (empty)  {
                            setGraphic(null);
                        } else {
                            setGraphic(item);
                            setOnMouseClicked( mouseEvent -> {
                                // The index is read when the click happens, not when the handler
                                // is bound, so a reused cell always acts on the row it currently
                                // shows.
                                OrderSummary orderSummary = workStatusTableView.getItems().get(getIndex()).getOrderSummary();
                                SendState sendState = orderSummary.getSendState();

                                // テーブルセルをダブルタップするとアップロード画面に遷移
                                if (isTransitionableSendState(sendState)) {
                                    if (mouseEvent.getClickCount() == 2) {
                                        try {
                                            // The full order is loaded from its save directory
                                            // because the upload screen needs more than the
                                            // summary holds.
                                            transitionToNext(new UploadController(Order.loadOrder(orderSummary.getSaveDir())));
                                        } catch (EntityDeserializeException e) {
                                            throw new NeosRuntimeException("アップロード画面に遷移できませんでした。", e);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };
                return cell;
            }
        };

        return cellFactory;
    }

    /**
     * ボタンハンドラー(作業状況エリア用)
     * @param workStatusTableProperty 作業状況エリア用行データ
     */
    private void addWorkStatusButtonHandler(WorkStatusTableProperty workStatusTableProperty) {

        // 「再送信」ボタンクリック時
        workStatusTableProperty.getRerunButton().setOnMouseClicked((mouseEvent)->{
            // Media-import orders are worded as re-output and all others as re-send; both paths do
            // the same thing after confirmation.
            OrderSummary orderSummary = workStatusTableProperty.getOrderSummary();
            ConfirmDialog dialog;
            if (orderSummary.getImportType().equals(ImportMode.IMPORT_MODE_MEDIA)) {
                dialog = new ConfirmDialog("確認",  workStatusTableProperty.getOrderSummary().getOrderName() + "を再出力しますか？");
            }else {
                dialog = new ConfirmDialog("確認",  workStatusTableProperty.getOrderSummary().getOrderName() + "を再送信しますか？");
            }
            if (dialog.confirm()) {
                try {
                    Order order = Order.loadOrder(orderSummary.getSaveDir());
                    // The new state is written to the order file, and then
                    // refreshEventNameForWorkStatus reloads that file's summary into the row.
                    order.getSendOrderInfo().setSendState(SendState.SEND_RETRY_WAIT);
                    order.saveToFile();
                    refreshEventNameForWorkStatus(order.getSendOrderInfo());
                } catch (EntityDeserializeException e) {
                    throw new NeosRuntimeException("注文データの再出力に失敗しました。", e);
                }
            }
        });

        // 「削除」ボタンクリック時
        workStatusTableProperty.getDeleteButton().setOnMouseClicked((mouseEvent)->{
            // How the row is deleted depends on its send state; see doWorkStatusTableDelete.
            doWorkStatusTableDelete(workStatusTableProperty.getOrderSummary());
        });
    }

    /**
     * 行ファクトリ取得(作業状況エリア用)
     * @return 行ファクトリ
     */
    private  Callback<TableView<WorkStatusTableProperty>, TableRow<WorkStatusTableProperty>> getWorkStatusTableRowFactory() {
        return new Callback<TableView<WorkStatusTableProperty>, TableRow<WorkStatusTableProperty>>() {
            @Override
            public TableRow<WorkStatusTableProperty> call(TableView<WorkStatusTableProperty> param) {

                // updateIndex runs every time a row is reused. The style class is removed first so
                // a row cannot keep the in-progress look from the item it showed before.
                TableRow<WorkStatusTableProperty> tableRow = new TableRow<WorkStatusTableProperty>() {

                    @Override
                    public void updateIndex(int index) {
                        super.updateIndex(index);

                        // 送信処理中のスタイルをリセット
                        getStyleClass().remove("sending-row");

                        // Empty filler rows get indexes outside the item list, for example index 5
                        // with 3 items, or -1. These are skipped and stay unstyled.
                        if (0 <= index && index < param.getItems().size()) {
                            OrderSummary orderSummary = param.getItems().get(index).getOrderSummary();
                            SendState sendState = orderSummary.getSendState();

                            // 送信処理中のスタイルを適用
                            if (isTransitionableSendState(sendState)) {
                                this.getStyleClass().add("sending-row");
                            }
                        }
                    }
                };

                return tableRow;
            }
        };
    }

    /**
     * 作業状況エリアのテーブルから行を削除
     * @param orderSummary 注文サマリー
     */
    private void deleteWorkStatus(OrderSummary orderSummary) {
        Iterator<WorkStatusTableProperty> it = workStatusTableView.getItems().iterator();
        while (it.hasNext()) {
            if (it.next().getOrderSummary() == orderSummary) {
                it.remove();
                break;
            }
        }
    }

    /**
     * 実行中の作業状態であるかのチェックを行う
     * @param sendState 送信状態
     * @return 実行中であるか
     */
    private boolean isTransitionableSendState(SendState sendState) {
        switch (sendState) {
        case BEFORE_SENT          :
        case SEND_RETRY_WAIT      :  // 再送実行待ち: 送信失敗後、リトライ待ちが発生している状態
        case SEND_WAIT            :  // 送信待ち : 送信対象であるが実際の送信処理に入っていない状態
        case CREATING_STRING_IMAGES :  // 内部処理: 画像の移動、文字列画像の生成
        case CALCULATING_PHOTO_FILES_SIZE  :  // 内部処理：スマート分割元写真の合計サイズ算出
        case GETTING_OKYAKUSAMA_BANGO :  // 内部処理: お客様番号の取得
        case ASSIGNING_SEQUENCE  :  // 内部処理: 処理番号の割振り処理
        case SENDING_NE_2_1_1  :
        case SENDING_NE_2_1_2  :
        case SENDING_NE_2_1_3  :
        case DOWNLOADING_ORDERSHEET  : //帳票ダウンロード
        case WRITING_MEDIA        : //メディア出力実行中
            return true;
        default :
            return false;
        }
    }

    /**
     * 一時保存エリアリストの削除
     * @param orderSummary 注文サマリー
     */
    private void doSaveFileTableDelete(OrderSummary orderSummary) {
        // Always a physical delete, which asks for confirmation and then removes the order data.
        physicalDelete(orderSummary);
    }

    /**
     * 作業状況エリアリストの削除
     * @param orderSummary 注文サマリー
     */
    private void doWorkStatusTableDelete(OrderSummary orderSummary) {

        // Uses the state held in the summary. BEFORE_SENT is deleted physically and COMPLETE
        // logically. A stopped order is cancelled through the API only if it was suspended during
        // an NE_2_1 step; otherwise it is deleted physically. Any other state counts as still
        // sending and is offered a send stop instead.
        SendState sendState = orderSummary.getSendState();

        // 送信前の場合
        if (SendState.BEFORE_SENT.equals(sendState)) {
            physicalDelete(orderSummary);

            // 送信が完了状態の場合
        } else if (sendState.anyMatch(SendState.COMPLETE)) {
            logicalDelete(orderSummary);

            // 送信失敗・停止の場合
        } else if(sendState.anyMatch(SendState.ERROR_SEND_STOP, SendState.USER_SEND_STOP)) {

            //送信停止したときのステータスが送信開始処理(NE2.1.*系)の場合はキャンセル処理
            if (orderSummary.getSuspendSendState().anyMatch(SendState.SENDING_NE_2_1_1, SendState.SENDING_NE_2_1_2, SendState.SENDING_NE_2_1_3)) {
                cancelDelete(orderSummary);

                // 送信開始処理前なら物理的に削除
            } else {
                physicalDelete(orderSummary);
            }

            // 送信処理中の場合
        } else {
            // 送信停止処理
            sendStop(orderSummary);
        }
    }

    /**
     * 物理削除
     * @param orderSummary  注文サマリー
     */
    private void physicalDelete(OrderSummary orderSummary) {

        // Removing from both tables is harmless because only the table that holds this summary
        // object has a match. The rows go before the order data is deleted.
        ConfirmDialog dialog = new ConfirmDialog("削除確認", orderSummary.getOrderName() + "を削除しますか？");
        if (dialog.confirm()) {
            deleteSaveFile(orderSummary);  // テーブルのデータを削除
            deleteWorkStatus(orderSummary);  // テーブルのデータを削除

            Order.deleteOrderDatas(orderSummary);
        }
    }

    /**
     * 論理削除
     * @param orderSummary 注文サマリー
     */
    private void logicalDelete(OrderSummary orderSummary) {

        // A completed order leaves only the work-status table; its data is marked deleted through
        // logicalDeleteOrderDatas rather than removed.
        ConfirmDialog dialog = new ConfirmDialog("削除確認", orderSummary.getOrderName() + "を削除しますか？");
        if (dialog.confirm()) {
            deleteWorkStatus(orderSummary);  // テーブルのデータを削除

            Order.logicalDeleteOrderDatas(orderSummary);
        }
    }

    /**
     * キャンセル処理
     * @param orderSummary 注文サマリー
     */
    private void cancelDelete(OrderSummary orderSummary) {

        // The row and data are removed only when the cancel API succeeds. An error response or any
        // exception shows a dialog and keeps both, so the user can retry.
        ConfirmDialog dialog = new ConfirmDialog("削除確認", orderSummary.getOrderName() + "を削除しますか？");
        if (dialog.confirm()) {

            CommonResponse response;
            try {
                //キャンセルのAPIをコール
                response = neosApi.orderCancel(orderSummary.getSaveDir().getName());
                if (response.isError()) {
                    showErrorDialog("通信エラーが発生したため、削除に失敗しました。" + System.lineSeparator() + response.getDisplayErrorMessage());
                    return;
                }
            }catch(Exception e) {
                showErrorDialog("通信エラーが発生したため、削除に失敗しました。");
                return;
            }

            deleteWorkStatus(orderSummary);  // テーブルのデータを削除

            //各種処理を削除
            Order.deleteOrderDatas(orderSummary);
        }
    }

    /**
     * 送信停止ダイアログを表示
     * @param orderSummary 注文サマリー
     */
    private void sendStop(OrderSummary orderSummary) {

        // Asks the background task to cancel the upload. If that fails, the summary is reloaded
        // from disk; if the order is still only waiting to send, it is marked USER_SEND_STOP. When
        // uploadCancel returns true, nothing more is done here.
        ConfirmDialog dialog = new ConfirmDialog("削除確認", orderSummary.getOrderName() + "は現在送信中です。送信を中断しますか？");
        if (dialog.confirm()) {

            try {
                // アップロードのキャンセルが出来なかった場合
                if (!SendOrderWatchTask.getInstance().uploadCancel(orderSummary)) {

                    // 注文をロードしなおす
                    orderSummary = Order.loadSummary(orderSummary.getSaveDir());

                    // 送信待ちを検知
                    if (orderSummary.getSendState().isSendWaitState()) {
                        // 送信中止に書き換え
                        Order order = Order.loadOrder(orderSummary.getSaveDir());
                        SendOrderInfo sendOrderInfo = order.getSendOrderInfo();
                        sendOrderInfo.setSendState(SendState.USER_SEND_STOP);
                        // An existing suspend state is kept, so an order stopped during an NE_2_1
                        // step still goes to the cancel API on a later delete. Only orders with
                        // none recorded get SEND_WAIT, which leads to a physical delete.
                        if (sendOrderInfo.getSuspendSendState() == null) {
                            sendOrderInfo.setSuspendSendState(SendState.SEND_WAIT);
                        }
                        order.saveToFile();
                        refreshEventNameForWorkStatus(order.getSendOrderInfo());
                    }
                }
            } catch (EntityDeserializeException e) {
                throw new NeosRuntimeException("注文ファイルの読み込みに失敗しました。", e);
            }
        }
    }

    /**
     * イベント名を更新
     * @param sendOrderInfo 送信注文情報
     */
    public void refreshEventNameForWorkStatus(SendOrderInfo sendOrderInfo) {

        for (WorkStatusTableProperty workStatusTableProperty : workStatusTableView.getItems() ) {

            OrderSummary orderSummary = workStatusTableProperty.getOrderSummary();
            // 対象インスタンス
            if (sendOrderInfo.getSaveDir().equals(orderSummary.getSaveDir())) {

                try {
                    // 注文をロードしなおす
                    orderSummary = Order.loadSummary(sendOrderInfo.getSaveDir());
                    // リフレッシュ
                    workStatusTableProperty.refresh(orderSummary);
                } catch (EntityDeserializeException e) {
                    throw new NeosRuntimeException("イベント名の更新処理に失敗しました。", e);
                }
            }
        }
    }

    /**
     * Example: with menu height 500 and scroll pane height 400, the scrollbar is always shown.
     * When the heights are equal or the menu is shorter, it appears only as needed.
     */
    private void setOrderMenuVbarVisibility() {
        double tile = menuBox.getHeight();
        double scroll = orderScrollPane.getHeight();
        if (tile > scroll) {
            orderScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
        } else {
            orderScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        }
    }

    /**
     * メニューアイコンのサイズ計算
     * @return サイズの計算結果
     */
    private DoubleBinding getMenuIconSizeBinding() {

        // 横に表示するメニュー数を取得
        int itemNum = getDisplayMenuItemNumber();

        // メニュー部分の横のpadding
        int spacing = 30 + ((itemNum - 1) * 10);   // リピート部分(itemNum - 1)*回スペース + 余白 * 2
        // アイコンの最大幅の計算
        DoubleBinding maxWidth = menuBox.widthProperty().subtract(spacing).divide(itemNum);

        // アイコンの最大高さを計算(高さ比率守る)
        DoubleBinding maxHeight = menuBox.heightProperty().multiply(0.6);

        // 最大幅と最大高さを比較して、より算出された小さい方が最大サイズとする
        DoubleBinding menuIconSizeBinding = Bindings.createDoubleBinding(()-> {
            // When the two limits are equal, the height value is returned, which is the same
            // number.
            if (maxWidth.lessThan(maxHeight).get()) {
                return maxWidth.get();
            }
            return maxHeight.get();
        }, maxWidth, maxHeight);

        return menuIconSizeBinding;
    }

    /**
     * 表示するメニュー数を取得
     * @return 表示するメニュー数
     */
    private int getDisplayMenuItemNumber() {

        // Starts at 1 for the reprint tile, which initMenuButtonDisplay never removes. The result
        // is therefore 1 to 8, and the width division in getMenuIconSizeBinding never divides by
        // zero.
        int counter = 1; // 再注文は強制的に表示のため1

        if (basicConfig.getIsShowSnapSnap()) {
            counter++;
        }
        if (basicConfig.getIsShowSnapPark()) {
            counter++;
        }
        if (basicConfig.getIsShowGroupPhoto()) {
            counter++;
        }
        if (basicConfig.getIsShowShomei()) {
            counter++;
        }
        if (basicConfig.getIsShowDigicamePrint()) {
            counter++;
        }
        if (basicConfig.getIsShowOmakase()) {
            counter++;
        }
        if (basicConfig.getIsShowQuickUpload()) {
            counter++;
        }

        return counter;
    }

    /**
     * 送信中止ダイアログ表示
     * @param event クローズイベント
     */
    private void showSendStopConfirmDialog(WindowEvent event) {

        // Confirming stops the app's processes through NeosApp.stopProcess; declining consumes the
        // event, which keeps the window open.
        ConfirmDialog dialog = new ConfirmDialog("確認", "アプリケーションを終了します。\n送信が完了されていないデータがあった場合は、\n送信が中断されますがよろしいですか。");
        if (dialog.confirm()) {
            NeosApp.stopProcess();
        } else {
            // 何もせずウィンドウのクローズをキャンセル
            event.consume();
        }
    };

}
