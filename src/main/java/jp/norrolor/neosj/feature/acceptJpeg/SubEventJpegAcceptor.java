/*
 * Imports JPEG files into one sub-event, mapping each file to its OrderPhotoInfo there. Before the
 * per-file loop, preProcess registers every file's record with the controller in parallel on a
 * shared thread pool, waits for all of them and then signals completion. Per-file results, error
 * messages, the progress label and the end of the import reach the controller through
 * Platform.runLater.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import com.drew.metadata.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Platform;

import jp.norrolor.neosj.NeosThreadPoolManager;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.controller.SubEventController;

public class SubEventJpegAcceptor extends AbstractJpegAcceptor{
	
	private final SubEventController controller;
	private final SubEvent targetSubEvent;
	
	public SubEventJpegAcceptor(
			AcceptProgress progress,
			List<File> targetFileList,
			SubEventController subEventController,
			SubEvent targetSubEvent){
		super(progress, targetFileList);
		this.controller = subEventController;
		this.targetSubEvent = targetSubEvent;
	}

	@Override
	public void preProcess() {
		// 進捗ラベルの表示を更新する
		Platform.runLater(() -> controller.refreshProgressRateLabel());
		
		// 並列処理用の処理
		final ExecutorService executor = NeosThreadPoolManager.getInstance().getAddTableThreadPool();
		List<CompletableFuture<Void>> futureList = new ArrayList<>();
		// Each file gets a two-stage future on the same executor, which first looks up the record
		// and then notifies the controller; submission stops once the pool is shut down.
		for(File file: targetFileList) {
			if(executor.isShutdown()) {
				break;
			}
			futureList.add(
				CompletableFuture
					.supplyAsync(() -> getPhotoInfo(file), executor)
					.thenAcceptAsync(v -> controller.noticeAddOrderPhotoInfo(v), executor)
			);
		}
		// Waits on the futures in list order, polling each one in 10 ms steps. A shut-down pool
		// ends the wait at once, and the completion notice is still queued afterwards.
		for(Future<?> future: futureList) {
			if(executor.isShutdown()) {
				break;
			}
			while(!isFutureDone(future, executor)) {
				if(executor.isShutdown()) {
					break;
				}
			}
		}
		// OrderPhotoInfoの追加完了を通知する
		Platform.runLater(() -> controller.noticeCompleteAddOrderPhotoInfo());
	}
	
	/**
	 * Returns true when the future finished normally. A timeout returns false so the caller polls
	 * again, and any other failure, such as an exception thrown in either stage, calls shutdownNow
	 * on the pool, which stops both loops in preProcess.
	 */
	private boolean isFutureDone(Future<?> future, ExecutorService executor){
		try {
			future.get(10, TimeUnit.MILLISECONDS);
			return true;
		}catch(TimeoutException te) {
			return false;
		}catch(Exception e) {
			executor.shutdownNow();
			return false;
		}
	}
	
	@Override
	protected OrderPhotoInfo getPhotoInfo(File file) {
		return targetSubEvent.getOrderPhotoInfo(file);
	}
	
	@Override
	protected void acceptValidFile(File file, Metadata meta) {
		super.acceptValidFile(file, meta);
		Platform.runLater(() -> controller.noticeAcceptValidFile(targetSubEvent, file));
	}
	
	@Override
	public void rejectInvalidFile(File file, String errorType, Throwable exception) {
		super.rejectInvalidFile(file, errorType, exception);
		// The message is built before queuing, so the lambda carries only the finished string.
		String message = getErrorMessage(file, errorType);
		Platform.runLater(() -> controller.noticeRejectInvalidFile(targetSubEvent, file, message));
	}

	@Override
	protected void postAccept(File file) {
		Platform.runLater(() -> controller.refreshProgressRateLabel());
	}
	
	@Override
	public void end() {
		super.end();
		Platform.runLater(() -> controller.endAcceptJpeg());
	}
}
