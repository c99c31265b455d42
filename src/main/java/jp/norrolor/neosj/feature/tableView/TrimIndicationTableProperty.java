/*
 * Holds the row model for a trimming-settings table. Photos are listed under a header row for each
 * sub event. The header row has white bold titles, a pair of buttons for setting every photo to
 * person or background priority, an item label and a toggle button. A photo row shows its current
 * trim-indication label beside a magnifier button. Which fields are filled depends on the
 * constructor, and isSubEventRow tells the two kinds apart by whether orderPhotoInfo is null.
 * refresh() re-reads the photo's trim indication after it changes.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.node.MagGlassButton;
import jp.norrolor.neosj.common.ui.node.ToggleArrowButton;

public class TrimIndicationTableProperty {

    private ObjectProperty<Label> name;
    private ObjectProperty<HBox> trimIndication;
    private ObjectProperty<Label> itemName;
    /**
     * This property is set only on header rows; on photo rows it and itemName stay null.
     */
    private ObjectProperty<ToggleArrowButton> toggleButton;

    private SubEvent subEvent;
    private OrderPhotoInfo orderPhotoInfo;
    private Button personPriorityButton;
    private Button backgroundPriorityButton;
    private Label priorityLabel;
    private MagGlassButton magGlassButton;

    /**
     * Header row: the sub event name is white and the item name dark grey, both bold.
     */
    public TrimIndicationTableProperty(SubEvent subEvent, Item item) {
        this.subEvent = subEvent;
        this.name = new SimpleObjectProperty<>(createGroupingRowLabel(subEvent.getName(), "#fff"));
        this.trimIndication = new SimpleObjectProperty<>(createTrimIndication(item));
        this.itemName = new SimpleObjectProperty<>(createGroupingRowLabel(item.getDisplayName(), "#434343"));
        this.toggleButton = new SimpleObjectProperty<>(new ToggleArrowButton());
    }

    /**
     * Photo row: priorityLabel is created before createPriorityLabelBox, which places it in the
     * box.
     */
    public TrimIndicationTableProperty(SubEvent subEvent,
                                       OrderPhotoInfo orderPhotoInfo) {
        this.subEvent = subEvent;
        this.name = new SimpleObjectProperty<>(new Label(orderPhotoInfo.getName()));
        this.orderPhotoInfo = orderPhotoInfo;

        priorityLabel = new Label(orderPhotoInfo.getTrimIndication().getLabel());
        this.trimIndication = new SimpleObjectProperty<>(createPriorityLabelBox());
    }

    private Label createGroupingRowLabel(String text, String colorCode) {
        Label label = new Label(text);
        label.setStyle("-fx-font-weight: bold; -fx-text-fill: " + colorCode);
        return label;
    }

    private HBox createTrimIndication(Item item) {
        Label label = new Label("トリミング設定");
        label.setStyle("-fx-font-weight: bold; -fx-text-fill: #fff");
        personPriorityButton = createPriorityButton("すべて人物優先");
        backgroundPriorityButton = createPriorityButton("すべて背景優先");

        // The 10 passed as the first constructor argument is the spacing between the title label
        // and the two buttons.
        HBox hBox = new HBox(10, label, personPriorityButton, backgroundPriorityButton);
        hBox.setAlignment(Pos.CENTER_LEFT);

        return hBox;
    }

    private HBox createPriorityLabelBox() {
        magGlassButton = new MagGlassButton();
        HBox hBox = new HBox(10, priorityLabel, magGlassButton);
        hBox.setAlignment(Pos.CENTER_LEFT);
        return hBox;
    }

    private Button createPriorityButton(String text) {
        Button button = new Button(text);
        button.getStyleClass().addAll("headline-bar-item", "non-rounded-button");
        return button;
    }

    /**
     * Header rows have no priorityLabel, so they return early; photo rows update the label text in
     * place without rebuilding the box.
     */
    public void refresh() {
        if (isSubEventRow()) {
            return;
        }

        priorityLabel.setText(orderPhotoInfo.getTrimIndication().getLabel());
    }

    public boolean isSubEventRow() {
        return orderPhotoInfo == null;
    }

    public ObjectProperty<Label> nameProperty() {
        return name;
    }

    public ObjectProperty<HBox> trimIndicationProperty() {
        return trimIndication;
    }

    public ObjectProperty<Label> itemNameProperty() {
        return itemName;
    }

    public ObjectProperty<ToggleArrowButton> toggleButtonProperty() {
        return toggleButton;
    }

    /**
     * This unwraps the toggle button property, which only header rows set.
     */
    public ToggleArrowButton getToggleButton() {
        return toggleButton.getValue();
    }

    public SubEvent getSubEvent() {
        return subEvent;
    }

    public OrderPhotoInfo getOrderPhotoInfo() {
        return orderPhotoInfo;
    }

    public Button getPersonPriorityButton() {
        return personPriorityButton;
    }

    public Button getBackgroundPriorityButton() {
        return backgroundPriorityButton;
    }

    public MagGlassButton getMagGlassButton() {
        return magGlassButton;
    }
}
