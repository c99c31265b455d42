/*
 * Holds the back, cancel and commit buttons of the syasyoku input screen. The owning screen turns
 * commit on or off, shows or hides back, and fetches all three through the getters to attach
 * handlers; initialize sets nothing.
 */
package jp.norrolor.neosj.controller.parts;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.controller.AbstractController;

/**
 * 写植入力ボタンコントローラークラス
 */
public class SyasyokuInputButtonsController extends AbstractController {

	@FXML private Button backButton;
	@FXML private Button cancelButton;
	@FXML private Button commitButton;
	private Order order;
	
	public SyasyokuInputButtonsController(StepControllerShareDto dto) {
		order = dto.getOrder();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	/**
	 * 決定ボタンのdisable制御
	 * @param isDisable
	 */
	public void setCommitButtonDisable(boolean isDisable) {
		// true disables the commit button, false enables it.
		commitButton.setDisable(isDisable);
	}
	
	/**
	 * 戻るボタンのvisible制御
	 * @param isVisible
	 */
	public void setVisibleBackButton(boolean isVisible) {
		// Only visibility changes, so a hidden back button stays managed and keeps its layout
		// space.
		backButton.setVisible(isVisible);
	}
	
	/**
	 * 戻るボタンを取得
	 * @return
	 */
	public Button getBackButton() {
		return backButton;
	}
	
	/**
	 * キャンセルボタンを取得
	 * @return
	 */
	public Button getCancelButton() {
		return cancelButton;
	}
	
	/**
	 * 決定ボタンを取得
	 * @return
	 */
	public Button getCommitButton() {
		return commitButton;
	}

}
