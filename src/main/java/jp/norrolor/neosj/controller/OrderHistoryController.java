/*
 * Drives the order-history screen: on initialize it purges out-of-date order data, loads the saved
 * order summaries, keeps only those whose send state is COMPLETE, and fills the table.
 * orderSummaryList is the master list, and search() rebuilds the table rows from it by filtering
 * on the search field, then reselects the previously selected summary by identity. Selection
 * changes show, hide and refill the detail pane. The detail, receipt and copy actions reload the
 * full Order from the selected summary's save directory. The detail action also stores the search
 * text and selected save directory in a DTO that is handed to the confirm controller, and the DTO
 * constructor of this class restores both.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.EntityDeserializeException;
import jp.norrolor.neosj.common.entity.api.eventStatus.ApiGetEventStatusResponse;
import jp.norrolor.neosj.common.entity.api.eventStatus.EventStatus;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderSummary;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.FileDownloadUtils;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.OrderResendingConfirmDialog;
import jp.norrolor.neosj.controller.factory.StepControllerFactory;
import jp.norrolor.neosj.feature.orderHistory.OrderHistoryInputDto;
import jp.norrolor.neosj.feature.tableView.OrderHistoryTableProperty;
import jp.norrolor.neosj.feature.tableView.ResizePolicy;

public class OrderHistoryController extends AbstractController {

    // view
    @FXML
    private TextField searchTextField;
    @FXML
    private TableView<OrderHistoryTableProperty> orderHistoryTableView;
    @FXML
    private TableColumn<OrderHistoryTableProperty, String> statusColumn;
    @FXML
    private TableColumn<OrderHistoryTableProperty, String> okyakusamaBangoColumn;
    @FXML
    private TableColumn<OrderHistoryTableProperty, String> orderDateColumn;
    @FXML
    private TableColumn<OrderHistoryTableProperty, String> serviceNameColumn;
    @FXML
    private TableColumn<OrderHistoryTableProperty, String> orderNameColumn;
    @FXML
    private Pane selectedPane;
    @FXML
    private VBox historyInfoBox;
    @FXML
    private Text serviceNameLabel;
    @FXML
    private Text orderNameLabel;
    @FXML
    private TextFlow idTextFlow;
    @FXML
    private Text idLabel;
    @FXML
    private TextFlow orderStartDateTextFlow;
    @FXML
    private Text orderStartDateLabel;

    // Member
    private List<OrderSummary> orderSummaryList;

    // searchConditions
    private OrderHistoryInputDto orderHistoryInputDto;

    // NeosApi
    private NeosApi neosApi = new NeosApi();

    /**
     * 画面初期表示用コンストラクタ。
     */
    public OrderHistoryController() {
    }

    /**
     * 画面復帰用コンストラクタ。
     *
     * @param orderHistoryInputDto 画面入力情報
     */
    public OrderHistoryController(OrderHistoryInputDto orderHistoryInputDto) {
        this();
        // Read only by initView; when it is null, no search text or selection is restored.
        this.orderHistoryInputDto = orderHistoryInputDto;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // 古いデータを削除
        Order.cleanOutOfDateOrderDatas();

        // Order matters: the table items are built from orderSummaryList, and initView reads those
        // items and the selection.
        loadOrderSummary();
        initEventTable();
        initView();
    }

    private void loadOrderSummary() {
        // Summaries in any other send state never reach the table and cannot be found by search.
        orderSummaryList = Order.loadSummaries().stream()
            .filter(s -> SendState.COMPLETE.equals(s.getSendState()))
            .collect(Collectors.toList());
    }

    /**
     * PropertyValueFactory resolves each name against OrderHistoryTableProperty, through a
     * matching xxxProperty() method or getter, so renaming one side leaves that column blank.
     */
    private void initEventTable() {
        // 列にPropertyをセット
        statusColumn.setCellValueFactory(new PropertyValueFactory<>("status"));
        okyakusamaBangoColumn.setCellValueFactory(new PropertyValueFactory<>("okyakusamaBango"));
        orderDateColumn.setCellValueFactory(new PropertyValueFactory<>("orderDate"));
        serviceNameColumn.setCellValueFactory(new PropertyValueFactory<>("serviceName"));
        orderNameColumn.setCellValueFactory(new PropertyValueFactory<>("orderName"));

        // 列幅調整のポリシーを設定
        ResizePolicy.setLastColumnResizePolicy(orderHistoryTableView);

        // データが無い場合の表示
        orderHistoryTableView.setPlaceholder(new Label(""));

        // テーブルにデータ設定
        orderHistoryTableView.getItems().addAll(getEventTableItems());

        // 選択変更のイベントハンドラ
        orderHistoryTableView.getSelectionModel().selectedItemProperty().addListener(
            (observable, oldSelection, newSelection) ->
                selectedHistoryOnChange(observable, oldSelection, newSelection));
    }

    /**
     * The pane is refreshed first so it is hidden when there is no selection; selecting a restored
     * row fires the listener, which refreshes it again.
     */
    private void initView() {
        // ビューのリフレッシュ
        refreshView();

        // 検索条件が有れば反映
        if (orderHistoryInputDto != null) {
            searchTextField.setText(orderHistoryInputDto.getSearchText());

            // Matches the restored row by save directory because the table holds new property
            // objects, not the ones that existed before the screen was left.
            OrderHistoryTableProperty selected = orderHistoryTableView.getItems().stream()
                .filter(p -> p.getSummary().getSaveDir().equals(orderHistoryInputDto.getSelectedOrderSaveDir()))
                .findFirst().orElse(null);
            orderHistoryTableView.getSelectionModel().select(selected);
        }
        // Reapplies the restored search text to the table while keeping the restored selection if
        // that row still passes the filter.
        search();
        // Deferred with runLater so the focus request runs after initialization returns rather
        // than while the view is still being built.
        Platform.runLater(() -> searchTextField.requestFocus());
    }

    private List<OrderHistoryTableProperty> getEventTableItems() {
        return orderSummaryList.stream()
            .map(OrderHistoryTableProperty::new)
            .collect(Collectors.toList());
    }

    /**
     * The listener's arguments are ignored; refreshView reads the current selection straight from
     * the table.
     */
    private void selectedHistoryOnChange(
        ObservableValue<? extends OrderHistoryTableProperty> observable,
        OrderHistoryTableProperty oldSelection,
        OrderHistoryTableProperty newSelection) {
        refreshView();
    }

    @FXML
    private void searchTextFieldOnAction(ActionEvent event) {
        search();
    }

    @FXML
    private void searchButtonOnAction(ActionEvent event) {
        search();
    }

    @FXML
    private void returnButtonOnAction(ActionEvent event) {
        transitionToTop();
    }

    @FXML
    private void returnToTopButtonOnAction(ActionEvent event) {
        transitionToTop();
    }

    @FXML
    private void configureButtonOnAction(ActionEvent event) {
        transitionTo(new ConfigMenuController());
    }

    @FXML
    private void detailButtonOnAction(ActionEvent event) {
        transitionTo(createConfirmOrderController());
    }

    @FXML
    private void receiptButtonOnAction(ActionEvent event) {
        // The receipt URL comes from the fully loaded order, not from the summary shown in the
        // table.
        Order srcOrder = loadSelectedOrder();
        String url = srcOrder.getSendOrderInfo().getReceiptUrl();

        Scene scene = ((Node) event.getSource()).getScene();
        Stage stage = (Stage) scene.getWindow();

        try {
            // The stage is passed so the save dialog is owned by this window and the file can take
            // its default name from the response.
            FileDownloadUtils.saveAsDefaultResponseFileName(url, stage);
        } catch (Exception e) {
            showErrorDialog("オーダーシートのダウンロード中に\nエラーが発生しました。");
            // After the user has seen the dialog, the failure is rethrown wrapped with the URL, so
            // the handler still ends with an exception.
            throw new NeosRuntimeException(
                String.format("オーダーシートのダウンロード処理に失敗しました。url=%s", url), e);
        }
    }

    @FXML
    private void copyButtonOnAction(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog(
            "確認ダイアログ", "このオーダーを複製して\n編集しますか？");
        if (dialog.confirm()) {
            Order srcOrder = loadSelectedOrder();

            // 注文リセンドの確認
            if (!confirmEventOrderResending(srcOrder)) {
                return;
            }

            try {
                // 複製したオーダーで入力画面に遷移する。
                Order copyOrder = srcOrder.getCopyOrder();
                transitionTo(StepControllerFactory.create(copyOrder));

            } catch (Exception e) {
                showErrorDialog("注文情報の複製に失敗しました。");
                // The original exception is rethrown unchanged after the user is told.
                throw e;
            }
        }
    }

    @FXML
    private void deleteButtonOnAction(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog(
            "確認ダイアログ", "このオーダーを削除しますか？");
        if (dialog.confirm()) {
            OrderSummary summary = getSelectedHistorySummary();
            // Deletes the stored data first, then drops the summary from the master list, so
            // search() rebuilds the table without it and finds no row to reselect.
            Order.deleteOrderDatas(summary);
            orderSummaryList.remove(summary);
            search();
        }
    }

    /**
     * Items are replaced, not filtered in place.
     */
    private void search() {
        // The selected summary is captured before the items are cleared, because clearing the
        // items also clears the selection.
        OrderSummary tempSummary = getSelectedHistorySummary();
        List<OrderHistoryTableProperty> items = searchByConditions();
        orderHistoryTableView.getItems().clear();
        orderHistoryTableView.getItems().addAll(items);
        // The reselection matches by identity: the new rows wrap the same summary objects that are
        // held in orderSummaryList.
        selectOrderHistoryTableRow(tempSummary);
    }

    private List<OrderHistoryTableProperty> searchByConditions() {
        // The match is a case-sensitive substring test on the event ID or the order name. Empty
        // text matches every summary because contains("") is true. For example, "12" matches an ID
        // "A123" or a name "order12". A null event ID can match only through the name.
        Stream<OrderSummary> searchResults = orderSummaryList.stream().filter((summary) -> {
            String searchText = searchTextField.getText();
            boolean containsId = summary.getEventId() != null && summary.getEventId().contains(searchText);
            boolean containsName = summary.getOrderName().contains(searchText);
            return containsId || containsName;
        });
        return searchResults
            .map(OrderHistoryTableProperty::new)
            .collect(Collectors.toList());
    }

    /**
     * Runs on every selection change and after each initial load, so the pane shows only while a
     * row is selected.
     */
    private void refreshView() {
        if (getSelectedHistorySummary() == null) {
            selectedPane.setVisible(false);

        } else {
            selectedPane.setVisible(true);
            refreshHistoryInfoView();
        }
    }

    /**
     * Labels are always filled, even for non-event menus whose ID and start-date rows are then
     * kept out of the box.
     */
    private void refreshHistoryInfoView() {
        OrderSummary summary = getSelectedHistorySummary();

        serviceNameLabel.setText(summary.getMenuType().getName());
        orderNameLabel.setText(summary.getOrderName());
        idLabel.setText(summary.getEventId());
        orderStartDateLabel.setText(
            formatOrderStartDate(summary.getEventOrderStartDateTime()));

        // イベント注文の表示調整
        historyInfoBox.getChildren().remove(idTextFlow);
        // Both flows are removed first so they can be re-added without a duplicate-child error.
        // Each one is then inserted just before the box's last child. With children [service,
        // name, last], the ID lands at index 2 and the start date at index 3, giving [service,
        // name, id, start, last].
        historyInfoBox.getChildren().remove(orderStartDateTextFlow);
        if (summary.getMenuType().isEventMenu()) {
            historyInfoBox.getChildren().add(
                historyInfoBox.getChildren().size() - 1, idTextFlow);
            historyInfoBox.getChildren().add(
                historyInfoBox.getChildren().size() - 1, orderStartDateTextFlow);
        }
    }

    /**
     * A null start time gives an empty label. Otherwise only the date part is shown, in
     * year-month-day order, and the time is dropped.
     */
    private String formatOrderStartDate(LocalDateTime orderStartDateTime) {
        if (orderStartDateTime == null) {
            return "";
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return orderStartDateTime.format(formatter);
    }

    /**
     * A null summary clears the selection. A summary that has been filtered out or deleted finds
     * no row, so select receives null.
     */
    private void selectOrderHistoryTableRow(OrderSummary summary) {
        if (summary == null) {
            orderHistoryTableView.getSelectionModel().clearSelection();
            return;
        }
        OrderHistoryTableProperty property = orderHistoryTableView.getItems().stream()
            .filter(p -> p.getSummary() == summary)
            .findFirst()
            .orElse(null);
        orderHistoryTableView.getSelectionModel().select(property);
    }

    /**
     * Returns null when nothing is selected; callers such as refreshView use that as the
     * no-selection signal.
     */
    private OrderSummary getSelectedHistorySummary() {
        OrderHistoryTableProperty property = orderHistoryTableView
            .getSelectionModel().getSelectedItem();
        if (property == null) {
            return null;
        }
        return property.getSummary();
    }

    /**
     * A deserialization failure is turned into an unchecked exception after the error dialog, so
     * callers need no checked handling.
     */
    private Order loadSelectedOrder() {
        try {
            return Order.loadOrder(getSelectedHistorySummary().getSaveDir());
        } catch (EntityDeserializeException e) {
            showErrorDialog("注文情報の読み込みに失敗しました。");
            throw new NeosRuntimeException("注文情報の読み込みに失敗しました。", e);
        }
    }

    private ConfirmOrderController createConfirmOrderController() {

        // 注文情報を取得
        Order order = loadSelectedOrder();

        // A fresh DTO replaces any restored one, so it records the current search text and
        // selection for the next time this screen is built.
        orderHistoryInputDto = new OrderHistoryInputDto();
        orderHistoryInputDto.setSearchText(searchTextField.getText());
        orderHistoryInputDto.setSelectedOrderSaveDir(
            getSelectedHistorySummary().getSaveDir());

        // メニュータイプにより振り分け
        switch (order.getMenuType()) {
            case SNAPSNAP:
                return new ConfirmOrderSnaSeriesController(order, orderHistoryInputDto);

            case SNAPPARK:
                return new ConfirmOrderSnaSeriesController(order, orderHistoryInputDto);

            case OMAKASE:
                return new ConfirmOrderOmakaseController(order, orderHistoryInputDto);

            case GROUP_PHOTO:
                return new ConfirmOrderGroupPhotoController(order, orderHistoryInputDto);

            case SHOMEI:
                return new ConfirmOrderShomeiController(order, orderHistoryInputDto);

            case DIGICAME_PRINT:
                return new ConfirmOrderDigicamePrintController(order, orderHistoryInputDto);

            case QUICK_UPLOAD:
                return new ConfirmOrderQuickUploadController(order, orderHistoryInputDto);

            default:
                // 対象外のメニューが選択された場合
                throw new NeosRuntimeException("対象外のメニュータイプが選択されています。");
        }
    }

    /**
     * イベントメニューの確認とダイアログの表示。
     *
     * @return true:処理続行、false:それ以外
     */
    private boolean confirmEventOrderResending(Order order) {
        // Non-event menus skip the server check and always continue.
        if (order.getMenuType().isEventMenu()) {
            EventStatus eventStatus = fetchEventStatus(order);
            // Null means the status could not be fetched; fetchEventStatus has already shown the
            // error, so the caller stops.
            if (eventStatus == null) {
                return false;
            }
            // 申し込み前であれば確認ダイアログ表示は必要ない。
            if (!eventStatus.isBeforeSent()) {
                // 再注文の場合は確認ダイアログを表示
                OrderResendingConfirmDialog dialog = new OrderResendingConfirmDialog();
                // Only an event that has already been sent needs this extra confirmation before a
                // copied order is created.
                if (!dialog.confirm()) {
                    return false;
                }
            }
        }
        return true;
    }

    private EventStatus fetchEventStatus(Order order) {
        try {
            // Looks up the status by the order's event ID. An error response shows the server's
            // display message, and any exception shows a generic communication error; both return
            // null.
            ApiGetEventStatusResponse response = neosApi.fetchEventStatus(order.getEvent().getId());
            if (response.isError()) {
                showErrorDialog(response.getDisplayErrorMessage());
                return null;
            }
            return response.getResult().getEvent().getStatus();

        } catch (Exception e) {
            // メッセージを出力して処理続行出来ないようにしている。
            showErrorDialog("通信エラーが発生しました");
            return null;
        }
    }

    @FXML
    private void clearButtonOnAction(ActionEvent event) {
        // Clearing the text and reusing the search handler shows every COMPLETE summary again
        // while keeping the current selection.
        searchTextField.setText("");
        searchButtonOnAction(event);
    }
}
