/*
 * Backs one row of a JavaFX work-status table built from an OrderSummary. The constructor stores
 * the summary and then builds the row's cells: a menu-type label box, a formatted date string, an
 * order-name box, a status box, and a box holding a rerun button and a delete button. Each cell is
 * wrapped in a property that table columns can bind to. refresh swaps in a new summary but
 * rebuilds only the date and the status, so the menu type, name and buttons keep the nodes first
 * built. After both the constructor and refresh, the rerun button's visibility is set from the
 * send state, and callers attach handlers through getRerunButton and getDeleteButton.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.OrderSummary;
import jp.norrolor.neosj.common.entity.order.SendState;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.node.DeleteButton;
import jp.norrolor.neosj.common.ui.node.ImageButton;
import jp.norrolor.neosj.common.util.DateUtils;

public class WorkStatusTableProperty {
    private ObjectProperty<HBox> menuType;
    private StringProperty date;
    private ObjectProperty<HBox> name;
    private ObjectProperty<HBox> status;
    private ObjectProperty<HBox> button;

    private OrderSummary orderSummary;
    private ImageButton rerunButton;
    private ImageButton deleteButton;

    /**
     * orderSummary must be assigned before the generators run, since each one reads it.
     * generateButtonNode must also run before controlRerunButtonVisibility, which dereferences the
     * rerunButton that generateButtonNode creates.
     */
    public WorkStatusTableProperty(OrderSummary orderSummary) {
        this.orderSummary = orderSummary;

        this.menuType =
            new SimpleObjectProperty<>(generateMenuTypeNode());
        this.date =
            new SimpleStringProperty(generateEventOrderStartDate());
        this.name =
            new SimpleObjectProperty<>(generateMessageNode());
        this.status =
            new SimpleObjectProperty<>(generateStatusNode());
        this.button =
            new SimpleObjectProperty<>(generateButtonNode());

        controlRerunButtonVisibility();
    }

    /**
     * 送信状態の更新日をString型へ変換
     *
     * @return 送信状態の更新日
     */
    private String generateEventOrderStartDate() {
        // With no send-state update time, the cell shows a run of spaces instead of a date.
        // Otherwise the time is formatted with the pattern yyyy/MM/dd.
        String dateStr = "          ";
        if(orderSummary.getSendStateUpdateDateTime() != null) {
            dateStr = DateUtils.dateTimeToString(orderSummary.getSendStateUpdateDateTime(), "yyyy/MM/dd");
        }
        return dateStr;
    }

    /**
     * A new status HBox is created and set, so the status cell sees a property change. The
     * menu-type and name cells keep nodes built from the previous summary.
     */
    public void refresh(OrderSummary orderSummary) {
        this.orderSummary = orderSummary;

        this.date.setValue(generateEventOrderStartDate());
        this.status.setValue(generateStatusNode());

        controlRerunButtonVisibility();
    }

    /**
     * オーダー名ノードを作成
     *
     * @return 作成したオーダー名ノード
     */
    private HBox generateMessageNode() {
        Label nameLabel = new Label(orderSummary.getOrderName());

        nameLabel.setMaxHeight(40);
        nameLabel.setPrefHeight(20);
        nameLabel.setWrapText(true);
        nameLabel.setAlignment(Pos.CENTER_LEFT);

        HBox ret = new HBox(nameLabel);

        return ret;
    }

    /**
     * メニュータイプのノードを作成
     *
     * @return 作成したメニュータイプのノード
     */
    private HBox generateMenuTypeNode() {
        Label label = new Label(orderSummary.getMenuType().getLabelName());
        label.setMinHeight(25);
        label.setMinWidth(50);
        label.getStyleClass().add("menu-type");
        label.setAlignment(Pos.CENTER);

        HBox box = new HBox(label);
        box.setAlignment(Pos.CENTER);

        return box;
    }

    /**
     * 再実行ボタン、削除ボタンが表示されているノードを作成
     *
     * @return 再実行ボタン、削除ボタンのノード
     */
    private HBox generateButtonNode() {
        // The buttons are kept in fields so their visibility can be toggled later and callers can
        // attach handlers. The right padding of 10 keeps them off the cell's edge.
        rerunButton = new ImageButton(Images.REFRESH_ICON);
        rerunButton.setMaxHeight(20);

        deleteButton = new DeleteButton();

        HBox box = new HBox(rerunButton, deleteButton);
        box.setSpacing(5);
        box.setAlignment(Pos.CENTER);
        box.setPadding(new Insets(0, 10, 0, 0));

        return box;
    }

    /**
     * ステータスのノードを作成
     *
     * @return ステータスのノード
     */
    private HBox generateStatusNode() {
        Label label = new Label(this.generateStatusText());
        label.setMaxHeight(40);
        label.setPrefHeight(20);
        label.setAlignment(Pos.CENTER_LEFT);

        return new HBox(label);
    }

    /**
     * 一覧テーブル表示用のステータステキストを作成
     *
     * @return ステータステキスト
     */
    private String generateStatusText() {
        // The verb depends on the import mode: media imports read 出力 and all others read 送信. For
        // example, a media import in COMPLETE yields 出力完了 followed by two full-width spaces.
        String sendMessage = "";
        if (orderSummary.getImportType().equals(ImportMode.IMPORT_MODE_MEDIA)) {
            sendMessage = "出力";
        } else {
            sendMessage = "送信";
        }

        // Most texts are padded with full-width spaces to six characters per line, and the two
        // stop states add a second line naming the cause. All intermediate processing states give
        // the same "in progress" text. DOWNLOADING_ORDERSHEET and WRITING_MEDIA return 出力中
        // whatever the import mode, and an unlisted state gives an empty string.
        switch (orderSummary.getSendState()) {
            case BEFORE_SENT:
                return String.format("未%s　　　", sendMessage);
            case SEND_RETRY_WAIT:
                return String.format("再%s待機中", sendMessage);
            case SEND_WAIT:
                return String.format("%s待機中　", sendMessage);
            case CREATING_STRING_IMAGES:
                return String.format("%s中　　　", sendMessage);
            case CALCULATING_PHOTO_FILES_SIZE:
                return String.format("%s中　　　", sendMessage);
            case GETTING_OKYAKUSAMA_BANGO:
                return String.format("%s中　　　", sendMessage);
            case ASSIGNING_SEQUENCE:
                return String.format("%s中　　　", sendMessage);
            case SENDING_NE_2_1_1:
                return String.format("%s中　　　", sendMessage);
            case SENDING_NE_2_1_2:
                return String.format("%s中　　　", sendMessage);
            case SENDING_NE_2_1_3:
                return String.format("%s中　　　", sendMessage);
            case DOWNLOADING_ORDERSHEET:
                return "出力中";
            case WRITING_MEDIA:
                return "出力中";
            case COMPLETE:
                return String.format("%s完了　　", sendMessage);
            case ERROR_SEND_STOP:
                return String.format("%s停止　　\n(エラー)　　", sendMessage);
            case USER_SEND_STOP:
                return String.format("%s停止　　\n(ユーザ操作)", sendMessage);
            default:
                return "";
        }
    }

    /**
     * 再実行ボタンの表示・非表示を制御
     *
     * 送信ステータスが’送信停止’であれば表示、それ以外は非表示。
     */
    private void controlRerunButtonVisibility() {
        // The button shows for both the user-initiated and the error stop states. The constant is
        // the receiver of equals, so a null send state simply hides the button.
        if (SendState.USER_SEND_STOP.equals(orderSummary.getSendState()) || SendState.ERROR_SEND_STOP.equals(orderSummary.getSendState())) {
            rerunButton.setVisible(true);
        } else {
            rerunButton.setVisible(false);
        }
    }

    public ObjectProperty<HBox> menuTypeProperty() {
        return this.menuType;
    }

    public StringProperty dateProperty() {
        return this.date;
    }

    public ObjectProperty<HBox> nameProperty() {
        return this.name;
    }

    public ObjectProperty<HBox> statusProperty() {
        return this.status;
    }

    public ObjectProperty<HBox> buttonProperty() {
        return this.button;
    }

    public OrderSummary getOrderSummary() {
        return this.orderSummary;
    }

    public ImageButton getRerunButton() {
        return this.rerunButton;
    }

    public ImageButton getDeleteButton() {
        return this.deleteButton;
    }
}
