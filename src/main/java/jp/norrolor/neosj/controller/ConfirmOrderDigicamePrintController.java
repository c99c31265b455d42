/*
 * Digital camera print confirmation screen built on ConfirmOrderController. It numbers samples
 * without zero prints on creation. It shows a basic DIGICAME table and, when subevent goods
 * settings exist, a table for each subevent that has prints. Going forward permanently drops zero
 * prints. Going back or saving renumbers with zero prints included, and save then restores the
 * display numbering.
 */
package jp.norrolor.neosj.controller;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.controller.parts.confirm.ConfirmGlobalPaneDigicamePrintController;
import jp.norrolor.neosj.feature.orderHistory.OrderHistoryInputDto;
import jp.norrolor.neosj.feature.tableView.SingleValueTableProperty;

public class ConfirmOrderDigicamePrintController extends ConfirmOrderController {


    public ConfirmOrderDigicamePrintController(Order order) {
        super(order);
        // Numbering happens at construction, before initialize builds any pane.
        this.assignSampleNoExcludesZeroPrint();
    }

    public ConfirmOrderDigicamePrintController(Order order, OrderHistoryInputDto orderHistoryInputDto) {
        super(order, orderHistoryInputDto);
        this.assignSampleNoExcludesZeroPrint();
    }

    @Override
    protected void initGlobal() {
        ConfirmGlobalPaneDigicamePrintController globalPaneController = new ConfirmGlobalPaneDigicamePrintController(this.order);
        Pane pane = this.loadGlobalPane(globalPaneController);
        this.addNode(pane);
        // イベント名ラベルの変更をグローバルペインのオーダー名に反映する
        this.stepHeaderController.getEventNameLabel().textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            // newValue arrives as Object because the listener is a raw ChangeListener, hence the
            // cast to String.
            globalPaneController.setOrderName((String) newValue);
        });
    }

    @Override
    protected void initDetail() {
        // デジカメプリント、デジカメプリント・サブイベントの順でペインを追加
        addDigicamePrintPane();
        // The "グループ別設定" section is added only when the order has subevent goods settings for
        // DIGICAME.
        if (this.order.hasSubEventGoodsSetting(PhotoType.DIGICAME)) {
            addDigicamePrintSubEventPane();
        }
    }

    protected void addDigicamePrintPane() {
        // 背景用の白ペイン
        this.addNode(service.createWhitePane());
        // デジカメプリント
        this.addNode(createBasicTable(PhotoType.DIGICAME));
    }

    /**
     * グループ別設定を追加する<br>
     * すべて0枚プリントのサブイベントは表示しない
     */
    protected void addDigicamePrintSubEventPane() {
        this.addNode(service.createWhitePane());
        this.addNode(service.createSubTitlePane("グループ別設定"));
        this.order.getSubEventList(PhotoType.DIGICAME).stream().forEach(subEvent -> {
            // Each shown subevent adds three nodes: a name pane, its settings table and a white
            // spacer.
            if (!this.isAllZeroPrint(subEvent)) {
                this.addNode(service.createSubEventNamePane(subEvent));
                // デジカメプリントサブイベントテーブル
                this.addNode(createSubEventTable(subEvent));
                this.addNode(service.createWhitePane());
            }
        });
    }

    // デジカメプリントの基本情報テーブル
    protected TableView<SingleValueTableProperty> createBasicTable(PhotoType photoType) {
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        items.add(service.getCutNumber(photoType));
        items.add(service.getQuantity(photoType));
        // The basic table passes null where the subevent table passes a subevent, and it also adds
        // a subevent-setting row that the per-subevent table lacks.
        items.add(service.getEnhanceAllowed(photoType, null));
        items.add(service.getAssembleMonitorJudge(photoType, null));
        items.add(service.getDatePrint(photoType, null));
        items.add(service.getServiceItem(photoType, null));
        items.add(service.getSubEventSetting(photoType));
        return table;
    }

    // サブイベント別の設定テーブル
    protected Node createSubEventTable(SubEvent subEvent) {
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        // サブイベント情報内の写真種別
        PhotoType photoType = subEvent.getPhotoType();
        items.add(service.getCutNumber(subEvent));
        items.add(service.getQuantity(subEvent));
        items.add(service.getEnhanceAllowed(photoType, subEvent));
        items.add(service.getAssembleMonitorJudge(photoType, subEvent));
        items.add(service.getDatePrint(photoType, subEvent));
        items.add(service.getServiceItem(photoType, subEvent));
        return table;
    }

    @Override
    // 次へ進む前に0枚プリントの注文写真情報とサブイベントを削除する
    protected void transitionToNext() {
        // 0枚プリントを消す
        this.deleteZeroPrint();
        // The order is pruned before the superclass transition, so the next screen receives it
        // without zero prints.
        super.transitionToNext();
    }

    @Override
    // 戻るときは0枚プリントも含めてサンプル番号を振り直す
    protected void transitionToBack() {
        // Restores consecutive numbering that includes zero prints before returning to the editing
        // steps.
        this.assignSampleNoIncludesZeroPrint();
        super.transitionToBack();
    }

    @Override
    protected void save() {
        this.assignSampleNoIncludesZeroPrint();
        // The order is saved with zero-inclusive numbers, then renumbered for display because this
        // screen stays open; for example, quantities 2,0,3 are saved as 1,2,3 and shown as 1,1,2.
        super.save();
        this.assignSampleNoExcludesZeroPrint();
    }
}
