/*
 * Models one row of an order-quantity table that is either a sub-event heading or a photo under
 * it, told apart only by whether orderPhotoInfo is null. Both kinds get an HBox name cell and a
 * quantity cell built around a numeric text field limited to 0 to 999999. A heading row also gets
 * an item-name label, a toggle arrow button and an apply-to-group button. A photo row gets a
 * magnifier view button beside its name. The controls are created here and handed out through
 * getters, so the surrounding view can attach handlers and read or write quantities through the
 * text field.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.node.ImageButton;
import jp.norrolor.neosj.common.ui.node.MagGlassButton;
import jp.norrolor.neosj.common.ui.node.ToggleArrowButton;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;

public class OrderQuantityTableProperty implements PhotoInfoHolder {

    private ObjectProperty<HBox> name;
    private ObjectProperty<Label> itemName;
    private ObjectProperty<HBox> quantity;
    private ObjectProperty<ToggleArrowButton> toggleButton;
    private SubEvent subEvent;
    /** 自身が写真情報の場合は当フィールドに値が渡されます。自身がサブイベントの場合はnullです。 */
    private OrderPhotoInfo orderPhotoInfo;

    /**
     * Assigned inside createInputBox; each constructor builds exactly one input box, so this
     * always holds the row's own field.
     */
    private TextField quantityTextField;

    /**
     * Set only by createHeadLineButton, so it exists on heading rows only and is null on photo
     * rows.
     */
    private Button applyButton;
    /**
     * Set only by createNameBox, so it exists on photo rows only and is null on heading rows.
     */
    private ImageButton viewButton;

    /**
     * サブイベント行用のコンストラクタ
     */
    public OrderQuantityTableProperty(SubEvent subEvent, Item item) {
        this.subEvent = subEvent;
        // The heading row shows the sub-event name in bold white and the item name in bold dark
        // grey. itemName and toggleButton are set only by this constructor and stay null on photo
        // rows.
        name = new SimpleObjectProperty<HBox>(new HBox(createGroupingRowLabel(subEvent.getName(), "#fff")));
        itemName = new SimpleObjectProperty<Label>(createGroupingRowLabel(item.getDisplayName(), "#434343"));
        quantity = new SimpleObjectProperty<HBox>(createSubEventOrderQuantityBox());
        toggleButton = new SimpleObjectProperty<ToggleArrowButton>(new ToggleArrowButton());
    }

    /**
     * 写真行用のコンストラクタ
     */
    public OrderQuantityTableProperty(SubEvent subEvent, OrderPhotoInfo orderPhotoInfo) {
        this.subEvent = subEvent;
        // orderPhotoInfo must be assigned before the boxes are built, because createNameBox reads
        // it and createInputBox uses isSubEventRow to decide whether to prefill the quantity.
        this.orderPhotoInfo = orderPhotoInfo;

        name = new SimpleObjectProperty<HBox>(createNameBox());
        quantity = new SimpleObjectProperty<HBox>(createOrderQuantityBox());
    }

    private Label createGroupingRowLabel(String text, String colorCode) {
        Label label = new Label(text);
        label.setStyle("-fx-font-weight: bold; -fx-text-fill: " + colorCode);
        return label;
    }

    private HBox createNameBox() {
        viewButton = new MagGlassButton();
        Label label = new Label(this.orderPhotoInfo.getName());

        HBox box = new HBox(5, viewButton, label);
        return box;
    }

    /**
     * サブイベント名と商品名からなるラベルを生成する
     * 
     * @param item 商品情報
     * @return サブイベント名と商品名からなるラベル
     */
    private HBox createSubEventNameBox(Item item) {
        Label subEventName = new Label(this.subEvent.getName());
        subEventName.setStyle("-fx-font-weight: bold;");

        Label label = new Label(item.getDisplayName());
        label.setStyle("-fx-font-weight: bold; -fx-text-fill: #434343");
        label.setAlignment(Pos.CENTER_RIGHT);

        HBox box = new HBox(50, subEventName, label);
        return box;
    }

    private HBox createSubEventOrderQuantityBox() {
        Button button = createHeadLineButton();
        button.setPadding(new Insets(2, 0, 2, 0));
        button.setPrefWidth(70);

        // Places the input box first and the apply button after it on the same line.
        return new HBox(createInputBox(), button);
    }

    private HBox createOrderQuantityBox() {
        return new HBox(createInputBox());
    }

    private HBox createInputBox() {
        Label label = new Label("各");
        label.getStyleClass().add("table-group-text-field-label");
        label.setPrefWidth(20);

        TextField textField = new TextField();
        textField.getStyleClass().add("table-group-text-field-text-right");
        textField.setPrefWidth(60);
        // Limits entry to whole numbers from 0 to 999999, as passed to NumberTextFieldUtils.
        NumberTextFieldUtils.setNumTextFormatter(textField, 0, 999999, true);
        // Only photo rows that already have a quantity are prefilled; heading rows and photos
        // without a quantity start blank.
        if (!isSubEventRow() && this.orderPhotoInfo.getQuantity() != null) {
            textField.setText(String.valueOf(this.orderPhotoInfo.getQuantity()));
        }
        quantityTextField = textField;

        return new HBox(label, textField);
    }

    /**
     * グループにまるっと注文枚数を適用するためのボタン
     * 
     * @return ボタン
     */
    private Button createHeadLineButton() {
        // Pinning the preferred, minimum and maximum heights to 20 keeps the button from growing
        // the row's height.
        var button = new Button("グループ内に適用");
        button.setStyle("-fx-background-color: #e2e2e2; -fx-font-size: 10px; -fx-padding: 0 5");
        button.getStyleClass().add("non-rounded-button");
        button.setPrefHeight(20);
        button.setMinHeight(20);
        button.setMaxHeight(20);
        button.setPrefWidth(106);
        button.setMinWidth(106);
        applyButton = button;
        return button;
    }

    public boolean isSubEventRow() {
        return this.orderPhotoInfo == null;
    }

    public ObjectProperty<HBox> nameProperty() {
        return name;
    }

    public ObjectProperty<Label> itemNameProperty() {
        return itemName;
    }

    public ObjectProperty<HBox> quantityProperty() {
        return quantity;
    }

    public ObjectProperty<ToggleArrowButton> toggleButtonProperty() {
        return toggleButton;
    }

    /**
     * Only heading rows have a toggle button; on a photo row toggleButton is null, so this call
     * throws.
     */
    public ToggleArrowButton getToggleButton() {
        return toggleButton.getValue();
    }

    public Integer getQuantity() {
        return NumberTextFieldUtils.getTextAsInteger(quantityTextField);
    }

    /**
     * String.valueOf on a null Integer would give the text "null", so a null quantity is turned
     * into an empty string and clears the field.
     */
    public void setQuantity(Integer quantity) {
        String text = String.valueOf(quantity);
        if (quantity == null) {
            text = "";
        }
        quantityTextField.setText(text);
    }

    @Override
    public AbstractPhotoInfo getPhotoInfo() {
        return this.orderPhotoInfo;
    }

    public SubEvent getSubEvent() {
        return subEvent;
    }

    public OrderPhotoInfo getOrderPhotoInfo() {
        return orderPhotoInfo;
    }

    public TextField getQuantityTextField() {
        return quantityTextField;
    }

    public Button getApplyButton() {
        return applyButton;
    }

    public ImageButton getViewButton() {
        return viewButton;
    }


}
