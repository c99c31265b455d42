/*
 * Starts the JavaFX desktop application by showing a boot screen, then taking an exclusive file
 * lock so that a second running copy exits, running the boot service and switching to the top
 * screen. Every screen change goes through loadFXML. Its controller factory returns the given
 * controller for that controller's own class or an ancestor class, and builds any other controller
 * by reflection, passing the shared DTO when the given controller is a StepController. The static
 * stage, lock and current root are shared by all the static methods, so start must assign the
 * stage before setScene or loadFXML is used. At startup, orders left in a sending state are
 * rewritten to a retry-wait state and the user is told once; on stop, the lock is released and the
 * thread pools are shut down.
 */
package jp.norrolor.neosj;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.channels.FileLock;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.util.Callback;

import jp.norrolor.neosj.common.entity.EntityDeserializeException;
import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderSummary;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.path.AppRootPath;
import jp.norrolor.neosj.common.path.UserRootPath;
import jp.norrolor.neosj.common.resource.Fonts;
import jp.norrolor.neosj.common.resource.Icons;
import jp.norrolor.neosj.common.resource.ResourceRoot;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.controller.AbstractController;
import jp.norrolor.neosj.controller.BootController;
import jp.norrolor.neosj.controller.StepController;
import jp.norrolor.neosj.controller.TopController;
import jp.norrolor.neosj.controller.parts.StepControllerShareDto;
import jp.norrolor.neosj.feature.boot.BootService;
import jp.norrolor.neosj.feature.sendOrder.SendOrderWatchTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 起動処理クラス
 */
public class NeosApp extends Application {

    static {
        // Static initializers run in textual order, so this property is set before the logger
        // field below is created, and a logging configuration that reads neosj.log.dir already
        // sees the directory.
        System.setProperty("neosj.log.dir", UserRootPath.getLogDir().toString());
    }

    /** ロガー */
    private static final Logger logger = LoggerFactory.getLogger(NeosApp.class);

    /** ルートステージ */
    public static Stage stage;

    /** 二重起動防止用ロック */
    public static FileOutputStream lock;

    /** ルートパーツ */
    private static Parent currentRoot;

    /* (非 Javadoc)
     * アプリ起動処理
     * @see javafx.application.Application#start(javafx.stage.Stage)
     */
    @Override
    public void start(Stage stage) throws IOException {
        logger.info("[START]Neosアプリの初期起動処理を開始します。");
        Fonts.init();
        // newScene and setScene read this static field, so it must be assigned before the scene is
        // built on the next lines.
        NeosApp.stage = stage;

    	NeosApp.stage.getIcons().add(Icons.ICON002);
        NeosApp.stage.setScene(newScene());
        NeosApp.stage.setTitle("Net Event Order System");
        NeosApp.stage.show();
        // A negative Y after show places the window's top edge above the screen origin, so the
        // window is pulled down to 0.
        if(stage.getY() < 0D) {
        	stage.setY(0D);
        }

        // Returning here skips the boot service and the watch task. Platform.exit still calls
        // stop(), which closes the lock stream.
        if(isDuplicateStartup()) {
            Platform.exit();
            return;
        }

        BootService bootService = new BootService();
        if(!bootService.boot()) {
            Platform.exit();
            return;
        }

        setScene(new TopController());
        showSendRetryMessageDialog();
        // The watch task is submitted only after showSendRetryMessageDialog has rewritten
        // interrupted sends to SEND_RETRY_WAIT.
        NeosThreadPoolManager.getInstance().getSendOrderWatchThreadPool().submit(SendOrderWatchTask.getInstance());
        logger.info("[END] Neosアプリの初期起動処理を終了します。");
    }

    /**
     * 既に当アプリが起動しているかどうかを判定します。
     *
     * @return true=起動済み
     */
    private boolean isDuplicateStartup() {

        try {
            // The stream is kept in a static field and not closed here, because closing it would
            // release the lock. stopProcess closes it at exit.
            lock = new FileOutputStream(AppRootPath.getLockFile().toFile());
            // tryLock does not block: it returns null when another process holds the lock. A
            // failure such as an IOException, or a lock already held in this JVM, ends up in the
            // catch below.
            FileLock fileLock = lock.getChannel().tryLock();
            if(fileLock == null) {
            	MessageDialog dialog = new MessageDialog("エラー", "既に起動されています。");
            	dialog.show();
                logger.info("[END] 既に起動されているためNeosアプリの初期起動処理を終了します。");
                return true;
            }

        } catch (Exception e) {
            throw new NeosRuntimeException("ロックの取得に失敗しました。", e);
        }

        return false;
    }

