/*
 * Builds the confirmation view for an order of snap and group photos, appending sections through
 * the inherited addNode in display order. initDetail adds the snap section only when the order has
 * at least one SNAP sub-event, and the group section only when it has a GROUP one. Within each
 * section, per-sub-event settings are listed only when the order has sub-event goods settings for
 * that type. createBasicTable builds the type-level rows with a null sub-event argument, while
 * createSubEventTable passes the sub-event itself to the same service methods.
 */
package jp.norrolor.neosj.controller;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.controller.parts.confirm.ConfirmGlobalPaneSnaSeriesController;
import jp.norrolor.neosj.feature.orderHistory.OrderHistoryInputDto;
import jp.norrolor.neosj.feature.tableView.SingleValueTableProperty;

public class ConfirmOrderSnaSeriesController extends ConfirmOrderController {

    public ConfirmOrderSnaSeriesController(Order order) {
        super(order);
    }

    public ConfirmOrderSnaSeriesController(Order order, OrderHistoryInputDto inputDto) {
        super(order, inputDto);
    }

    @Override
    protected void initGlobal() {
        Pane pane = loadGlobalPane(new ConfirmGlobalPaneSnaSeriesController(order));
        addNode(pane);
    }

    @Override
    protected void initDetail() {
        // Only the size is used: a type with no sub-events gets no section at all, not even a
        // title.
        int snapSubEventCount = order.getSubEventList(PhotoType.SNAP).size();
        if (0 < snapSubEventCount) {
            addSnapPane();
            if (order.hasSubEventGoodsSetting(PhotoType.SNAP)) {
                addSnapSubEventPane();
            }
        }
        int groupSubEventCount = order.getSubEventList(PhotoType.GROUP).size();
        if(0 < groupSubEventCount) {
            addGroupPane();
            if(order.hasSubEventGoodsSetting(PhotoType.GROUP)) {
                addGroupSubEventPane();
            }
        }
    }

    protected void addSnapPane() {
        addNode(service.createWhitePane());
        addNode(service.createTitlePane("スナップ写真"));
        addNode(createBasicTable(PhotoType.SNAP));
        addNode(service.createWhitePane());
        addNode(service.createSubTitlePane("スナップ写真 - サブイベント一覧"));
        addNode(createSampleNumberRangeTable(PhotoType.SNAP));
    }

    protected void addGroupPane() {
        addNode(service.createWhitePane());
        addNode(service.createTitlePane("集合写真"));
        addNode(createBasicTable(PhotoType.GROUP));//集合写真の表を追加する。
        // The trimming table sits between the basic table and the absentee table only when the
        // order has assembled trimming.
        if (order.hasAssembleTrimming()) {
            addNode(service.createSubTitlePane("トリミング設定"));
            addNode(createTrimIndicationTable(PhotoType.GROUP));
        }
        addNode(service.createSubTitlePane("サブイベント別欠席者情報"));
        addNode(createHasAbsenteeTable(PhotoType.GROUP));
    }

    protected void addSnapSubEventPane() {

        addNode(service.createWhitePane());
        addNode(service.createSubTitlePane("スナップ写真 - サブイベント別設定"));

        // Each snap sub-event adds a name pane followed by its table, in the order of
        // getSubEventList.
        order.getSubEventList(PhotoType.SNAP).stream().forEach(subEvent -> {
            addNode(service.createSubEventNamePane(subEvent));
            addNode(createSubEventTable(subEvent));
        });
    }

    protected void addGroupSubEventPane() {

        addNode(service.createWhitePane());
        addNode(service.createSubTitlePane("集合写真 - サブイベント別設定"));

        order.getSubEventList(PhotoType.GROUP).stream().forEach(subEvent -> {
            addNode(service.createSubEventNamePane(subEvent));
            addNode(createSubEventTable(subEvent));
            addNode(service.createWhitePane());
        });

    }

    /**
     * Both sections use this method. A group type with sample creation on and not complete data
     * gets twelve rows: photo number, sample range, syasyoku/trimming, monitor judge, service
     * item, absentee frame, display type, print type, sample item, background colour, paging and
     * sub-event setting. A snap type with sample creation off gets six.
     */
    protected TableView<SingleValueTableProperty> createBasicTable(PhotoType photoType) {

        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();

        items.add(service.getPhotoNumber(photoType));
        items.add(service.getSampleNumberRange(photoType));

        if (photoType.isGroup()) {
            items.add(service.getAssembleSyasyokuAndTrimming(photoType, null));
        }

        items.add(service.getAssembleMonitorJudge(photoType, null));
        items.add(service.getServiceItem(photoType, null));

        if (photoType.isGroup()) {
            // The complete-data flag is read from this photo type's common type setting.
            GoodsSampleTypeSetting setting = order.getGoodsSampleSetting().getCommonTypeSetting(photoType);
            // 完全データ版ではない場合
            if(!setting.isCompleteData()) {
                items.add(service.getAbsenteeFrame(photoType, null));
            }
        }

        items.add(service.getDisplaySampleType(photoType, null));

        // The global create-sample flag controls four rows together: print type, sample item,
        // background colour and paging.
        if(order.getGoodsSampleSetting().getGlobalSetting().isCreateSample()){
            items.add(service.getPrintType(photoType, null));
            items.add(service.getSampleItem(photoType, null));

            items.add(service.getSampleBackgroundColor(photoType, null));
            items.add(service.getPagingBySubEvent(photoType, null));
        }

        items.add(service.getSubEventSetting(photoType));

        return table;
    }

    /**
     * Unlike createBasicTable, this always adds sample item and background colour whatever the
     * create-sample flag is. It has no photo-number, absentee, display-type, print, paging or
     * sub-event-setting rows, and takes its photo type from the sub-event.
     */
    protected Node createSubEventTable(SubEvent subEvent) {

        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();

        PhotoType photoType = subEvent.getPhotoType();

        items.add(service.getSampleNumberRange(subEvent));

        if (photoType.isGroup()) {
            items.add(service.getAssembleSyasyokuAndTrimming(photoType, subEvent));
        }

        items.add(service.getAssembleMonitorJudge(photoType, subEvent));
        items.add(service.getServiceItem(photoType, subEvent));

        items.add(service.getSampleItem(photoType, subEvent));

        items.add(service.getSampleBackgroundColor(photoType, subEvent));

        return table;
    }
}
