/*
 * Shows the progress of sending, or outputting, an order. The constructor moves a BEFORE_SENT
 * order to SEND_WAIT and saves it, and picks the verb "送信" or "出力" from the import mode.
 * initialize registers a listener on the SendOrderWatchTask singleton, draws the labels once, and
 * fills the sub-event list; selecting a sub-event fills the photo-name list. refreshLabels is
 * public so progress updates can redraw the three labels. Every screen change goes through the
 * overridden transitionTo, which removes the listener first.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;

import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.util.DataSizeUtils;
import jp.norrolor.neosj.feature.sendOrder.SendOrderEventListenerForUploadScene;
import jp.norrolor.neosj.feature.sendOrder.SendOrderWatchTask;

public class UploadController extends StepController
{
	@FXML
	private Button returnToTopButton;

	@FXML
	private Button configureButton;

	@FXML
	private Button sendOrderAtBackgroundButton;

	@FXML
	private ProgressBar sendProgressBar;

	@FXML
	private Label sendProgressLabel;

	@FXML
	private Label sizeProgressLabel;

	@FXML
	private Label timeProgressLabel;

	@FXML
	private Label sendingEventLabel;

	@FXML
	private ListView<String> subEventListView;

	@FXML
	private ListView<String> photoNameListView;


	/**
	 * Maps each sub-event name to its photo names. It is filled in initialize and read by the
	 * selection listener.
	 */
	private Map<String, List<String>> subEventPhotoMap;

	/** 表示用 送信方法(送信か出力) */
	private String sendMethodText;


	public UploadController(Order order)
	{
		super(order);

		// BEFORE_SENT 状態の場合は SEND_WAIT 状態に変更
		if (SendState.BEFORE_SENT.equals(order.getSendOrderInfo().getSendState()))
		{
			order.getSendOrderInfo().setSendState(SendState.SEND_WAIT);
			// The new state is saved to file right away, so the waiting state is also persisted.
			order.saveToFile();
		}

		// 送信方法 = 送信 または 出力
		this.sendMethodText = ImportMode.IMPORT_MODE_NET.equals(order.getSendOrderInfo().getImportMode()) ? "送信" : "出力";

	}


	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		super.initialize(location, resources);

		// リスナー設定
		SendOrderWatchTask.getInstance().setEventListener(new SendOrderEventListenerForUploadScene(this));

		// 進捗バー
		sendProgressBar.setProgress(0);

		// 各進捗ラベル
		refreshLabels(order.getSendOrderInfo());

		// 送信中のイベント名ラベル
		sendingEventLabel.setText("送信中のイベント：" + order.getName());

		// サブイベントリスト, 写真名リスト表示
		this.subEventPhotoMap = order.getSubEventPhotoNameMap();

		// Sub-events are listed in the map's key iteration order.
		subEventListView.getItems().addAll(new ArrayList<>(subEventPhotoMap.keySet()));

		// 選択サブイベントを(自動)変更すると関連付けた写真名リストを上書きする
		subEventListView.getSelectionModel().selectedItemProperty().addListener((ob, o, n) -> {
			// Each selection replaces the photo list rather than appending to it.
			photoNameListView.getItems().clear();
			photoNameListView.getItems().addAll(subEventPhotoMap.get(n));
			// 先頭を表示
			photoNameListView.scrollTo(0);
		});

		sendOrderAtBackgroundButton.setText(String.format("バックグラウンドで%s", sendMethodText));

	}


	@Override
	protected String getScreenTitle()
	{
		// Uses the same import-mode test as sendMethodText, but with "アップロード" as the word for
		// network mode.
		String text = ImportMode.IMPORT_MODE_NET.equals(order.getSendOrderInfo().getImportMode())
				?
				"アップロード"
				: "出力";

		return String.format("%sしています" , text);
	}


	/**
	 * This may receive info for any order. Updates are ignored unless the save directory matches
	 * the order shown on this screen.
	 */
	public void refreshLabels(SendOrderInfo sendOrderInfo)
	{
		// 表示中のオーダと異なるオーダの送信情報の場合は何もしない
		if (!order.getSaveDir().equals(sendOrderInfo.getSaveDir()))
		{
			return;
		}

		SendState sendState = sendOrderInfo.getSendState();
		long targetFileSize = sendOrderInfo.getSendTargetFilesSize();
		long sentFileSize = sendOrderInfo.getSentFilesSize();
		long sendingTime = sendOrderInfo.getSendingTime();

		// All three labels are computed from the same snapshot of size, sent size and elapsed
		// time.
		setSendProgressLabel(sendState, targetFileSize, sentFileSize);
		setSizeProgressLabel(targetFileSize, sentFileSize);
		setTimeProgressLabel(targetFileSize, sentFileSize, sendingTime);
	}


	/**
	 * 送信進捗ラベルをセット.
	 *
	 * @param sendState
	 * @param targetSize
	 * @param sentSize
	 */
	private void setSendProgressLabel(SendState sendState, long targetSize, long sentSize)
	{
		String labelString = "";

		// 送信状態に応じたラベル文字列を設定
		if (sendState.isSendWaitState())
		{
			// While waiting, the message says whether another order is being processed first.
			if (SendOrderWatchTask.getInstance().isOtherOrderRunning(order.getSaveDir()))
			{
				labelString = String.format(
						"%s待機中です。\n他に送信/出力中のオーダがある為、順次処理されます。",sendMethodText);
			}
			else
			{
				labelString = String.format("%s待機中です。",sendMethodText);
			}
		}
		else if (SendState.CREATING_STRING_IMAGES.equals(sendState))
		{
			labelString = String.format("%s準備中…" , sendMethodText);
		}
		else if (SendState.CALCULATING_PHOTO_FILES_SIZE.equals(sendState))
		{
			labelString = String.format("%s準備中…" , sendMethodText);
		}
		else if (SendState.USER_SEND_STOP.equals(sendState))
		{
			labelString = String.format("ユーザ操作により、%sを中断しました。" , sendMethodText);
		}
		else if (SendState.ERROR_SEND_STOP.equals(sendState))
		{
			labelString = String.format("エラーが発生したため、%sを中断しました。" , sendMethodText);
		}
		else if (SendState.COMPLETE.equals(sendState))
		{
			labelString = String.format("%s完了しました。",sendMethodText);
			// On completion the bar is forced to full and the button is relabelled. Its handler
			// still goes to the top screen, as before.
			sendProgressBar.setProgress(1.0);
			sendOrderAtBackgroundButton.setText("TOPに戻る");
		}
		else
		{
			// A zero target avoids division by zero, shows 0%, and leaves the bar unchanged.
			if (targetSize == 0) { labelString = "0%"; }
			else
			{
				double rate = (double) sentSize / targetSize;
				// For example, 1 of 3 sent gives rate 0.333 and shows 33%, while 2 of 3 gives
				// 66.67 and shows 67%.
				long percentage = Math.round(rate * 100); // 0.5 以上なら繰り上がる
				labelString = percentage + "%";
				sendProgressBar.setProgress(rate);
			}
		}

		sendProgressLabel.setText(labelString);
	}


	/**
	 * 容量送信ラベルのセット.
	 *
	 * @param targetSize 送信予定サイズ
	 * @param sentSize   送信済みサイズ
	 */
	private void setSizeProgressLabel(long targetSize, long sentSize)
	{
		// Sizes are formatted with a base of 1000 for the metric prefixes.
		String targetSizeStr = DataSizeUtils.getSizeWithMetricPrefixStr(targetSize, 1000.0);
		String sentSizeStr = DataSizeUtils.getSizeWithMetricPrefixStr(sentSize, 1000.0);

		sizeProgressLabel.setText(String.format("%s / %s", sentSizeStr, targetSizeStr));
	}


	/**
	 * 残り時間ラベルセット.
	 *
	 * @param targetSize  送信予定サイズ
	 * @param sentSize    送信済みサイズ
	 * @param sendingTime 送信にかかった時間 (ミリ秒)
	 */
	private void setTimeProgressLabel(long targetSize, long sentSize, long sendingTime)
	{
		// (0除算回避)
		if (sendingTime == 0)
		{
			// With no elapsed time there is no rate, so the label is blanked.
			timeProgressLabel.setText("");
			return;
		}

		// bps算出, bps ToPrettyString
		long bps = (sentSize / sendingTime) * 1000;

		// (0除算回避)
		if (bps == 0)
		{
			// The rate is size per millisecond, integer-divided, then scaled to per second. For
			// example, 2,500,000 sent in 1,000 ms gives 2500 × 1000 = 2,500,000. Less than one
			// unit per millisecond truncates to 0 and blanks the label.
			timeProgressLabel.setText("");
			return;
		}

		String bpsString = DataSizeUtils.getSizeWithMetricPrefixStr(bps);

		// 残り時間算出
		long restSec = (targetSize - sentSize) / bps;
		// For example, 7,500,000 remaining at 2,500,000 per second is 3 s; restMin is 0, so "3秒"
		// is shown. 150 s is truncated to "2分".
		long restMin = restSec / 60;
		String restString = restMin + "分";

		if (restMin == 0) { restString = restSec + "秒"; }

		// セット
		timeProgressLabel.setText(String.format("%sps : 残り%s", bpsString, restString));
	}


	@FXML
	private void returnToTopButtonOnClicked(ActionEvent event)
	{
		// Both navigation handlers go through the overridden transitionTo, so the listener is
		// always removed first.
		transitionTo(new TopController());
	}


	@FXML
	private void configureButtonOnClicked(ActionEvent event)
	{
	}


	@FXML
	private void sendOrderAtBackgroundButtonOnClicked(ActionEvent event)
	{
		transitionTo(new TopController());
	}


	@Override
	protected void transitionTo(AbstractController controller)
	{
		// 送信リスナーを削除
		SendOrderWatchTask.getInstance().removeEventListener();

		// The listener is removed before leaving, so later send events no longer update this
		// screen's labels.
		super.transitionTo(controller);
	}

}
