/*
 * Shows the name of the Order given to the constructor in orderNameLabel when initialize runs.
 * setOrderName can replace that text later, and after initialize the order field is never read
 * again.
 */
package jp.norrolor.neosj.controller.parts.confirm;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.controller.AbstractController;

/**
 * デジカメプリント注文確認画⾯コントローラ
 *
 */
public class ConfirmGlobalPaneDigicamePrintController extends AbstractController {

    @FXML
    private VBox confirmGlobalBox;

    @FXML
    private Label orderNameLabel;

    private Order order;

    /**
     * コンストラクタ
     *
     * @param order 注文データ
     */
    public ConfirmGlobalPaneDigicamePrintController(Order order) {
        this.order = order;
    }

    public void initialize(URL location, ResourceBundle resources) {
        // order must be non-null by now, since getName is called on it directly.
        orderNameLabel.setText(order.getName());
    }

    public void setOrderName(String value) {
        orderNameLabel.setText(value);
    }

}
