/*
 * Gives the owning step screen the save, back and next buttons injected from FXML, so that screen
 * can attach its own handlers. initialize sets nothing, so the buttons keep the state the FXML
 * gives them.
 */
package jp.norrolor.neosj.controller.parts;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.controller.AbstractController;

/**
 * ステップ画面制御ボタンコントローラークラス
 */
public class StepControlButtonsController extends AbstractController {

	/**
	 * Protected, so subclasses can reach the buttons directly as well as through the getters.
	 */
	@FXML protected Button saveButton;
	@FXML protected Button backButton;
	@FXML protected Button nextButton;
	private Order order;
	
	public StepControlButtonsController(StepControllerShareDto dto) {
		order = dto.getOrder();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	/**
	 * 保存ボタンを取得
	 * @return
	 */
	public Button getSaveButton() {
		return saveButton;
	}
	
	/**
	 * 戻るボタンを取得
	 * @return
	 */
	public Button getBackButton() {
		return backButton;
	}
	
	/**
	 * 次へボタンを取得
	 * @return
	 */
	public Button getNextButton() {
		return nextButton;
	}

}
