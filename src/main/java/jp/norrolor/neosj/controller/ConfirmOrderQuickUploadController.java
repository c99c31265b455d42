/*
 * Quick upload confirmation screen. It shows the total number of images sent, then a SNAP section
 * and a GROUP section, each added only when the order has subevents of that type. Each section is
 * titled with its photo count and lists middle-category details in a two-value table. It calls
 * none of the sample-number or zero-print helpers.
 */
package jp.norrolor.neosj.controller;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.controller.parts.confirm.ConfirmGlobalPaneQuickUploadController;
import jp.norrolor.neosj.feature.orderHistory.OrderHistoryInputDto;
import jp.norrolor.neosj.feature.tableView.DoubleValueTableProperty;

public class ConfirmOrderQuickUploadController extends ConfirmOrderController {


    public ConfirmOrderQuickUploadController(Order order) {
        super(order);
    }

    public ConfirmOrderQuickUploadController(Order order, OrderHistoryInputDto orderHistoryInputDto) {
        super(order, orderHistoryInputDto);
    }

    @Override
    protected void initGlobal() {
        // クイックアップロード用のコントローラーにオーダーを渡す
        Pane pane = this.loadGlobalPane(new ConfirmGlobalPaneQuickUploadController(this.order));
        this.addNode(pane);
    }

    @Override
    protected void initDetail() {
        this.addTotalTitlePane();
        // A section is decided by how many subevents of that type exist, while its title counts
        // photo infos; for example, one SNAP subevent holding 4 photos gives "スナップ写真:4枚".
        int snapSubEventCount = this.order.getSubEventList(PhotoType.SNAP).size();
        if (0 < snapSubEventCount) {
            this.addSnapPane();
        }
        int groupSubEventCount = this.order.getSubEventList(PhotoType.GROUP).size();
        if (0 < groupSubEventCount) {
            this.addGroupPane();
        }
    }

    // 送信枚数合計ペイン
    protected void addTotalTitlePane() {
        // 背景用の白ペイン
        this.addNode(service.createWhitePane());
        // 送信枚数合計ペイン
        String totalPhotoNumber = String.valueOf(this.order.getAllOrderPhotoInfoStream().count());
        // The total counts photo info entries across the whole order, not their quantities; for
        // example, 3 snap and 2 group entries show "送信画像数合計:5枚".
        this.addNode(service.createTitlePane(String.format("送信画像数合計:%s枚", totalPhotoNumber)));
        // 背景用の白ペイン
        this.addNode(service.createWhitePane());
    }

    // スナップ写真カードページペイン
    protected void addSnapPane() {
        // スナップ写真ラベルペイン
        String snapTitleText = String.format("スナップ写真:%s枚", String.valueOf(this.order.getOrderPhotoInfoList(PhotoType.SNAP).size()));
        this.addNode(service.createTitlePane(snapTitleText));
        // スナップテーブル
        this.addNode(createMiddleCategoryTable(PhotoType.SNAP));
    }

    // 集合写真カードページペイン
    protected void addGroupPane() {
        // 集合写真ラベルペイン
        String groupTitleText = String.format("集合写真:%s枚", String.valueOf(this.order.getOrderPhotoInfoList(PhotoType.GROUP).size()));
        this.addNode(service.createTitlePane(groupTitleText));
        // 集合写真テーブル
        this.addNode(createMiddleCategoryTable(PhotoType.GROUP));
    }

    protected Node createMiddleCategoryTable(PhotoType photoType) {
        TableView<DoubleValueTableProperty> table = service.createDoubleValueTable();
        ObservableList<DoubleValueTableProperty> items = table.getItems();
        // Rows are appended one middle category at a time in list order, and each category may add
        // several rows.
        for (MiddleCategory middleCategory : order.getMiddleCategoryList(photoType)) {
            items.addAll(service.getMiddleCategoryDetailList(middleCategory));
        }
        return table;
    }
}
