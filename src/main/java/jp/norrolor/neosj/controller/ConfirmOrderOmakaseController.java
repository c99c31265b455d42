/*
 * Omakase confirmation screen that reuses the snap series confirmation layout and overrides only
 * the global pane and the snap section.
 */
package jp.norrolor.neosj.controller;

import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.controller.parts.confirm.ConfirmGlobalPaneOmakaseController;
import jp.norrolor.neosj.feature.orderHistory.OrderHistoryInputDto;

public class ConfirmOrderOmakaseController extends ConfirmOrderSnaSeriesController {


    public ConfirmOrderOmakaseController(Order order) {
        super(order);
    }

    public ConfirmOrderOmakaseController(Order order, OrderHistoryInputDto orderHistoryInputDto) {
        super(order,orderHistoryInputDto);
    }

    @Override
    protected void initGlobal() {
        // The global pane is only added here; no listener links it to the event name label.
        Pane pane = this.loadGlobalPane(new ConfirmGlobalPaneOmakaseController(this.order));
        this.addNode(pane);
    }

    /**
     * The snap section puts a white spacer and a "スナップ写真" title before the basic table.
     */
    @Override
    protected void addSnapPane() {
        // 背景用の白ペイン
        this.addNode(service.createWhitePane());
        // スナップ写真ラベルペイン
        this.addNode(service.createTitlePane("スナップ写真"));
        // スナップ写真
        this.addNode(createBasicTable(PhotoType.SNAP));
    }
}
