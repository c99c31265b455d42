/*
 * Start screen for the simple digicame print flow. It shows the order's customer name in a text
 * field. On Next, it writes that name and the AUTO sample number mode into the order, then moves
 * on only if the name passes the required and prohibited-character checks. Back returns to the top
 * screen, and the save button is hidden.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.util.ValidationUtils;

/**
 * 「かんたんデジカメプリント」の開始画面
 */
public class DigicamePrintOrderStartController extends StepController {
    /** お客様名（テキストフィールド） */
    @FXML
    private TextField okyakusamaNameTextField;


    public DigicamePrintOrderStartController(Order order) {
        super(order);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        initDisplay();
    }

    /** 画面表示時の設定 */
    private void initDisplay() {
        // 保存ボタンは非表示とする
        this.saveButton.setVisible(false);

        // Order情報を反映する
        this.setOrderName(order.getName());
    }

    @Override
    protected String getScreenTitle() {
        return "かんたんデジカメプリント";
    }

    /**
     * Back goes straight to the top screen without writing the entered name into the order.
     */
    @Override
    public void transitionToBack() {
        // 戻る
        this.transitionToTop();
    }

    /**
     * saveToOrder runs before validate, so the order holds the entered name even when validation
     * fails and the screen stays put.
     */
    @Override
    public void transitionToNext() {
        // Orderの値を更新
        this.saveToOrder();

        // バリデーションチェック
        if (this.validate()) {
            // OK: 次のステップへ移動
            super.transitionToNext();
        }
    }

    /** 入力内容をOrderインスタンスに保存 */
    private void saveToOrder() {
        // 注文名
        order.setName(this.getOrderName());
        // 写真番号方式
        order.setSampleNoMode(SampleNoMode.AUTO);
    }

    /**
     * バリデーションチェック
     * @return 問題がなければtrue
     */
    private boolean validate() {
        // Checks run in a fixed order, required first; the first failing check shows its message
        // and returns false, so at most one dialog appears per attempt.
        Optional<String> validateResult;
        // 必須チェック: 注文名
        validateResult = ValidationUtils.validateRequired(this.getOrderName(), "お客様名");
        if (validateResult.isPresent()) {
            // NG
            validateResult.ifPresent(message -> this.showErrorDialog(message));
            return false;
        }

        // 使用禁止の文字がないかチェック
        validateResult = ValidationUtils.validateProhibited(this.getOrderName());
        if (validateResult.isPresent()) {
            // NG
            validateResult.ifPresent(message -> this.showErrorDialog(message));
            return false;
        }

        return true;
    }

    // ==========================
    //  お客様名
    // ==========================
    private void setOrderName(String value) {
        this.okyakusamaNameTextField.setText(value);
    }

    private String getOrderName() {
        return this.okyakusamaNameTextField.getText();
    }
}
