/*
 * Base for the step screens of an order: it holds the order, sets up the shared header and the
 * save/back/next button bar, and moves between steps through the step box controller. Subclasses
 * supply the title and may supply a note. initialize relies on the injected header and step box
 * controllers, so it must run after FXML injection.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.controller.parts.StepBoxController;
import jp.norrolor.neosj.controller.parts.StepControlButtonsController;
import jp.norrolor.neosj.controller.parts.StepControllerShareDto;
import jp.norrolor.neosj.controller.parts.StepHeaderController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StepController extends AbstractController {

    private static final Logger logger = LoggerFactory.getLogger(StepController.class);

    @FXML
    protected StepHeaderController stepHeaderController;

    @FXML
    protected StepControlButtonsController stepControlButtonsController;

    @FXML
    protected StepBoxController stepBoxController;

    protected Button saveButton, backButton, nextButton;

    protected Order order;

    protected StepControllerShareDto shareDto;

    public StepController(Order order) {
        this.order = order;
        // The share object is built on the same order this controller keeps.
        shareDto = new StepControllerShareDto(order);
    }

    public StepControllerShareDto getShareDto() {
        return shareDto;
    }

    public void initialize(URL location, ResourceBundle resources) {

        stepHeaderController.setScreenTitle(getScreenTitle());
        stepHeaderController.setScreenNote(getScreenNote());

        // The button bar is optional; without it no handlers are attached and the three button
        // fields stay null.
        if (stepControlButtonsController != null) {

            saveButton = stepControlButtonsController.getSaveButton();
            saveButton.setOnAction((ActionEvent event) -> save());

            backButton = stepControlButtonsController.getBackButton();
            backButton.setOnAction((ActionEvent event) -> transitionToBack());

            nextButton = stepControlButtonsController.getNextButton();
            nextButton.setOnAction((ActionEvent event) -> transitionToNext());

            // When the next step sends data, the next button is relabeled as the confirm-and-send
            // action and its style changes from primary to accent.
            if (stepBoxController.isNextSendData()) {
                nextButton.setText("発注確定・送信");
                nextButton.getStyleClass().remove("primary-btn");
                nextButton.getStyleClass().add("accent-btn");
            }

        }
    }

    protected abstract String getScreenTitle();

    protected String getScreenNote() {
        // Default note is empty; subclasses override it to show one.
        return "";
    }

    /**
     * ファイルに状態を保存する
     */
    protected void save() {
        ConfirmDialog confirmDialog = new ConfirmDialog("確認", "注文内容を保存しますか？");
        if (confirmDialog.confirm()) {
            // The file is written only when the dialog is confirmed.
            order.saveToFile();
        }
    }

    /**
     * 状態遷移をする(現在のステップに戻る)
     */
    protected void transitionToNowStepMain() {
        // Re-displays whichever step the step box reports as current, which lets sub-screens
        // return to their step.
        transitionTo(stepBoxController.getNowStepController());
    }

    /**
     * 次のステップに移動する
     */
    protected void transitionToNext() {
        InputStep now = order.getInputStep();
        StepController destStepController = stepBoxController.getNextStepController();
        // Read after getNextStepController, so the log shows the step held in the order once that
        // call returns.
        InputStep dest = order.getInputStep();
        logger.info(String.format("Transition from %s to %s", now, dest));
        transitionTo(destStepController);
    }

    /**
     * 一つ前のステップに戻る
     */
    protected void transitionToBack() {
        InputStep now = order.getInputStep();
        StepController destStepController = stepBoxController.getPreviousStepController();
        // Read after getPreviousStepController, for the same reason as in transitionToNext.
        InputStep dest = order.getInputStep();
        logger.info(String.format("Transition from %s to %s", now, dest));
        transitionTo(destStepController);
    }
}
