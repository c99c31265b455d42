/*
 * Manages the side button column of the syasyoku input screen: guide on/off, zoom in/out and image
 * change. The owning screen registers callbacks through the setters, and each handler first
 * switches which toggle box is visible, then runs the callback if one is set. With no callback
 * registered, the buttons change only their look. The show and hide methods add or remove whole
 * button panes in the side VBox: guide and zoom are inserted at the top, and image change is
 * appended at the bottom.
 */
package jp.norrolor.neosj.controller.parts;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.controller.AbstractController;

/**
 * 写植入力サイドボタンコントローラークラス
 */
public class SyasyokuInputSideButtonsController extends AbstractController {
	
	// サイドボタン
	@FXML private VBox sideButtonsBox;
	@FXML private Pane guidePane;
	@FXML private VBox guideOnBox;
	@FXML private VBox guideOffBox;
	@FXML private Pane zoomPane;
	@FXML private VBox zoomOutBox;
	@FXML private VBox zoomInBox;
	@FXML private Pane imageChangePane;
	/**
	 * Receives true when the guide is turned on and false when it is turned off.
	 */
	private Consumer<Boolean> guideProcess;
	/**
	 * Receives true for zoom in and false for zoom out.
	 */
	private Consumer<Boolean> zoomProcess;
	private Runnable imageChangeProcess;
	private Order order;
	
	public SyasyokuInputSideButtonsController(StepControllerShareDto dto) {
		order = dto.getOrder();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	/**
	 * ガイドOnボタンタップ
	 * @param event
	 */
	@FXML
	private void guideOnButtonOnClicked(MouseEvent event) {
		// ガイドをオンにする
		toggleGuideLines(true);
	}
	
	/**
	 * ガイドOffボタンタップ
	 * @param event
	 */
	@FXML
	private void guideOffButtonOnClicked(MouseEvent event) {
		// ガイドをオフにする
		toggleGuideLines(false);
	}

	/**
	 * 縮小ボタンタップ
	 * @param event
	 */
	@FXML
	private void zoomOutButtonOnClicked(MouseEvent event) {
		// 縮小にモードを変更
		changeZoomType(false);
	}

	/**
	 * 拡大ボタンタップ
	 * @param event
	 */
	@FXML
	private void zoomInButtonOnClicked(MouseEvent event) {
		// 拡大にモードを変更
		changeZoomType(true);
	}
	
	/**
	 * 画像変更ボタンタップ
	 * @param event
	 */
	@FXML
	private void imageChangeButtonOnClicked(MouseEvent event) {
		// Clicking before a process is registered does nothing.
		if (imageChangeProcess != null) imageChangeProcess.run();
	}
	
	/**
	 * ガイドモード変更
	 */
	public void toggleGuideLines(boolean showGuide) {
		// ボタンの見た目の切り替え
		guideOnBox.setVisible(!showGuide);
		guideOffBox.setVisible(showGuide);
		
		// ガイド切り替え処理
		if (guideProcess != null) guideProcess.accept(showGuide);
	}
	
	/**
	 * 拡大モード切替
	 * @param isZoomIn
	 */
	public void changeZoomType(boolean isZoomIn) {
		// ボタンの見た目の切り替え(現在のモードと反対のボタンを出す)
		zoomOutBox.setVisible(isZoomIn);
		zoomInBox.setVisible(!isZoomIn);
		
		// ズーム切り替え処理
		if (zoomProcess != null) zoomProcess.accept(isZoomIn);
	}
	
	/**
	 * ガイドボタンを表示
	 */
	public void showGuideButton() {
		// The contains check stops the same node being added twice, which JavaFX rejects with an
		// IllegalArgumentException for duplicate children.
		if (!sideButtonsBox.getChildren().contains(guidePane)) {
			// Index 0 puts the guide pane on top. If showZoomButton is called afterwards, zoom
			// ends up above guide.
			sideButtonsBox.getChildren().add(0, guidePane); // 先頭にガイドボタン表示
		}
	}
	
	/**
	 * ガイドボタンを非表示
	 */
	public void hideGuideButton() {
		// Removing a pane that is not in the box leaves the list unchanged.
		sideButtonsBox.getChildren().remove(guidePane);
	}
	
	/**
	 * ズームボタンを表示
	 */
	public void showZoomButton() {
		if (!sideButtonsBox.getChildren().contains(zoomPane)) {
			sideButtonsBox.getChildren().add(0, zoomPane); // 先頭にズームボタン表示
		}
	}
	
	/**
	 * ズームボタンを非表示
	 */
	public void hideZoomButton() {
		sideButtonsBox.getChildren().remove(zoomPane);
	}
	
	/**
	 * 画像変更ボタンを表示
	 */
	public void showImageChangeButton() {
		if (!sideButtonsBox.getChildren().contains(imageChangePane)) {
			// Appended at the end, so it sits below the guide and zoom buttons.
			sideButtonsBox.getChildren().add(imageChangePane);
		}
	}
	
	/**
	 * 画像変更ボタンを非表示
	 */
	public void hideImageChangeButton() {
		sideButtonsBox.getChildren().remove(imageChangePane);
	}
	
	/**
	 * ガイド表示操作時の処理をセット
	 * @param guideProcess
	 */
	public void setGuideProcess(Consumer<Boolean> guideProcess) {
		this.guideProcess = guideProcess;
	}
	
	/**
	 * ズーム操作時の処理をセット
	 */
	public void setZoomProcess(Consumer<Boolean> zoomProcess) {
		this.zoomProcess = zoomProcess;
	}
	
	/**
	 * 画像変更操作時の処理をセット
	 */
	public void setImageChangeProcess(Runnable imageChangeProcess) {
		this.imageChangeProcess = imageChangeProcess;
	}

}
