/*
 * Holds the row model for a selection table of photos that can receive syasyoku text, grouped
 * under sub events. The two constructors build two row kinds. A header row is made from a sub
 * event and an item, with a bold name, the item's display name and a toggle button. A photo row is
 * made from an OrderPhotoInfo, with an optional checkbox, the entered text and a preview button.
 * isSubEventRow tells the kinds apart by whether orderPhotoInfo is null. Controls that belong to
 * only one row kind stay null on the other.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.ui.node.ToggleArrowButton;

public class SyasyokuSelectionTableProperty {

    private ObjectProperty<CheckBox> checkBox;
    private ObjectProperty<Label> name;
    private ObjectProperty<HBox> syasyokuTextBox;
    private ObjectProperty<HBox> buttons;

    private SubEvent subEvent;
    private OrderPhotoInfo orderPhotoInfo;
    private Label syasyokuText;
    private Button previewButton;

    private ToggleArrowButton toggleButton;

    /**
     * Sub-event header row: orderPhotoInfo stays null, and that is what makes isSubEventRow true.
     * The checkbox is always visible here.
     */
    public SyasyokuSelectionTableProperty(SubEvent subEvent, Item item) {
        this.subEvent = subEvent;
        this.checkBox = new SimpleObjectProperty<>(new CheckBox());
        this.name = generateNameLabel(subEvent.getName());
        this.syasyokuTextBox = generateSizeNameBox(item);
        this.buttons = generateGroupingRowButtons();
    }

    /**
     * Photo row: this row has no buttons cell, and the checkbox is visible only when
     * isGroupSyasyoku is true.
     */
    public SyasyokuSelectionTableProperty(SubEvent subEvent,
                                          OrderPhotoInfo orderPhotoInfo,
                                          boolean isGroupSyasyoku) {
        this.subEvent = subEvent;
        this.orderPhotoInfo = orderPhotoInfo;
        CheckBox checkBox = new CheckBox();
        checkBox.setVisible(isGroupSyasyoku);
        this.checkBox = new SimpleObjectProperty<>(checkBox);
        this.name = new SimpleObjectProperty<>(new Label(orderPhotoInfo.getName()));
        // This must run before loadSyasyokuData, because that method writes into the syasyokuText
        // label and previewButton created here.
        this.syasyokuTextBox = generateSyashokuTextBox();
        this.buttons = null;

        loadSyasyokuData();
    }

    private ObjectProperty<HBox> generateGroupingRowButtons() {
        toggleButton = new ToggleArrowButton();

        HBox hbox = new HBox(toggleButton);
        hbox.setAlignment(Pos.CENTER_RIGHT);
        hbox.setPadding(new Insets(0, 10, 0, 0));

        return new SimpleObjectProperty<>(hbox);
    }

    private ObjectProperty<Label> generateNameLabel(String name) {
        Label label = new Label(name);
        label.setStyle("-fx-padding: 3 0; -fx-font-weight: bold;");

        return new SimpleObjectProperty<>(label);
    }

    /**
     * The item parameter supplies only the text; syasyokuText is reused here for the item name
     * instead of entered text.
     */
    private ObjectProperty<HBox> generateSizeNameBox(Item item) {
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_RIGHT);
        hBox.setSpacing(10);

        syasyokuText = new Label(item.getDisplayName());
        syasyokuText.getStyleClass().add("black-text");
        hBox.getChildren().add(syasyokuText);

        return new SimpleObjectProperty<>(hBox);
    }

    private ObjectProperty<HBox> generateSyashokuTextBox() {
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.CENTER_RIGHT);
        hBox.setSpacing(10);

        syasyokuText = new Label();
        hBox.getChildren().add(syasyokuText);

        previewButton = new Button("写植プレビュー");
        previewButton.getStyleClass().addAll(
                "headline-bar-item"
        );
        previewButton.setPrefWidth(120);

        hBox.getChildren().add(previewButton);

        return new SimpleObjectProperty<>(hBox);
    }

    /**
     * With no syasyoku data, the text stays empty and preview is hidden. Otherwise the detail's
     * inputted text is shown, which assumes a detail exists whenever data does, and preview is
     * offered in every mode except THREE_LINES_MODE.
     */
    private void loadSyasyokuData() {
        SyasyokuData syasyokuData = orderPhotoInfo.getSyasyokuData();
        if (syasyokuData == null) {
            previewButton.setVisible(false);
            return;
        }

        SyasyokuDataDetail syasyokuDataDetail = orderPhotoInfo.getSyasyokuDataDetail();
        syasyokuText.setText(syasyokuDataDetail.getInputtedText());

        if (SyasyokuMode.THREE_LINES_MODE.equals(syasyokuData.getSyasyokuMode())) {
            previewButton.setVisible(false);
        } else {
            previewButton.setVisible(true);
        }
    }


    /**
     * Header rows are the ones built without an OrderPhotoInfo.
     */
    public boolean isSubEventRow() {
        return orderPhotoInfo == null;
    }

    public ObjectProperty<CheckBox> selectStateProperty() {
        return checkBox;
    }

    public ObjectProperty<Label> nameProperty() {
        return name;
    }

    public ObjectProperty<HBox> syasyokuTextBoxProperty() {
        return syasyokuTextBox;
    }

    public ObjectProperty<HBox> buttonsProperty() {
        return buttons;
    }

    public CheckBox getCheckBox() {
        return checkBox.getValue();
    }

    /**
     * This reads selection even when the checkbox is hidden, as it is on photo rows without group
     * syasyoku.
     */
    public boolean isChecked() {
        return getCheckBox().isSelected();
    }

    public ToggleArrowButton getToggleButton() {
        return toggleButton;
    }

    public Button getPreviewButton() {
        return previewButton;
    }

    public SubEvent getSubEvent() {
        return subEvent;
    }

    public OrderPhotoInfo getOrderPhotoInfo() {
        return orderPhotoInfo;
    }
}
