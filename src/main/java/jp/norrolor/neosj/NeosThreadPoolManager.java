/*
 * Eager singleton that holds the executors used across the application: one thread for send
 * watching, four for file intake, two for thumbnails and a single-thread executor for adding table
 * rows. Only the table-row executor can be stopped on its own; the next get then replaces it, so
 * that field is not final and its accessors are synchronized. shutdownAllThread stops everything
 * at application exit.
 */
package jp.norrolor.neosj;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * スレッドプールの生成、管理を行う
 */
public class NeosThreadPoolManager {

	/** インスタンス */
	private static final NeosThreadPoolManager INSTANCE = new NeosThreadPoolManager();

	/** 送信オーダ監視 */
	private final ExecutorService sendOrderWatchThreadPool = Executors.newFixedThreadPool(1);

	/** ファイル受入れ用スレッド */
	private final ExecutorService fileAcceptThreadPool = Executors.newFixedThreadPool(4);

	/** サムネイル作成用スレッド */
	private final ExecutorService createThumbnailThreadPool = Executors.newFixedThreadPool(2);

	/** テーブルへの行追加用スレッドプール */
	private ExecutorService addTableThreadPool = Executors.newSingleThreadExecutor();

	/**
	 * プライベートコンストラクタ
	 */
	private NeosThreadPoolManager() {}

	/**
	 * インスタンス取得
	 *
	 * @return インスタンス
	 */
	public static NeosThreadPoolManager getInstance() {

		return INSTANCE;
	}

	/**
	 * 送信オーダ監視スレッドプールを取得します。
	 *
	 * @return スレッドプール
	 */
	public ExecutorService getSendOrderWatchThreadPool() {
		return this.sendOrderWatchThreadPool;
	}

	/**
	 * テーブルへの行追加用スレッドプールの稼働を停止します。
	 */
	public synchronized void stopAddTableThreadPool() {
		// shutdownNow interrupts the running task and drops queued ones. A later
		// getAddTableThreadPool call returns a fresh executor.
		this.addTableThreadPool.shutdownNow();
	}

	/**
	 * テーブルへの行追加用スレッドプールを取得します。
	 *
	 * @return スレッドプール
	 */
	public synchronized ExecutorService getAddTableThreadPool() {
		// isShutdown is true after either shutdown call, so a stopped executor is never handed
		// out.
		if(this.addTableThreadPool.isShutdown()) {
			this.addTableThreadPool = Executors.newSingleThreadExecutor();
		}
		return this.addTableThreadPool;
	}

	/**
	 * ファイル受入れ用スレッドプールを取得します。
	 *
	 * @return スレッドプール
	 */
	public ExecutorService getFileAcceptThreadPool() {
		return this.fileAcceptThreadPool;
	}

	/**
	 * サムネイル作成用スレッドプールを取得します。
	 *
	 * @return スレッドプール
	 */
	public ExecutorService getCreateThumbnailThreadPool() {
		return this.createThumbnailThreadPool;
	}

	/**
	 * 初期化された全スレッドを停止します。
	 */
	public synchronized void shutdownAllThread() {

		if(this.sendOrderWatchThreadPool != null) {
			// A plain shutdown lets the running watch task end by itself; stopProcess cancels that
			// task just before calling this method.
			this.sendOrderWatchThreadPool.shutdown();
		}
		if(this.fileAcceptThreadPool != null) {
			// The remaining pools use shutdownNow, which interrupts running work and discards
			// queued tasks.
			this.fileAcceptThreadPool.shutdownNow();
		}
		if(this.createThumbnailThreadPool != null) {
			this.createThumbnailThreadPool.shutdownNow();
		}
		if(this.addTableThreadPool != null) {
			this.addTableThreadPool.shutdownNow();
		}
	}
}
