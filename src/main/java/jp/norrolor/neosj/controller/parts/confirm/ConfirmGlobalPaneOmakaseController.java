/*
 * Fills a confirmation pane with an Order's shop and event details. The constructor stores the
 * order and builds a ConfirmOrderService from it. initialize writes the shop name and line-broken
 * address, then the order name and two option lines, and finally appends the service's white pane
 * as the last child of the VBox. The order's event and its shop info group must be non-null.
 */
package jp.norrolor.neosj.controller.parts.confirm;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.StringJoiner;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.ShopInfoGroup;
import jp.norrolor.neosj.controller.AbstractController;
import jp.norrolor.neosj.feature.confirmOrder.ConfirmOrderService;

/**
 * おまかせ注文確認画⾯コントローラ
 *
 */
public class ConfirmGlobalPaneOmakaseController extends AbstractController {

    @FXML
    private VBox confirmGlobalBox;

    @FXML
    private Label shopNameLabel;

    @FXML
    private Text shopAddressLabel;

    @FXML
    private Label eventNameLabel;

    @FXML
    private Text eventOptionLabel;

    /** 注文データ */
    private Order order;

    private ConfirmOrderService service;

    /**
     * コンストラクタ
     *
     * @param order 注文データ
     */
    public ConfirmGlobalPaneOmakaseController(Order order) {
        this.order = order;
        service = new ConfirmOrderService(order);
    }

    public void initialize(URL location, ResourceBundle resources) {
        initShopInfo();
        // Runs after initShopInfo. Both only set text, so only the white pane added below changes
        // the VBox's child list.
        initEventInfo();

        // 白背景ペインの追加
        confirmGlobalBox.getChildren().add(service.createWhitePane());
    }

    /**
     * ショップ情報初期化
     */
    private void initShopInfo() {
        ShopInfoGroup shopInfoGroup = order.getEvent().getShopInfoGroup();
        shopNameLabel.setText(shopInfoGroup.getShopName());
        shopAddressLabel.setText(shopInfoGroup.getLineBreakFullAddress());
    }

    /**
     * イベント情報初期化
     */
    private void initEventInfo() {
        eventNameLabel.setText(order.getName());

        // Joined with "\n" so the Text shows one option per line: the sample-number mode label
        // first, then the event mark value.
        StringJoiner joiner = new StringJoiner("\n");
        joiner.add("見本番号採：" + order.getSampleNoMode().getLabel());
        joiner.add("イベント記号：" + order.getEvent().getMark().getValue());
        eventOptionLabel.setText(joiner.toString());
    }
}
