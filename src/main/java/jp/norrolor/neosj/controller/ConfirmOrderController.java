/*
 * Base screen controller that serves as both the pre-send "入稿内容の確認" step and the "発注履歴 - 詳細" view,
 * choosing the mode from the order's send state. The mode sets the title, which button pane is
 * visible, and whether the step box is kept. initialize runs the superclass setup, then the
 * subclass hooks initGlobal and initDetail, which stack panes into containerBox through addNode.
 * The button handlers download the receipt, copy the order into a new step flow, delete the order,
 * or go back to history. Shared helpers renumber sample numbers with or without zero-quantity
 * photos and prune zero prints, for subclasses to call around navigation and saving.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.api.eventStatus.ApiGetEventStatusResponse;
import jp.norrolor.neosj.common.entity.api.eventStatus.EventStatus;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.FileDownloadUtils;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.OrderResendingConfirmDialog;
import jp.norrolor.neosj.controller.factory.StepControllerFactory;
import jp.norrolor.neosj.feature.confirmOrder.ConfirmOrderService;
import jp.norrolor.neosj.feature.orderHistory.OrderHistoryInputDto;
import jp.norrolor.neosj.feature.tableView.SingleValueTableProperty;

/**
 * 確認画面の基底クラス<br>
 * 入稿内容の確認画面と発注履歴の詳細画面を兼ねる
 */
public abstract class ConfirmOrderController extends StepController {

    // WebAPI呼び出し用
    private NeosApi neosApi = new NeosApi();

    // パーツ

    @FXML
    protected VBox containerBox;

    @FXML
    protected Pane stepButtonPane;

    @FXML
    protected Pane historyButtonPane;

    // フィールド

    /**
     * 確認画面の表示内容を構築するサービス
     */
    protected ConfirmOrderService service;

    /**
     * Only the two-argument constructor sets this field; otherwise it stays null, and that null is
     * what the back-to-history button passes to OrderHistoryController.
     */
    private OrderHistoryInputDto orderHistoryInputDto;

    // コンストラクタ

    public ConfirmOrderController(Order order) {
        super(order);
        this.service = new ConfirmOrderService(order);
    }

    public ConfirmOrderController(Order order, OrderHistoryInputDto orderHistoryInputDto) {
        this(order);
        this.orderHistoryInputDto = orderHistoryInputDto;
    }

    // JavaFX

    @Override
    public String getFxml() {
        return "ConfirmOrder.fxml";
    }

