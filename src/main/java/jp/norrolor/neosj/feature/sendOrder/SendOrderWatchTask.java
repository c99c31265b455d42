/*
 * Runs as a single shared JavaFX Task that polls saved orders every 10 seconds and sends them one
 * at a time. Each cycle first joins the previous SendOrderThread, then picks the first summary
 * waiting or retry-waiting. It loads that order on the application thread and starts a new
 * SendOrderThread with the current listener. runningThread and runningThreadsOrderSummary describe
 * the order in flight, and other methods read them to cancel or query it. cancel stops the running
 * thread and saves its order back into a retry-waiting state.
 */
package jp.norrolor.neosj.feature.sendOrder;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Task;

import jp.norrolor.neosj.common.entity.EntityDeserializeException;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderSummary;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * 未送信の注文ディレクトリを監視し、注文送信を稼働させるためのタスク
 */
public class SendOrderWatchTask extends Task<Void> {

  /** タスクはアプリ内で1つしかない */
  private static final SendOrderWatchTask INSTANCE = new SendOrderWatchTask();

  /**
   * コンストラクタ
   */
  private SendOrderWatchTask() {
  }

  /**
   * 唯一のインスタンスを返す
   *
   * @return 唯一のインスタンス
   */
  public static SendOrderWatchTask getInstance() {
    return INSTANCE;
  }

  /** デフォルトのイベントリスナ */
  private static final SendOrderEventListener DEFAULT_EVENT_LISTENER = new DefaultSendOrderEventListener();

  /** 現在のイベントリスナ */
  private SendOrderEventListener eventListener = DEFAULT_EVENT_LISTENER;

  /** スレッド */
  private SendOrderThread runningThread;

  /** 送信中の注文 */
  private OrderSummary runningThreadsOrderSummary;

  /** order */
  private Order order;

  /**
   * タスクによる処理内容が定義されます
   */
  @Override
  protected Void call() throws Exception {
    while (!isCancelled()) {

      // 10秒待つ
      try {
        // An interrupt without cancellation falls through and runs the cycle early instead of
        // waiting the full 10 seconds.
        Thread.sleep(10000L);
      } catch (InterruptedException interrupted) {
        if (isCancelled()) {
          break;
        }
      }

      // 投稿スレッドの完了を待って参照をクリアする
      if (this.runningThread != null) {
        // join blocks this task until the current send finishes, which keeps at most one order
        // sending at a time.
        this.runningThread.join();
        this.runningThread = null;
        this.runningThreadsOrderSummary = null;
      }

      // 送信待ちの注文があれば送信を開始させる
      List<OrderSummary> targetList = Order.loadSummaries().stream()
          .filter(s -> isProcessTarget(s.getSendState())).collect(Collectors.toList());

      // When nothing is waiting, the loop goes back to sleep for another 10 seconds.
      if (targetList.isEmpty()) {
        continue;
      }

      // 先頭の注文を処理する
      OrderSummary targetSummary = targetList.get(0);

      // orderをロードする
      this.order = null;
      loadOrderInApplicationThread(targetSummary.getSaveDir());
      // Order stays null when loading failed or took longer than 3 seconds, and the order is then
      // retried in a later cycle.
      if (order == null) {
        continue;
      }

      runningThread = new SendOrderThread(order, eventListener);
      runningThreadsOrderSummary = targetSummary;

      runningThread.start();
    }
    return null;
  }