    /* (非 Javadoc)
     * アプリ停止処理
     * @see javafx.application.Application#stop()
     */
    @Override
    public void stop() throws Exception {
        super.stop();
        logger.info("Neosアプリを終了処理を開始します。");
        stopProcess();
        logger.info("Neosアプリを終了しました。");
    }

    /**
     * アプリ停止処理
     */
    public static void stopProcess() {
        try {
            if(lock != null) {
                // Closing the stream also closes its channel, which releases the file lock so that
                // a later launch can acquire it.
                lock.close();
            }
            // 送信監視タスク停止
            SendOrderWatchTask.getInstance().cancel();
            NeosThreadPoolManager.getInstance().shutdownAllThread();
        } catch (Exception e) {
            // Failures are only logged, so shutdown of the application continues.
            logger.error("停止処理に失敗しました。", e);
        }
    }

    /**
     * 新たなパーツをシーンに設定します。
     *
     * @param controller 新たなパーツ
     */
    public static void setScene(AbstractController controller) {

        controller.setStage(stage);
        currentRoot = loadFXML(controller);
        // Only the root of the existing scene is replaced, so the stylesheet added in newScene
        // stays in effect for every screen.
        stage.getScene().setRoot(currentRoot);
        // Must follow setRoot, because the focus handler attaches its listener to the scene that
        // now shows this root.
        FocusEventHandler.handle(currentRoot);
    }

    /**
     * 当アプリ用のシーンを生成します。
     *
     * @return 生成したシーン
     */
    private static Scene newScene() {

        BootController controller = new BootController();
        controller.setStage(stage);

        currentRoot = loadFXML(controller);
        Scene scene = new Scene(currentRoot);
        URI appCss = ResourceRoot.getAppCss();
        scene.getStylesheets().add(appCss.toString());
        return scene;
    }

    /**
     * パーツをFXMLから読み込み指定したコントローラクラスでインスタンス化します。
     *
     * @param controller コントローラ
     * @return FXMLから読み込んだパーツ
     */
    public static Parent loadFXML(AbstractController controller, String... packages) {
        try {
            URI fxml = ResourceRoot.getFxml(controller.getFxml(), packages);
            FXMLLoader fxmlLoader = new FXMLLoader(fxml.toURL());
            fxmlLoader.setControllerFactory(createControllerFactory(controller));
            return fxmlLoader.load();

        } catch (IOException e) {
            throw new NeosRuntimeException("FXMLファイルの読み込みに失敗しました。", e);
        }
    }

    /**
     * FXMLから実体生成する時のファクトリクラスを生成します。
     *
     * @param controller コントローラー
     *
     * @return ファクトリクラス
     */
    private static Callback<Class<?>, Object> createControllerFactory(AbstractController controller) {
        // FXMLLoader calls this once for each controller class named in the FXML, including nested
        // includes.
        return (c) -> {
            if (controller.getClass() == c) {
                return controller;
            }
            try {

                // 親もチェックする
                Class<?> cs = controller.getClass();
                // Walks the superclasses, stopping at StepController or null. Example: for B
                // extends A extends StepController, a request for A matches on the first step and
                // a request for StepController matches on the second. For other controllers the
                // walk goes up to Object and then null.
                while (true) {
                    if (cs == null || cs == StepController.class) {
                        break;
                    }
                    cs = cs.getSuperclass();
                    if (cs == c) {
                        return controller;
                    }
                }

                // Controllers created for a StepController need a constructor taking
                // StepControllerShareDto, so they get the same DTO. If that constructor is absent,
                // NoSuchMethodException is wrapped below.
                if (controller instanceof StepController) {
                    Constructor<?> constructor = c.getDeclaredConstructor(StepControllerShareDto.class);
                    return constructor.newInstance(((StepController)controller).getShareDto());
                }
                // All other controllers need a no-argument constructor.
                return c.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new NeosRuntimeException("コントローラークラスのインスタンス生成に失敗しました。", e);
            }
        };
    }

