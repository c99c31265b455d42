/*
 * Test helpers that start the JavaFX toolkit once per JVM, run code on the FX thread and block for
 * its result, and drive screens by looking up nodes in the current root stage's scene. Helpers
 * that touch nodes return Void so they can be passed to fx as Callables, e.g.
 * fx(FxTestSupport::next). NeosApp.stage is the shared state: rootStage or showStage must set it
 * before root, next or drop can find anything. dialog is meant to be called from the test thread
 * itself; it polls for a newly opened window instead of waiting on the action.
 */
package jp.norrolor.neosj;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.node.FileDropPane;

/**
 * JavaFX を使うテストの共通処理: ツールキットの起動、FX スレッドでの実行、画面の操作。
 */
public final class FxTestSupport {

    private FxTestSupport() {
    }

    /** テスト環境を用意して JavaFX を起動する(起動済みならそのまま) */
    public static void startFx() {
        // TestEnv.init comes first because it redirects the home and working folders, which must
        // happen before any app class reads them.
        TestEnv.init();
        try {
            // Platform.startup throws IllegalStateException on a second call in the same JVM, so a
            // later test class simply reuses the running toolkit.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // 起動済み
        }
        // ダイアログだけが開いて閉じても JavaFX を終わらせない(同じ JVM の後のテストのため)
        Platform.setImplicitExit(false);
    }

    /** JavaFX スレッドで実行して結果を待つ */
    public static <T> T fx(Callable<T> task) throws Exception {
        return fx(task, 30);
    }

    public static <T> T fx(Callable<T> task, long timeoutSeconds) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        // The task is queued rather than run here; calling fx from the FX thread itself would
        // block that thread in get until the timeout, since the queued task could not start.
        Platform.runLater(future);
        // A TimeoutException surfaces after the timeout, and an exception thrown by the task comes
        // back wrapped in ExecutionException.
        return future.get(timeoutSeconds, TimeUnit.SECONDS);
    }

    /** 画面遷移先となるルートステージ(なければ作る、表示はしない)。FX スレッドで呼ぶ */
    public static Void rootStage() {
        if (NeosApp.stage == null) {
            NeosApp.stage = new Stage();
        }
        if (NeosApp.stage.getScene() == null) {
            NeosApp.stage.setScene(new Scene(new Pane(), 1200, 800));
        }
        return null;
    }

    /** 新しいルートステージを作って表示する。FX スレッドで呼ぶ */
    public static Void showStage() {
        NeosApp.stage = new Stage();
        NeosApp.stage.setScene(new Scene(new Pane(), 1200, 800));
        NeosApp.stage.show();
        return null;
    }

    /** 今の画面のルート。スキン(ScrollPane の中身など)ができてから探せるよう CSS を当てておく。FX スレッドで呼ぶ */
    public static Node root() {
        Node root = NeosApp.stage.getScene().getRoot();
        root.applyCss();
        return root;
    }

    /** 「次へ」を押す。FX スレッドで呼ぶ */
    public static Void next() {
        ((Button) root().lookup("#nextButton")).fire();
        return null;
    }

    /** 画面で最初のドロップ領域にファイルを落とす(OS からのドロップと同じ中身の Dragboard)。FX スレッドで呼ぶ */
    public static Void drop(List<File> files) {
        // Only the first node with the file-drop-pane style class is used; if the screen has none,
        // next() throws NoSuchElementException.
        FileDropPane pane = (FileDropPane) root().lookupAll(".file-drop-pane").iterator().next();
        try {
            // The Dragboard is built through the toolkit's internal classes found by reflection,
            // since Dragboard offers no public way to create one.
            Object toolkit = Class.forName("com.sun.javafx.tk.Toolkit").getMethod("getToolkit").invoke(null);
            Object clipboard = toolkit.getClass().getMethod("createLocalClipboard").invoke(toolkit);
            Dragboard board = (Dragboard) Class.forName("com.sun.javafx.scene.input.DragboardHelper")
                    .getMethod("createDragboard", Class.forName("com.sun.javafx.tk.TKClipboard")).invoke(null, clipboard);
            ClipboardContent content = new ClipboardContent();
            content.putFiles(files);
            board.setContent(content);
            // The event goes straight to the pane with a null gesture source, as for a drag from
            // outside the application, and COPY as the transfer mode.
            pane.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, board, 1, 1, 1, 1, TransferMode.COPY, null, pane, null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** 取り込みが済んだ(大きさが読めた)写真の数 */
    public static long imported(Order order) {
        // Width stays 0 until the photo's size has been read, so for example 3 dropped files of
        // which 2 have been read gives 2.
        return order.getAllSubEvent().flatMap(SubEvent::getAllPhotoInfoStream).filter(p -> 0 < p.getWidth()).count();
    }

    /** 操作で開いたダイアログの文言を読み、指定のボタンを押す。テストのスレッドで呼ぶ */
    public static String dialog(Runnable action, String button) throws Exception {
        // The windows open before the action are remembered so that only a window that appears
        // afterwards counts as the dialog.
        List<Window> before = fx(() -> List.copyOf(Window.getWindows()));
        Platform.runLater(action);
        // Polls every 100 ms for up to 100 rounds, about 10 seconds, before failing.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            String text = fx(() -> Window.getWindows().stream().filter(w -> !before.contains(w) && w.isShowing()).findFirst()
                    .map(w -> {
                        StringBuilder texts = new StringBuilder();
                        w.getScene().getRoot().lookupAll("*").forEach(n -> {
                            // Buttons are Labeled too, so the returned text also contains the
                            // button captions.
                            if (n instanceof Labeled l && l.getText() != null) texts.append(l.getText()).append('\n');
                            // The matching button is fired through runLater so it runs after this
                            // lookup pass, not while the window's nodes are still being read.
                            if (n instanceof Button b && button.equals(b.getText())) Platform.runLater(b::fire);
                        });
                        return texts.toString();
                    }).orElse(null));
            if (text != null) {
                return text;
            }
        }
        // fail is generic and never returns normally, which lets it stand as the method's return
        // value.
        return fail("ダイアログが開かない");
    }
}
