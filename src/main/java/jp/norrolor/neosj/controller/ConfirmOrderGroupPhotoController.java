/*
 * Group photo confirmation screen on ConfirmOrderController. It keeps the same sample numbering
 * and zero-print handling as the digital camera print screen. Its detail area shows a basic
 * GROUP_PHOTO table, an optional trimming table, and a per-subevent absentee table. When subevent
 * goods settings exist, it also shows one table for each subevent that has prints. The global
 * pane's order name follows the event name label.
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
import jp.norrolor.neosj.controller.parts.confirm.ConfirmGlobalPaneGroupPhotoController;
import jp.norrolor.neosj.feature.orderHistory.OrderHistoryInputDto;
import jp.norrolor.neosj.feature.tableView.SingleValueTableProperty;

public class ConfirmOrderGroupPhotoController extends ConfirmOrderController {

    public ConfirmOrderGroupPhotoController(Order order) {
        super(order);
        // Numbering without zero prints is applied when the controller is created, before any pane
        // is built.
        this.assignSampleNoExcludesZeroPrint();
    }

    public ConfirmOrderGroupPhotoController(Order order, OrderHistoryInputDto orderHistoryInputDto) {
        super(order, orderHistoryInputDto);
        this.assignSampleNoExcludesZeroPrint();
    }

    @Override
    protected void initGlobal() {
        ConfirmGlobalPaneGroupPhotoController globalPaneController = new ConfirmGlobalPaneGroupPhotoController(this.order);
        Pane pane = this.loadGlobalPane(globalPaneController);
        this.addNode(pane);
        // イベント名ラベルの変更をグローバルペインのオーダー名に反映する
        this.stepHeaderController.getEventNameLabel().textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            // The raw ChangeListener delivers newValue as Object, so it is cast to String before
            // being set as the order name.
            globalPaneController.setOrderName((String) newValue);
        });
    }

    @Override
    protected void initDetail() {
        // 集合写真、集合写真サブイベントの順でペインを追加
        this.addGroupPane();
        // The group settings section appears only when the order has subevent goods settings for
        // GROUP_PHOTO.
        if (this.order.hasSubEventGoodsSetting(PhotoType.GROUP_PHOTO)) {
            this.addGroupSubEventPane();
        }
    }

    // 集合写真カードページペイン
    protected void addGroupPane() {
        // 背景用の白ペイン
        this.addNode(service.createWhitePane());
        // 集合写真
        this.addNode(this.createBasicTable(PhotoType.GROUP_PHOTO));
        // トリミング設定
        if (this.order.hasAssembleTrimming()) {
            // The trimming section is added only when the order has assemble trimming; the
            // absentee section below is always added.
            this.addNode(service.createSubTitlePane("トリミング設定"));
            this.addNode(this.createTrimIndicationTable(PhotoType.GROUP_PHOTO));
        }
        // サブイベント別欠席者情報
        this.addNode(service.createSubTitlePane("サブイベント別欠席者情報"));
        this.addNode(this.createHasAbsenteeTable(PhotoType.GROUP_PHOTO));
    }

    protected void addGroupSubEventPane() {
        this.addNode(service.createWhitePane());
        this.addNode(service.createSubTitlePane("グループ別設定"));
        // すべて0枚プリントのサブイベントは表示しない
        this.order.getSubEventList(PhotoType.GROUP_PHOTO).stream().forEach(subEvent -> {
            // Each subevent with at least one print adds a name pane, its table and a white
            // spacer.
            if (!this.isAllZeroPrint(subEvent)) {
                // 集合写真サブイベント
                this.addNode(service.createSubEventNamePane(subEvent));
                // 集合写真サブイベントテーブル
                this.addNode(this.createSubEventTable(subEvent));
                this.addNode(service.createWhitePane());
            }
        });
    }

    // 集合写真の基本情報テーブル
    protected TableView<SingleValueTableProperty> createBasicTable(PhotoType photoType) {
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        items.add(service.getCutNumber(photoType));
        items.add(service.getQuantity(photoType));
        // Unlike the digital camera print table, this one adds a sample number range row and ends
        // with a group-setting row; order-level rows pass null as the subevent.
        items.add(service.getSampleNumberRange(photoType));
        items.add(service.getAssembleMonitorJudge(photoType, null));
        items.add(service.getAssembleSyasyoku(photoType, null));
        items.add(service.getAssembleTrimming(photoType, null));
        items.add(service.getServiceItem(photoType, null));
        items.add(service.getGroupSetting(photoType));
        return table;
    }

    protected Node createSubEventTable(SubEvent subEvent) {
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        // サブイベント情報内の写真種別
        PhotoType photoType = subEvent.getPhotoType();
        // In the subevent table the sample number range comes first, before cut number and
        // quantity.
        items.add(service.getSampleNumberRange(subEvent));
        items.add(service.getCutNumber(subEvent));
        items.add(service.getQuantity(subEvent));
        items.add(service.getAssembleMonitorJudge(photoType, subEvent));
        items.add(service.getAssembleSyasyoku(photoType, subEvent));
        items.add(service.getAssembleTrimming(photoType, subEvent));
        items.add(service.getServiceItem(photoType, subEvent));
        return table;
    }


    @Override
    // 次へ進む前に0枚プリントの注文写真情報とサブイベントを削除する
    protected void transitionToNext() {
        // 0枚プリントを消す
        this.deleteZeroPrint();
        // Zero prints are removed from the order before the superclass transition, so the change
        // carries into the next screen.
        super.transitionToNext();
    }

    @Override
    // 戻るときは0枚プリントも含めてサンプル番号を振り直す
    protected void transitionToBack() {
        // Numbers are reassigned with zero prints included before returning to the editing steps.
        this.assignSampleNoIncludesZeroPrint();
        super.transitionToBack();
    }

    @Override
    // 保存時は0枚プリントも含めたサンプル番号で保存する
    protected void save() {
        this.assignSampleNoIncludesZeroPrint();
        super.save();
        // Display numbering is restored after saving; for example, quantities 0,4 are saved as 1,2
        // and shown as 0,1.
        this.assignSampleNoExcludesZeroPrint();
    }
}