    /**
     * 再送信待ちオーダーがある場合にメッセージ表示します。
     *
     */
    private void showSendRetryMessageDialog() {

        // Limits the notice to one dialog even when several orders are waiting.
        boolean shown = false;
        // The loop does not stop after the dialog, because every summary still needs its send
        // state maintained.
        for(OrderSummary orderSummary : Order.loadSummaries()) {

            String importTypeStr = null;
            if(maintenanceSendState(orderSummary)) {
                try {
                    // The summary in hand still holds the old sending state, so it is reloaded for
                    // the check below to see the state just saved.
                    orderSummary = Order.loadSummary(orderSummary.getSaveDir());
                } catch (EntityDeserializeException e) {
                    throw new NeosRuntimeException("オーダの読み込み処理に失敗しました。", e);
                }
            }

            if(!shown && orderSummary.getSendState().isSendWaitState()) {
                // Media import mode words the message as output; every other mode words it as
                // sending. The message has two lines: the first says data was left midway, the
                // second says the operation resumes.
                if(orderSummary.getImportType().equals(ImportMode.IMPORT_MODE_MEDIA)) {
                    importTypeStr = "出力";
                } else {
                    importTypeStr = "送信";
                }

                String message = String.format("%s途中のデータがあります。%s%sを再開します。", importTypeStr, System.getProperty("line.separator"), importTypeStr);
                MessageDialog messageDialog = new MessageDialog("通知", message);
                messageDialog.show();

                shown = true;
            }
        }
    }

    /**
     * 送信履歴の状態をメンテナンスします。
     * 送信中のものは再送信待ちに変更します。
     *
     * @param summary オーダサマリ
     * @return true=メンテナンスした場合
     */
    private boolean maintenanceSendState(OrderSummary summary) {
        if(summary.getSendState().isSendingState()) {
            try {
                Order order = Order.loadOrder(summary.getSaveDir());
                // The current sending state is kept as the suspended state before it is
                // overwritten with SEND_RETRY_WAIT.
                order.getSendOrderInfo().setSuspendSendState(order.getSendOrderInfo().getSendState());
                order.getSendOrderInfo().setSendState(SendState.SEND_RETRY_WAIT);
                // Persists the change so that the reload in showSendRetryMessageDialog reads the
                // new state.
                order.saveToFile();
                return true;
            } catch (EntityDeserializeException e) {
                throw new NeosRuntimeException("オーダの読み込み処理に失敗しました。", e);
            }
        }
        return false;
    }

    /**
     * フォーカスイベントを処理します。<br>
     *         フォーカス移動時に明示的にテキストフィールドにフォーカスされていない限り、表示領域のコントロールにフォーカス移動しないように機能する。
     *
     *
     */
    private static class FocusEventHandler {

        /**
         * Holds the listener for the current root across screen changes, so the previous one can
         * be removed and listeners do not accumulate on the scene.
         */
        private static ChangeListener<Node> beforeFocusHandleListener;

        private static void handle(Parent root) {

            if(beforeFocusHandleListener != null) {
                stage.getScene().focusOwnerProperty().removeListener(beforeFocusHandleListener);
            }
            // Removal happens at once, but the new listener and the focus request are deferred
            // until the new root has been laid into the scene.
            Platform.runLater(() -> {

                beforeFocusHandleListener = (observable, oldValue, newValue) -> {

                    // Any focus move to a node other than the root or a text input, including a
                    // move to null, sends focus back to the root.
                    if(newValue != root && !(newValue instanceof TextInputControl)) {
                        root.requestFocus();
                    }
                };
                root.requestFocus();
                stage.getScene().focusOwnerProperty().addListener(beforeFocusHandleListener);
            });
        }
    }

    /**
     * メイン処理
     */
    public static void main(String[] args) {

        try {
            // Applies to every thread without its own handler. The error is logged and the user
            // sees a generic error dialog.
            Thread.setDefaultUncaughtExceptionHandler((t,e)->{
            	logger.info("予期せぬエラーが発生しました。", e);
                MessageDialog dialog = new MessageDialog("エラー", "エラーが発生しました。サポートにお問い合わせ下さい。");
                dialog.show();
            });
            // Blocks until the application exits, then returns to main.
            launch();
        }catch (Exception e) {
                Logger logger = LoggerFactory.getLogger(NeosApp.class);
                logger.error(e.getMessage(), e);
        }
    }
}
