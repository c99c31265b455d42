/*
 * Builds the cells of one row in the saved file list from an order summary: a styled menu type
 * label, the start date as text, a wrapping label with the order name, and open and delete buttons
 * that callers take from the getters to attach handlers. All cells are built once in the
 * constructor, and nothing here re-reads the summary afterwards.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.OrderSummary;
import jp.norrolor.neosj.common.ui.node.DeleteButton;
import jp.norrolor.neosj.common.ui.node.ImageButton;
import jp.norrolor.neosj.common.util.DateUtils;

import lombok.Getter;

/**
 * 保存ファイル一覧テーブルにおけるレコードのプロパティ
 *
 */
public class SaveFileTableProperty {

    /** メニュータイプ */
    private ObjectProperty<HBox> menuType;
    /** 日付 */
    private StringProperty date;
    /** メッセージ(受注名) */
    private ObjectProperty<HBox> message;
    /** ボタン */
    private ObjectProperty<HBox> button;
    /** 受注情報サマリクラス */
    private OrderSummary orderSummary;
    /** メッセージラベル */
    private Label messageLabel;
    /** 開くボタン */
    @Getter private Button openButton;
    /** 削除ボタン */
    @Getter private ImageButton deleteButton;


    public SaveFileTableProperty(OrderSummary orderSummary) {
        // orderSummary is stored first because every generator below reads it, and messageLabel is
        // created before generateMessageNode, which configures that same label.
        this.orderSummary = orderSummary;
        menuType = new SimpleObjectProperty(generateMenuTypeNode());
        date = new SimpleStringProperty(generateEventOrderStartDate());
        messageLabel = new Label(getMessage());
        message = new SimpleObjectProperty(generateMessageNode());
        button = new SimpleObjectProperty(generateButtonNode());
    }

    /**
     * メニュータイプラベルを生成する
     *
     * @return メニュータイプラベル
     */
    private HBox generateMenuTypeNode() {
        // The summary's menu type must be non-null; the label keeps at least 50 by 25 px and is
        // centered in its box.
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
     * イベント受注の開始日を表す文字列を生成する
     *
     * @return 開始日
     */
    private String generateEventOrderStartDate() {
        // A string of ten spaces is shown when the summary has no start date time; otherwise the
        // value is formatted as year, month and day joined by slashes.
        String dateStr = "          ";
        if (orderSummary.getEventOrderStartDateTime() != null) {
            dateStr = DateUtils.dateTimeToString(orderSummary.getEventOrderStartDateTime(), "yyyy/MM/dd");
        }
        return dateStr;
    }

    /**
     * メッセージを表す文字列を生成する
     *
     * @return メッセージ
     */
    private String getMessage() {
        return orderSummary.getOrderName();
    }

    /**
     * メッセージラベルを含むHBoxを生成する
     *
     * @return メッセージラベルが表示されたHBox
     */
    private HBox generateMessageNode() {
        // With wrapping on, the label prefers one 20 px line but may grow to 40 px, roughly two
        // lines, and is not given more height.
        messageLabel.setMaxHeight(40);
        messageLabel.setPrefHeight(20);
        messageLabel.setWrapText(true);
        messageLabel.setAlignment(Pos.CENTER_LEFT);
        return new HBox(messageLabel);
    }

    /**
     * 各種ボタンノードを生成する
     *
     * @return 各種ボタンが表示されたHBox
     */
    private HBox generateButtonNode() {
        openButton = new Button();
        openButton.setText(" 開く ");
        openButton.getStyleClass().add("open-button");
        // Min, max and pref are all 60, so the open button keeps a fixed width whatever its text
        // or the column width.
        openButton.setMinWidth(60);
        openButton.setMaxWidth(60);
        openButton.setPrefWidth(60);
        deleteButton = new DeleteButton();
        HBox box = new HBox(openButton, deleteButton);
        box.setAlignment(Pos.CENTER);
        box.setSpacing(8d);
        return box;
    }

    public ObjectProperty<HBox> menuTypeProperty() {
        return menuType;
    }

    public StringProperty dateProperty() {
        return date;
    }

    public ObjectProperty<HBox> messageProperty() {
        return message;
    }

    public ObjectProperty<HBox> buttonProperty() {
        return button;
    }

    public OrderSummary getOrderSummary() {
        return orderSummary;
    }
}
