/*
 * Fills the confirmation pane for a quick-upload order. It sets the event name, then either fills
 * or removes the publish date and event ID labels, then appends the service's white pane at the
 * end of the VBox. Each of the two optional labels stays only for an event type whose isOnlyWeb is
 * true and whose value is non-null. Otherwise the label is removed from confirmGlobalBox rather
 * than left blank.
 */
package jp.norrolor.neosj.controller.parts.confirm;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.util.DateUtils;
import jp.norrolor.neosj.controller.AbstractController;
import jp.norrolor.neosj.feature.confirmOrder.ConfirmOrderService;

/**
 * クイックアップロード注⽂確認画⾯コントローラ
 *
 */
public class ConfirmGlobalPaneQuickUploadController extends AbstractController {

    @FXML
    private VBox confirmGlobalBox;

    @FXML
    private Label eventNameLabel;

    @FXML
    private Label publishDateLabel;

    @FXML
    private Label eventIdLabel;

    /** 注文データ */
    private Order order;

    private ConfirmOrderService service;

    /**
     * コンストラクタ
     *
     * @param order 注文データ
     */
    public ConfirmGlobalPaneQuickUploadController(Order order) {
        this.order = order;
        service = new ConfirmOrderService(order);
    }

    public void initialize(URL location, ResourceBundle resources) {
        eventNameLabel.setText(order.getName());
        initPublishDateLabel();
        initEventIdLabel();

        // 白背景ペインの追加
        confirmGlobalBox.getChildren().add(service.createWhitePane());
    }

    private void initPublishDateLabel() {
        LocalDateTime orderStartDateTime = order.getEvent().getOrderStartDateTime();
        // Both conditions are needed: a web-only event with no order start time still loses the
        // label.
        if (order.getEvent().getEventType().isOnlyWeb() && Objects.nonNull(orderStartDateTime)) {
            // Only the date part survives the yyyy-MM-dd pattern, so the time of day never
            // appears. The text becomes that date followed by 公開予定.
            String formattedOrderStartDateTime = DateUtils.dateTimeToString(orderStartDateTime, "yyyy-MM-dd");
            String publishDateLabelText = String.format("%s 公開予定", formattedOrderStartDateTime);
            publishDateLabel.setText(publishDateLabelText);
        } else {
            // Removing the node takes it out of the layout, so no empty row remains above the
            // white pane added afterwards.
            confirmGlobalBox.getChildren().remove(publishDateLabel);
        }
    }

    private void initEventIdLabel() {
        String eventId = order.getEvent().getId();

        // Requires isOnlyWeb and a non-null id together. A non-web event with an id still has its
        // label removed.
        if (order.getEvent().getEventType().isOnlyWeb() && Objects.nonNull(eventId)) {
            String eventIdLabelText = String.format("イベントID：%s", eventId);
            eventIdLabel.setText(eventIdLabelText);
        } else {
            confirmGlobalBox.getChildren().remove(eventIdLabel);
        }
    }

}
