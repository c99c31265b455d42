/*
 * Drives the header of a step screen: the title and note labels, the event-name area, and the
 * help, top and settings buttons. initialize uses the order's step, and whether the order has an
 * event, to decide which of the event-name pane, event-type label and name-change button are
 * shown. The top and settings buttons go through transitionTo, which on ordinary step screens
 * first asks in a modal dialog whether to save. It writes the order to a file on OK and stays on
 * the screen on cancel. The name-change button opens a modal dialog and puts the name it returns
 * back into the label.
 */
package jp.norrolor.neosj.controller.parts;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.controller.AbstractController;
import jp.norrolor.neosj.controller.ConfigMenuController;
import jp.norrolor.neosj.controller.TopController;
import jp.norrolor.neosj.controller.dialog.ExitStepConfirmDialogController;
import jp.norrolor.neosj.controller.dialog.NameChangeDialogController;
import jp.norrolor.neosj.feature.event.EventService;

/**
 * ステップヘッダーコントローラークラス
 */
public class StepHeaderController extends AbstractController {

	@FXML private Label screenTitleLabel;
	@FXML private Label screenNoteLabel;
	@FXML private AnchorPane eventNamePane;
	@FXML private Label eventNameLabel;
	@FXML private Label eventTypeLabel;
	@FXML private Button eventNameChangeButton;
	@FXML private Button returnToTopButton;
	@FXML private Button configureButton;
	private Order order;
	/**
	 * Used only to style the event-type label when the order has an event.
	 */
	private EventService eventService = new EventService();
	
	public StepHeaderController(StepControllerShareDto dto) {
		order = dto.getOrder();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Hidden and unmanaged, so it takes no layout space until showNameChangeButton runs; only
		// the no-event branch below can show it.
		eventNameChangeButton.setVisible(false);
		eventNameChangeButton.setManaged(false);
		
		// Steps reached from the TOP screen have no event name, so the whole pane is hidden.
		if (order.getInputStep().isOrderTop()) {
			// TOP画面からのステップではイベント名はなし
			hideEventNamePane();
		} else {
			eventNameLabel.setText(order.getName());
			if (order.hasEvent()) {
				// With an event, the type label is styled by EventService and the name-change
				// button stays hidden.
				eventService.setEventTypeLabelProperties(order.getEvent(), eventTypeLabel);
			} else {
				// イベント種別ラベルの非表示
				eventTypeLabel.setVisible(false);
				eventTypeLabel.setManaged(false);
				
				// On the SEND_DATA screen the name is shown but cannot be edited.
				if (!InputStep.SEND_DATA.equals(order.getInputStep())) {
					// データ送信画面以外ではイベント名編集可
					showNameChangeButton();
				}
			}
		}
	}
	
	/**
	 * 画面タイトルをセット
	 * @param screenTitle
	 */
	public void setScreenTitle(String screenTitle) {
		screenTitleLabel.setText(screenTitle);
	}
	
	/**
	 * 画面注釈をセット
	 * @param screenNote
	 */
	public void setScreenNote(String screenNote) {
		screenNoteLabel.setText(screenNote);
	}

	/**
	 * イベント名ペイン非表示
	 */
	public void hideEventNamePane() {
		eventNamePane.setVisible(false);
		// The pane stays managed here, so it is made invisible and pinned to the top edge of its
		// AnchorPane parent.
		AnchorPane.setTopAnchor(eventNamePane, 0.0);
	}
	
	/**
	 * イベント名変更ボタン表示
	 */
	public void showNameChangeButton() {
		eventNameChangeButton.setVisible(true);
		eventNameChangeButton.setManaged(true);
	}

	/**
	 * ヘルプボタンクリック
	 * @param event
	 */
	@FXML
	private void helpButtonOnAction(ActionEvent event) {
		// Opens the help page through the inherited openBrowserBy.
		openBrowserBy("https://support.example/neos/");
	}
	
	/**
	 * TOPへ戻るボタンタップ
	 * @param event
	 */
	@FXML
	private void returnToTopButtonOnAction(ActionEvent event) {
		transitionTo(new TopController(), "作業を中断してTOP画面に戻ります。\n"
					+ "ここまでの作業を保存しておきますか？");
	}
	
	/**
	 * 設定ボタンタップ
	 * @param event
	 */
	@FXML
	private void configureButtonOnAction(ActionEvent event) {
		transitionTo(new ConfigMenuController(), "作業を中断して設定画面に進みます。\n"
				+ "ここまでの作業を保存しておきますか？");
	}
	
	/**
	 * 終了確認ダイアログで保存したあとに該当画面に遷移
	 * @param controller
	 * @param message
	 */
	private void transitionTo(AbstractController controller, String message) {
		// The save prompt appears only on steps that are neither order-top steps nor SEND_DATA; on
		// those two, the transition happens at once without saving.
		if (!order.getInputStep().isOrderTop() && !InputStep.SEND_DATA.equals(order.getInputStep())) {
			ExitStepConfirmDialogController exitStepConfirmDialogController = new ExitStepConfirmDialogController(message);
			ModalDialog<ExitStepConfirmDialogController> dialog = new ModalDialog<ExitStepConfirmDialogController>(exitStepConfirmDialogController);
			dialog.show();
			// The result is read right after show returns. OK saves and moves on, cancel stays on
			// this screen, and any other result moves on without saving.
			if (exitStepConfirmDialogController.isOk()) {
				order.saveToFile();
			} else if (exitStepConfirmDialogController.isCancel()) {
				return;
			}
		}
		
		// Calls the inherited single-argument transitionTo overload to switch screens.
		transitionTo(controller);
	}
	
	/**
	 * イベント名変更ボタンタップ
	 * @param event
	 */
	@FXML
	private void eventNameChangeButtonOnAction(ActionEvent event) {
		// The current label text is given to the dialog as the starting name.
		NameChangeDialogController controller = new NameChangeDialogController(order, eventNameLabel.getText());
		ModalDialog<NameChangeDialogController> dialog = new ModalDialog<NameChangeDialogController>(controller);
		dialog.show();
		eventNameLabel.setText(controller.getAfterName());
	}
	
	/**
	 * イベント名ラベルを取得
	 * @return
	 */
	public Label getEventNameLabel() {
		return eventNameLabel;
	}
	
	/**
	 * TOPへ戻るボタンを取得
	 * @return
	 */
	public Button getReturnToTopButton() {
		return returnToTopButton;
	}
	
	/**
	 * 設定ボタンを取得
	 * @return
	 */
	public Button getConfigureButton() {
		return configureButton;
	}
	
}
