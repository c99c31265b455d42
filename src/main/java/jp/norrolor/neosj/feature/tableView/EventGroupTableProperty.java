/*
 * Builds one table row from a shop Group with three columns: the group code as text, the modify
 * date as year-month-day text, and a name cell that is an HBox of labels. All three are computed
 * once in the constructor from the Group, so later changes to that Group show only if a new row is
 * built. getGroup hands the source entity back to callers that act on the selected row.
 */
package jp.norrolor.neosj.feature.tableView;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.info.shop.Group;

public class EventGroupTableProperty {

    private StringProperty groupCode;
    private StringProperty modifyDate;
    private ObjectProperty<HBox> groupName;
    private Group group;

    public EventGroupTableProperty(Group group) {
        // A null group gives a placeholder row where only groupCode is set, to an empty string;
        // modifyDate, groupName and group stay null, so callers must check getGroup before
        // touching the other properties.
        if (group == null) {
            groupCode = new SimpleStringProperty("");
            return;
        }

        this.group = group;
        this.groupCode = new SimpleStringProperty(group.getGroupCode());
        this.modifyDate = new SimpleStringProperty(generateModifyDate());
        this.groupName = new SimpleObjectProperty<>(generateGroupName());
    }

    /**
     * The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
     * hyphens; the group's modify date must be non-null.
     */
    private String generateModifyDate() {
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return group.getModifyDate().format(dateTimeFormatter);
    }

    private HBox generateGroupName() {
        HBox hBox = new HBox(5);
        hBox.setAlignment(Pos.CENTER_LEFT);

        Label name = new Label(group.getShopName());
        // Setting the minimum width to the preferred size keeps the label from shrinking and
        // cutting off its text when the column narrows.
        name.setMinWidth(Label.USE_PREF_SIZE);
        hBox.getChildren().add(name);

        // The two flag checks are independent, so a group can get both warning labels, appended
        // after the name in this order; both flags must be non-null for intValue to be called.
        if (group.getAccessUseFlg().intValue() == 1) {
            Label canNotAccessCodeMethodLabel = new Label("アクセスコード方式のため利用不可");
            canNotAccessCodeMethodLabel.setMinWidth(Label.USE_PREF_SIZE);
            canNotAccessCodeMethodLabel.getStyleClass().add("no-use-label");
            hBox.getChildren().add(canNotAccessCodeMethodLabel);
        }
        if (group.getWebSale().intValue() == 2) {
            Label canNotLabel = new Label("利用不可");
            canNotLabel.setMinWidth(Label.USE_PREF_SIZE);
            canNotLabel.getStyleClass().add("no-use-label");
            hBox.getChildren().add(canNotLabel);
        }
        return hBox;
    }

    public StringProperty groupCodeProperty() {
        return groupCode;
    }

    public StringProperty modifyDateProperty() {
        return modifyDate;
    }

    public ObjectProperty<HBox> groupNameProperty() {
        return groupName;
    }

    public Group getGroup() {
        return group;
    }

}
