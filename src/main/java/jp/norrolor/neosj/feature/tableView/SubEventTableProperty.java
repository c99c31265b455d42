/*
 * Builds the row model for a table that groups sub events by photo type and then by middle
 * category. It supports three row kinds, and the constructor used decides which one a row is: a
 * photo-type header, a middle-category header, or a sub-event row. Each row exposes JavaFX
 * properties that the table's cells bind to. It also builds the row's control buttons and exposes
 * them through getters, so callers can attach handlers. refresh() re-reads the underlying entity
 * into those properties. For sub-event rows, setHasMiddleCategory must be called before refresh()
 * for the name indent to take effect.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.node.DeleteButton;
import jp.norrolor.neosj.common.ui.node.ImageButton;
import jp.norrolor.neosj.common.ui.node.ToggleArrowButton;

import lombok.NonNull;

public class SubEventTableProperty {

    /**
     * Bound by the table's name column; for sub-event rows refresh() may replace the plain name
     * with an indented one.
     */
    protected StringProperty name;
    /**
     * Only sub-event rows create photoNumber and hasAbsentee; on both grouping rows they stay
     * null.
     */
    protected StringProperty photoNumber;
    protected ObjectProperty<ImageView> hasAbsentee;
    protected ObjectProperty<HBox> buttons;

    protected SubEvent subEvent;
    protected PhotoType photoType;
    protected MiddleCategory middleCategory;
    /**
     * Which of these controls exist depends on the row kind, so getters may return null:
     * photo-type rows have only toggleButton, and sub-event rows have renameLabel plus
     * deleteButton only when requested.
     */
    protected ImageButton addSubEventButton;
    protected Label renameLabel;
    protected DeleteButton deleteButton;
    protected ToggleArrowButton toggleButton;

    /**
     * Read only by generateSubEventName; the constructors leave it false, so indentation appears
     * only after the setter and a refresh().
     */
    private boolean hasMiddleCategory;
    /**
     * The same ImageView instance stays inside hasAbsentee, so refreshHasAbsenteeImage changes the
     * displayed icon without replacing the property value.
     */
    private ImageView hasAbsenteeImage;

    /**
     * The default makes the PhotoType constructor produce a photo-type header without assigning
     * rowType itself.
     */
    private int rowType = ROW_TYPE_GROUPING_PHOTO_TYPE;

    private static final int ROW_TYPE_GROUPING_PHOTO_TYPE = 0;
    private static final int ROW_TYPE_GROUPING_MIDDLE_CATEGORY = 1;
    private static final int ROW_TYPE_SUBEVENT = 2;

    /**
     * Photo-type header row, which has only a toggle button.
     */
    public SubEventTableProperty(PhotoType photoType) {
        super();

        this.photoType = photoType;
        this.name = new SimpleStringProperty(photoType.getDisplayName());
        this.buttons = generateGroupingRowButtons();
    }

    /**
     * Middle-category header row, which takes its photo type from the category so that it sorts or
     * filters with its parent.
     */
    public SubEventTableProperty(MiddleCategory middleCategory) {
        super();
        rowType = ROW_TYPE_GROUPING_MIDDLE_CATEGORY;
        this.photoType = middleCategory.getPhotoType();
        this.middleCategory = middleCategory;
        this.name = new SimpleStringProperty(middleCategory.getName());
        this.buttons = generateMiddleGroupingRowButtons();
    }


    public SubEventTableProperty(@NonNull SubEvent subEvent) {
        this(subEvent, true);
    }

    /**
     * Sub-event row; the photo count is the size of the sub event's read-only photo list when the
     * row is built, for example 12 photos gives "12".
     */
    public SubEventTableProperty(@NonNull SubEvent subEvent, boolean hasDeleteButton) {
        super();
        rowType = ROW_TYPE_SUBEVENT;

        this.photoType = subEvent.getPhotoType();
        this.middleCategory = subEvent.getMiddleCategory();
        this.subEvent = subEvent;
        this.name = new SimpleStringProperty(subEvent.getName());
        this.photoNumber = new SimpleStringProperty(String.valueOf(subEvent.getReadOnlyPhotoList().size()));
        this.hasAbsentee = generateHasAbsenteeImage();
        this.buttons = generateButtons(hasDeleteButton);
    }

    // Sub events under a middle category are shown indented with a tree branch mark
    private String generateSubEventName() {
        if (hasMiddleCategory) {
            return String.format("　└　%s", subEvent.getName());
        }
        return subEvent.getName();
    }

    /**
     * Spacing is set only when the delete button is added, because a lone rename label needs none;
     * the right padding keeps the controls off the cell edge.
     */
    protected ObjectProperty<HBox> generateButtons(boolean hasDeleteButton) {
        renameLabel = createRenameLabel();

        HBox hbox = new HBox(renameLabel);
        if (hasDeleteButton) {
            deleteButton = new DeleteButton();
            hbox.getChildren().add(deleteButton);
            hbox.setSpacing(10);
        }

        hbox.setAlignment(Pos.CENTER_RIGHT);
        hbox.setPadding(new Insets(0, 10, 0, 0));

        return new SimpleObjectProperty<>(hbox);
    }

    protected ObjectProperty<HBox> generateGroupingRowButtons() {
        toggleButton = new ToggleArrowButton();

        HBox hbox = new HBox(toggleButton);
        hbox.setAlignment(Pos.CENTER_RIGHT);
        hbox.setPadding(new Insets(0, 10, 0, 0));

        return new SimpleObjectProperty<>(hbox);
    }

    /**
     * Order in the box from left to right: add sub event, rename, delete, toggle. The 18px fit
     * keeps the icon at row height.
     */
    protected ObjectProperty<HBox> generateMiddleGroupingRowButtons() {
        addSubEventButton = new ImageButton(Images.CREATE_NEW_ICON);
        addSubEventButton.setFitHeight(18);
        addSubEventButton.setFitWidth(18);
        renameLabel = createRenameLabel();
        deleteButton = new DeleteButton();
        toggleButton = new ToggleArrowButton();

        HBox hbox = new HBox(
                addSubEventButton,
                renameLabel,
                deleteButton,
                toggleButton
        );
        hbox.setSpacing(5);
        hbox.setAlignment(Pos.CENTER_RIGHT);
        hbox.setPadding(new Insets(0, 10, 0, 0));

        return new SimpleObjectProperty<>(hbox);
    }

    /**
     * Shared by sub-event rows and middle-category rows; the "clickable" style class marks it as
     * an interactive text link.
     */
    private Label createRenameLabel() {
        Label label = new Label("名前変更");
        label.getStyleClass().addAll("clickable");
        label.setStyle("-fx-font-size: 10px; -fx-text-fill: #b1b1b1");
        return label;
    }

    /**
     * Sub-event rows recompute name, photo count and absentee icon, then re-read the middle
     * category in case the sub event was moved. Middle-category rows update only the name.
     * Photo-type rows are left unchanged.
     */
    public void refresh() {
        if (isSubEventRow()) {
            nameProperty().set(generateSubEventName());
            photoNumberProperty().set(String.valueOf(subEvent.getReadOnlyPhotoList().size()));
            refreshHasAbsenteeImage();
            middleCategory = subEvent.getMiddleCategory();
        } else if (isMiddleCategoryGroupingRow()) {
            nameProperty().set(middleCategory.getName());
        }
    }

    private ObjectProperty<ImageView> generateHasAbsenteeImage() {
        hasAbsenteeImage = new ImageView();
        hasAbsenteeImage.setPreserveRatio(true);
        hasAbsenteeImage.setFitHeight(18);
        hasAbsenteeImage.setFitWidth(18);
        refreshHasAbsenteeImage();

        return new SimpleObjectProperty<>(hasAbsenteeImage);
    }

    /**
     * A null image leaves the cell blank when the sub event has no absentee photo.
     */
    private void refreshHasAbsenteeImage() {
        if (subEvent.hasAbsenteePhoto()) {
            hasAbsenteeImage.setImage(Images.HAS_ABSENTEE_ICON);
        } else {
            hasAbsenteeImage.setImage(null);
        }
    }

    public StringProperty nameProperty() {
        return name;
    }

    public StringProperty photoNumberProperty() {
        return photoNumber;
    }

    public ObjectProperty<ImageView> hasAbsenteeProperty() {
        return hasAbsentee;
    }

    public ObjectProperty<HBox> buttonsProperty() {
        return buttons;
    }

    public String getName() {
        return nameProperty().getValue();
    }

    /**
     * True for both header kinds.
     */
    public boolean isGroupingRow() {
        return rowType != ROW_TYPE_SUBEVENT;
    }

    public boolean isPhotoTypeGroupingRow() {
        return rowType == ROW_TYPE_GROUPING_PHOTO_TYPE;
    }

    public boolean isMiddleCategoryGroupingRow() {
        return rowType == ROW_TYPE_GROUPING_MIDDLE_CATEGORY;
    }

    public boolean isSubEventRow() {
        return rowType == ROW_TYPE_SUBEVENT;
    }

    public SubEvent getSubEvent() {
        return subEvent;
    }

    public PhotoType getPhotoType() {
        return photoType;
    }

    public MiddleCategory getMiddleCategory() {
        return middleCategory;
    }

    public ImageButton getAddSubEventButton() {
        return addSubEventButton;
    }

    public Label getRenameLabel() {
        return renameLabel;
    }

    public DeleteButton getDeleteButton() {
        return deleteButton;
    }

    public ToggleArrowButton getToggleButton() {
        return toggleButton;
    }

    public void setHasMiddleCategory(boolean hasMiddleCategory) {
        this.hasMiddleCategory = hasMiddleCategory;
    }
}
