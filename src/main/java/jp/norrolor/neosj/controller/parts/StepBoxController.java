/*
 * Draws the step-progress bar for an order and works out which step comes before or after the
 * current one. The constructor takes the order from the shared DTO and builds the menu's step
 * list, and initialize turns the displayed steps into labels, styling those before the current
 * step as finished and the current step as current. Navigation walks a freshly built step list
 * forward or reversed. It skips steps made inapplicable by the order's trimming, syasyoku and
 * sample-number settings, writes the chosen step into the order, and asks StepControllerFactory
 * for that step's controller.
 */
package jp.norrolor.neosj.controller.parts;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.text.TextFlow;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.util.InputStepUtils;
import jp.norrolor.neosj.controller.AbstractController;
import jp.norrolor.neosj.controller.StepController;
import jp.norrolor.neosj.controller.factory.StepControllerFactory;

/**
 * ステップボックスコントローラークラス
 */
public class StepBoxController extends AbstractController {

	@FXML private TextFlow stepBox;
	private Order order;
	/**
	 * Built once from the menu type and used only for drawing; navigation builds its own list each
	 * time.
	 */
	private List<InputStep> inputStepList;
	
	public StepBoxController(StepControllerShareDto dto) {
		order = dto.getOrder();
		inputStepList = InputStepUtils.createInputStepList(order.getMenuType());
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		initStepBox();
	}
	
	/**
	 * Stepボックスの設定
	 */
	private void initStepBox() {
		// Only steps with isDisplay set become labels, and each label gets the step's id so the
		// loop below can find the current step by id.
		List<Label> labelList = inputStepList.stream()
				.filter(s -> s.isDisplay)
				.map(step -> {
					Label label = new Label(step.getLabel());
					label.setId(step.getId());
					label.getStyleClass().add("step-item");
					return label;
				})
				.collect(Collectors.toList());
		
		// 現在のstepかどうか、現在のstepをとっくに過ぎたか判定し、stepのスタイルを設定
		boolean isPassedCurrentStep = false;
		// Labels before the current one get the finished style, the current one gets the current
		// style, and later ones keep only the base classes. With steps A, B, C, D and current C, A
		// and B are finished, C is current and D is plain. If no label matches, every label is
		// styled finished.
		for (Label label : labelList) {
			if (label.getId().equals(order.getInputStep().getId())) { // 現在のstepに達した
				styleCurrentStep(label); // 現在のstepのスタイルを設定
				isPassedCurrentStep = true;
			} else { // 現在のstepではない
				if (!isPassedCurrentStep) { // 現在のstepにまだ達していない
					styleFinishStep(label); // 完了stepのスタイルを設定
				}
			}
		}
		
		// stepItemの外枠のPaneを作成
		List<Pane> paneList = labelList.stream().map(label -> {
			Pane pane = new Pane();
			pane.getChildren().add(label);
			label.getStyleClass().add("step-box-item");
			return pane;
		}).collect(Collectors.toList());
		// Appends to whatever the box already holds; clearStepBox empties it.
		stepBox.getChildren().addAll(paneList);
	}
	
	/**
	 * 現在のstepに対するスタイル(CSSのクラス)を設定
	 * @param label
	 */
	private void styleCurrentStep(Label label) {
		label.getStyleClass().add("current-step-item");
	}

	/**
	 * 完了stepに対するスタイル(CSSのクラス)を設定
	 * @param label
	 */
	private void styleFinishStep(Label label) {
		label.getStyleClass().add("finish-step-item");
	}
	
	/**
	 * 現在のステップのコントローラを取得
	 * @return
	 */
	public StepController getNowStepController() {
		// Builds a controller for the step the order is on now, without changing that step.
		return StepControllerFactory.create(order);
	}
	
	/**
	 * 次のステップのコントローラを取得
	 * @return
	 */
	public StepController getNextStepController() {
		return getTransitionStepController(true);
	}
	
	/**
	 * 前のステップのコントローラを取得
	 * @return
	 */
	public StepController getPreviousStepController() {
		return getTransitionStepController(false);
	}
	
	/**
	 * 次の、または前のステップのコントローラーを取得
	 * @return
	 */
	private StepController getTransitionStepController(boolean isNext) {
		// The order's step is overwritten before the controller is built, so each call moves the
		// order one step; two calls to getNextStepController advance it twice.
		order.setInputStep(getTransitionInputStep(isNext));
		return StepControllerFactory.create(order);
	}
	
	/**
	 * 次の、または前のステップを判定
	 * @param isNext true:次、 false:前
	 * @return
	 */
	private InputStep getTransitionInputStep(boolean isNext) {
		// Stays null when the current step is not found or no usable step follows it in the chosen
		// direction.
		InputStep nextStep = null;
		boolean isNowStepChecked = false;
		// A new list is built because Collections.reverse below reorders the list in place.
		List<InputStep> list = InputStepUtils.createInputStepList(order.getMenuType());
		
		// 前のステップを取得するときはステップ情報リストを逆順にする
		if (!isNext) Collections.reverse(list);
		
		// First finds the current step, then takes the first later step that passes every
		// condition. If the step right after the current one is a trimming step and
		// hasAssembleTrimming is false, that step is skipped and the next one is tested. isDisplay
		// is not checked here, so steps hidden from the bar can still be chosen.
		for (InputStep step : list) {
			if (step.equals(order.getInputStep())) {
				isNowStepChecked = true;
			} else if (isNowStepChecked // 現在のステップより先にある
					&& (!step.isTrimmingSettings() || order.hasAssembleTrimming()) // トリミング設定はトリミングありの場合のみ
					&& (!step.isSnapSyasyokuSettings() || order.hasSnapAssembleSyasyoku()) // スナップ写植入力は写植ありの場合のみ
					&& (!step.isGroupSyasyokuSettings() || order.hasGroupAssembleSyasyoku()) // 集合写植入力は写植ありの場合のみ
					&& (!step.isSampleNoEdit() || SampleNoMode.AUTO.equals(order.getSampleNoMode()))) {
				nextStep = step;
				break;
			}
		}
		
		return nextStep;
	}
	
	public void clearStepBox() {
		stepBox.getChildren().clear();
	}
	
	/**
	 * 次のステップがデータ送信ステップならtrue
	 * @return
	 */
	public boolean isNextSendData() {
		// Unlike getNextStepController, this only looks ahead and leaves the order's step
		// unchanged.
		InputStep nextInputStep = getTransitionInputStep(true);
		return InputStep.SEND_DATA.equals(nextInputStep);
	}

}