  /**
   * 該当の状態が送信処理対象とするか否かを返す
   *
   * @param state 送信状態
   * @return 送信処理対象とする場合はtrue
   */
  private boolean isProcessTarget(SendState state) {
    // Only SEND_WAIT and SEND_RETRY_WAIT are picked up; every other state, including sending and
    // stopped states, is skipped.
    if (state.equals(SendState.SEND_WAIT) || state.equals(SendState.SEND_RETRY_WAIT)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 引数のイベントリスナをセットする
   *
   * @param eventListener 適用するイベントリスナ
   */
  public void setEventListener(SendOrderEventListener eventListener) {
    this.eventListener = eventListener;
    if (this.runningThread != null) {
      // A running thread is switched as well, so a screen change also redirects events from an
      // order already in flight.
      this.runningThread.setEventListener(eventListener);
    }
  }

  /**
   * デフォルトのイベントリスナを適用する
   */
  public void removeEventListener() {
    setEventListener(DEFAULT_EVENT_LISTENER);
  }

  /**
   * 選択注文がアップロード中の場合、アップロード処理を停止する
   *
   * @param targetSummary 選択注文サマリ
   * @return アップロード処理の停止に成功した場合true
   */
  public boolean uploadCancel(OrderSummary targetSummary) {
    if (this.isThreadRunning()
        && this.runningThreadsOrderSummary.getSaveDir().equals(targetSummary.getSaveDir())) {
      // Dropping the reference means the next cycle of call does not join this thread and can
      // start another order.
      this.runningThread.interrupt();
      this.runningThread = null;
      return true;
    }
    return false;
  }

  /**
   * スレッドが実行中か否かを取得する
   *
   * @return スレッドが実行中の場合はtrue
   */
  public boolean isThreadRunning() {
    // This is false both when no thread was started and when the last thread has already finished
    // but call has not yet cleared it.
    return this.runningThread != null && this.runningThread.isAlive();
  }

  /**
   * スレッドが実行中であれば、実行対象と引数の注文が異なるか否かを返す
   *
   * @param saveDir 注文ディレクトリ
   * @return 引数の注文とスレッドが実行中の注文が異なる場合はtrue
   */
  public boolean isOtherOrderRunning(File saveDir) {
    // This returns false when nothing is running, even if saveDir is unrelated.
    return isThreadRunning() && !runningThreadsOrderSummary.getSaveDir().equals(saveDir);
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    super.cancel(mayInterruptIfRunning);

    // 注文データを送信中からもとの状態に戻す
    if (this.isThreadRunning()) {
      try {

        // The shutdown flag is set before the interrupt and join, so the sending thread can tell a
        // task shutdown from a user stop.
        runningThread.setShutdown(true);
        runningThread.interrupt();
        runningThread.join();

        // 注文を読み込み直す
        loadOrderInApplicationThread(runningThreadsOrderSummary.getSaveDir());
        if (this.order == null) {
          throw new NeosRuntimeException("キャンセル処理が失敗しました。");
        }
        // The order is reloaded after join so that the state written by the stopped thread is the
        // one being changed. A sending state is kept as the suspend state and replaced by
        // SEND_RETRY_WAIT, so the next run of the watcher picks the order up again.
        if (this.order.getSendOrderInfo().getSendState().isSendingState()) {
          // 送信中ならば保留に切替
          this.order.getSendOrderInfo().setSuspendSendState(
              this.order.getSendOrderInfo().getSendState());
          this.order.getSendOrderInfo().setSendState(SendState.SEND_RETRY_WAIT);
        } else if (this.order.getSendOrderInfo().getSendState().isUserSendStop()) {
          this.order.getSendOrderInfo().setSendState(SendState.SEND_RETRY_WAIT);
        }

        // Saved to disk because the next cycle selects orders from the summaries loaded from their
        // save directories.
        this.order.saveToFile();

      } catch (InterruptedException e) {
        throw new NeosRuntimeException("キャンセル処理が失敗しました。", e);
      }
    }

    // super.cancel is called a second time and its result is returned.
    return super.cancel(mayInterruptIfRunning);
  }

  /**
   * 注文データをアプリケーションスレッドで読み込む
   *
   * @param saveDir ロード対象の注文のパス
   */
  private synchronized void loadOrderInApplicationThread(File saveDir) {
    // Order.loadOrder runs on the JavaFX application thread, and its result reaches this thread
    // only through the order field.
    Platform.runLater(() -> {
      try {
        this.order = Order.loadOrder(saveDir);
      } catch (EntityDeserializeException e) {
        throw new NeosRuntimeException("注文データのロードに失敗しました", e);
      }
    });

    // ロードが終わるまで最大3秒待つ
    long start = System.currentTimeMillis();
    // The loop spins until order is set or more than 3000 ms have passed. A load error is thrown
    // on the application thread and leaves order null.
    while (this.order == null && 3000L >= System.currentTimeMillis() - start) {
    }
  }
}
