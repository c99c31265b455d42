/*
 * Builds the read-only confirmation view for a SHOMEI order by appending nodes through the
 * inherited addNode, so the order of calls is the display order. The global pane comes first, then
 * a quantity table, a table of shared SHOMEI options and one table per size setting. Every row is
 * a SingleValueTableProperty made by the inherited service. Each section reads the same
 * ShomeiSetting, which getShomeiSetting fetches again from the order on each call.
 */
package jp.norrolor.neosj.controller;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSizeSetting;
import jp.norrolor.neosj.common.util.ShomeiUtils;
import jp.norrolor.neosj.controller.parts.confirm.ConfirmGlobalPaneShomeiController;
import jp.norrolor.neosj.feature.orderHistory.OrderHistoryInputDto;
import jp.norrolor.neosj.feature.tableView.SingleValueTableProperty;

public class ConfirmOrderShomeiController extends ConfirmOrderController {
    public ConfirmOrderShomeiController(Order order) {
        super(order);
    }

    public ConfirmOrderShomeiController(Order order, OrderHistoryInputDto inputDto) {
        super(order, inputDto);
    }

    @Override
    protected void initGlobal() {
        ConfirmGlobalPaneShomeiController controller = new ConfirmGlobalPaneShomeiController(order);
        Pane pane = loadGlobalPane(controller);

        // 全体
        addNode(pane);
        // The listener fires only when the label text changes, so the global pane picks up later
        // edits of the event name, not the text present when it is added.
        stepHeaderController.getEventNameLabel().textProperty().addListener((observable, oldValue, newValue) -> {
            controller.setOrderName(newValue);
        });
    }

    @Override
    protected void initDetail() {
        // 点数
        addQuantityPane();

        // 証明写真
        addShomeiPane();

        // オーダーサイズの詳細
        addSizePane();
    }

    /**
     * Rows come in a fixed order: one photo-number row per sub-event from getAllSubEvent, then the
     * SHOMEI cut count, then the overall quantity, so three sub-events give five rows.
     */
    protected void addQuantityPane() {
        // 点数
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        order.getAllSubEvent().forEach(s -> items.add(service.getPhotoNumber(s)));
        items.add(service.getCutNumber(PhotoType.SHOMEI));
        items.add(service.getShomeiQuantity());
        addNode(service.createWhitePane());
        addNode(table);
    }

    private void addShomeiPane() {
        PhotoType photoType = PhotoType.SHOMEI;
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        
        // 共通
        loopBreak:
        for (ShomeiSizeSetting sizeSetting : getShomeiSetting().getSizeSettingList()) {
            // The first size that is a DL card or DL only adds these rows, and the break stops the
            // loop, so two such sizes still give one file-name row; with no such size the rows are
            // left out.
            if (sizeSetting.isDlCard() || sizeSetting.isDlOnly()) {
                items.add(service.getPrintFolderFileName(photoType));
                // 期間指定
                if (ShomeiUtils.isDlPeriodConfigOn()) {
                    items.add(service.getDownloadableDays(photoType));
                }
                break loopBreak;
            }
        }
        loopBreak:
        for (ShomeiSizeSetting sizeSetting : getShomeiSetting().getSizeSettingList()) {
            // Likewise, the four finishing rows appear once if at least one size is not DL only,
            // and are left out when every size is DL only.
            if (!sizeSetting.isDlOnly()) {
                items.add(service.getSealPasting(photoType));
                items.add(service.getPunching(photoType));
                items.add(service.getFileNamePrint(photoType));
                items.add(service.getClassCardPrint(photoType));
                break loopBreak;
            }
        }
        items.add(service.getCreateDataDisc(photoType));
        items.add(service.getShomeiAssembleTrimming(photoType));
        // 一括トリミング指定時のみ表示
        if (getShomeiSetting().isAssembleTrimming()) {
            items.add(service.getMarginTrimmingType(photoType));
            items.add(service.getSchoolBadgeTrimmingType(photoType));
        }
        
        addNode(service.createWhitePane(40.0));
        addNode(table);
    }

    private void addSizePane() {
        addNode(service.createWhitePane(40.0));
        addNode(service.createSubTitlePane("オーダーサイズの詳細"));

        List<ShomeiSizeSetting> sizeSettingList = getShomeiSetting().getSizeSettingList();
        // Each size gets a name pane, its table and a 40.0 spacer, in list order; an empty list
        // leaves only the spacer and the section title.
        sizeSettingList.forEach(sizeSetting -> {
            addNode(service.createShomeiSizeNamePane(sizeSetting));
            addNode(createShomeiSizeTable(sizeSetting));
            addNode(service.createWhitePane(40.0));
        });
    }

    /**
     * The face-size and top-offset rows are always present, but their values are set to an empty
     * string when assembled trimming is off; the per-size quantity row is added only for sizes
     * that are not DL only.
     */
    private TableView<SingleValueTableProperty> createShomeiSizeTable(ShomeiSizeSetting sizeSetting) {
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();

        SingleValueTableProperty size = service.getFaceSize(sizeSetting);
        SingleValueTableProperty top = service.getTopOffset(sizeSetting);
        if (!getShomeiSetting().isAssembleTrimming()) {
            size.setValue("");
            top.setValue("");
        }

        items.add(size);
        items.add(top);
        if (!sizeSetting.isDlOnly()) {
            items.add(service.getShomeiQuantity(sizeSetting));
        }

        return table;
    }

    private ShomeiSetting getShomeiSetting() {
        // The lookups are chained with no null checks, so if any step returns null this throws
        // NullPointerException.
        return order.getGoodsSampleSetting().getCommonTypeSetting(PhotoType.SHOMEI).getShomeiSetting();
    }
}