    @Override
    protected String getScreenTitle() {
        // BEFORE_SENT means the order is still being entered, so it is the input step; any other
        // send state is treated as history detail.
        if (isInputStep()) {
            return "入稿内容の確認";
        } else {
            return "発注履歴 - 詳細";
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
        // The global pane is appended before the detail panes, so it stays at the top of
        // containerBox; the visibility switch runs last.
        initGlobal();
        initDetail();
        initDisplay();
    }

    private void initDisplay() {
        boolean isStep = isInputStep();
        // ステップ画面用のボタンと履歴画面用のボタンの表示切替
        stepButtonPane.setVisible(isStep);
        historyButtonPane.setVisible(!isStep);
        // In history mode the step indicator is cleared, because there is no step sequence to
        // show.
        if (!isStep) {
            // ステップ表示の削除
            stepBoxController.clearStepBox();
        }
    }

    /**
     * 「発注履歴詳細」と「入稿内容の確認」で挙動を変える必要がある場合に利用
     */
    protected boolean isInputStep() {
        return SendState.BEFORE_SENT.equals(this.order.getSendOrderInfo().getSendState());
    }

    protected abstract void initGlobal();

    protected abstract void initDetail();

    /**
     * Each of these three builders fills a fresh single-value table with the service's rows for
     * one photo type, so subclasses can drop them straight into addNode.
     */
    protected Node createSampleNumberRangeTable(PhotoType photoType) {
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        items.addAll(service.getSampleNumberRangeList(photoType));
        return table;
    }

    protected Node createTrimIndicationTable(PhotoType photoType) {
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        items.addAll(service.getTrimIndicationList(photoType));
        return table;
    }

    protected Node createHasAbsenteeTable(PhotoType photoType) {
        TableView<SingleValueTableProperty> table = service.createSingleValueTable();
        ObservableList<SingleValueTableProperty> items = table.getItems();
        items.addAll(service.getHasAbsenteeList(photoType));
        return table;
    }

    protected void addNode(Node node) {
        containerBox.getChildren().add(node);
    }

    protected Pane loadGlobalPane(AbstractController controller) {
        // Loads the confirm part FXML bound to the given controller and casts its root to Pane.
        return (Pane) NeosApp.loadFXML(controller, "parts", "confirm");
    }

    // イベント

    @FXML
    private void receiptButtonOnAction(ActionEvent event) {
        String url = order.getSendOrderInfo().getReceiptUrl();
        // The owning Stage is taken from the clicked button's window and handed to the download
        // utility.
        Scene scene = ((Node) event.getSource()).getScene();
        Stage stage = (Stage) scene.getWindow();
        try {
            FileDownloadUtils.saveAsDefaultResponseFileName(url, stage);
        } catch (Exception e) {
            // The dialog is shown before the wrapped exception is thrown, so the user sees the
            // message even though the failure still propagates with the URL attached.
            showErrorDialog("オーダーシートのダウンロード中に\nエラーが発生しました。");
            throw new NeosRuntimeException(
                    String.format("オーダーシートのダウンロード処理に失敗しました。url=%s", url), e);
        }
    }

    @FXML
    private void copyButtonOnAction(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("確認ダイアログ", "このオーダーを複製して\n編集しますか？");
        boolean confirm = dialog.confirm();
        if (confirm) {
            // Copying needs two approvals: the generic yes/no, then the event resend check;
            // declining either leaves the screen unchanged.
            if (!confirmEventOrderResending()){
                return;
            }
            try {
                Order copyOrder = order.getCopyOrder();
                // The copy, not the original, starts a new step flow, with the controller type
                // chosen by StepControllerFactory.
                transitionTo(StepControllerFactory.create(copyOrder));
            } catch (Exception e) {
                showErrorDialog("注文情報の複製に失敗しました。");
                throw e;
            }
        }
    }

    @FXML
    private void deleteButtonOnAction(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("確認ダイアログ", "このオーダーを削除しますか？");
        boolean confirm = dialog.confirm();
        if (confirm) {
            order.delete();
            // After deletion a new history screen opens without the saved DTO, unlike the back
            // button.
            transitionTo(new OrderHistoryController());
        }
    }

    @FXML
    private void backToHistoryButtonOnAction(ActionEvent event) {
        transitionTo(new OrderHistoryController(orderHistoryInputDto));
    }

    /**
     * イベントメニュー以外の場合は確認の必要はないのでそのままtrue
     * @return 複製を続行する場合はtrue、そうでない場合はfalse
     */
    private boolean confirmEventOrderResending() {
        // イベントメニューの注文の場合のみ確認する
        if (order.getMenuType().isEventMenu()) {
            // イベントステータスを取得
            EventStatus eventStatus = fetchEventStatus();
            // A null result means fetchEventStatus has already shown its own error dialog, so the
            // copy stops here without another message.
            if (eventStatus == null){
                // イベントステータスの取得に失敗
                return false;
            }
            // 送信前でない場合は再送信の確認を行う
            if (!eventStatus.isBeforeSent()) {
                // The event has left the before-sent state, so the user must confirm that copying
                // may lead to sending again.
                OrderResendingConfirmDialog dialog = new OrderResendingConfirmDialog();
                if (!dialog.confirm()) {
                    return false;
                }
            }
        }
        // Reached for non-event menus and for event orders whose event is still before sent.
        return true;
    }

    /**
     * 注文のイベントのステータスを取得
     * @return イベントステータス、取得に失敗した場合はnull
     */
    private EventStatus fetchEventStatus() {
        try {
            ApiGetEventStatusResponse response = neosApi.fetchEventStatus(order.getEvent().getId());
            // An API-level error shows the server-supplied message; any thrown exception shows a
            // generic network error; both return null.
            if (response.isError()) {
                showErrorDialog(response.getDisplayErrorMessage());
                return null;
            }
            return response.getResult().getEvent().getStatus();
        } catch (Exception e) {
            showErrorDialog("通信エラーが発生しました");
            return null;
        }
    }

    // 0枚プリントのある場合の処理用

    protected void assignSampleNoExcludesZeroPrint() {
        // Runs only in auto mode; manually set sample numbers are left alone.
        if (order.getSampleNoMode().isAuto()) {
            // サンプルNo.を順にセットし直す
            AtomicInteger sampleNo = new AtomicInteger(1);
            // Numbering runs across all subevents in order, continuing from one subevent to the
            // next; AtomicInteger serves as a mutable counter the lambda can capture.
            order.getAllSubEvent()
                    .flatMap(s -> s.getSortedOrderPhotoInfoStream())
                    .forEach(p -> {
                        // Example: quantities 2,0,3,0 give sample numbers 1,1,2,2, since a
                        // zero-print photo reuses the previous number without advancing the
                        // counter; a zero-print photo at the very start gets 0.
                        if (p.getQuantity() == 0) {
                            // 0枚プリントは採番せず直前のサンプルNo.をセットする
                            p.setSampleNo(sampleNo.get() - 1);
                        } else {
                            p.setSampleNo(sampleNo.getAndIncrement());
                        }
                    });
        }
    }

    protected void assignSampleNoIncludesZeroPrint() {
        if (order.getSampleNoMode().isAuto()) {
            // 0枚プリントも含めてサンプルNo.を順にセットし直す
            AtomicInteger sampleNo = new AtomicInteger(1);
            // Example: quantities 2,0,3 give sample numbers 1,2,3, with zero prints taking their
            // own number.
            order.getAllSubEvent()
                    .flatMap(s -> s.getSortedOrderPhotoInfoStream())
                    .forEach(p -> p.setSampleNo(sampleNo.getAndIncrement()));
        }
    }

    protected boolean isAllZeroPrint(SubEvent subEvent) {
        // True when the quantities sum to 0, which also holds for a subevent with no photos at
        // all.
        return 0 == subEvent.getAllOrderPhotoInfoStream()
                .mapToInt(p -> p.getQuantity())
                .sum();
    }


    /**
     * 枚数が0の注文写真情報と、すべて0枚プリントのサブイベントを削除する
     */
    protected void deleteZeroPrint() {
        order.getAllSubEvent().forEach(subEvent -> {
            // Zero-quantity photos are collected into a list first and removed afterward, so the
            // subevent's photo collection is not changed while it is being streamed.
            List<OrderPhotoInfo> zeroPrintPhotoInfoList = subEvent.getAllOrderPhotoInfoStream()
                    .filter(p -> 0 == p.getQuantity())
                    .collect(Collectors.toList());
            if (0 < zeroPrintPhotoInfoList.size()) {
                zeroPrintPhotoInfoList.forEach(p -> subEvent.removeOrderPhotoInfo(p));
            }
        });
        // Second pass: a subevent whose photos were all zero prints is now empty (sum 0), so it
        // and any subevent that was already empty get removed from the order.
        order.getAllPhotoType().forEach(photoType -> {
            List<SubEvent> zeroPrintSubEventList = order.getSubEventList(photoType).stream()
                    .filter(s -> isAllZeroPrint(s))
                    .collect(Collectors.toList());
            if (0 < zeroPrintSubEventList.size()) {
                zeroPrintSubEventList.forEach(s -> order.removeSubEvent(s));
            }
        });
    }
}
