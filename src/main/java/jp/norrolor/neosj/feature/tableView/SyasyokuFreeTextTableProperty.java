/*
 * Holds the row model for a list of free-text entries. It wraps one text item in a bindable string
 * property and puts a delete icon button in an HBox for the buttons column. A separate Label is
 * built from the same initial text.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.SyasyokuItemText;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.node.ImageButton;

public class SyasyokuFreeTextTableProperty {

    private StringProperty textValue;
    private ObjectProperty<HBox> buttons;
    private ImageButton deleteButton;
    private Label textLabel;

    private SyasyokuItemText itemText;

    public SyasyokuFreeTextTableProperty(SyasyokuItemText syasyokuItemText) {
        super();

        // The original entity is kept so that handlers on the delete button can tell which item to
        // remove.
        itemText = syasyokuItemText;
        textValue = new SimpleStringProperty(syasyokuItemText.getText());
        buttons = generateButtons();
        // This label is built once from the initial text; setTextValue updates only the property,
        // not this label.
        textLabel = new Label(syasyokuItemText.getText());
    }


    private ObjectProperty<HBox> generateButtons() {
        deleteButton = new ImageButton(Images.SYASYOKU_LIST_DELETE_ICON);
        deleteButton.setFitHeight(18);
        deleteButton.setFitWidth(18);

        HBox hbox = new HBox(deleteButton);

        return new SimpleObjectProperty<>(hbox);
    }


    public StringProperty textValueProperty() {
        return textValue;
    }

    public ObjectProperty<HBox> buttonsProperty() {
        return buttons;
    }

    public String getTextValue() {
        return textValue.getValue();
    }

    /**
     * This writes to the bound property, so cells bound to textValue show the new text.
     */
    public void setTextValue(String textValue) {
        this.textValue.setValue(textValue);
    }

    public ImageButton getDeleteButton() {
        return deleteButton;
    }

    public Label getTextLabel() {
        return textLabel;
    }

    public SyasyokuItemText getItemText() {
        return itemText;
    }
}
