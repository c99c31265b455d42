/*
 * Button whose label and arrow image change together. When isToOpen is true it shows the open
 * label with a down arrow; otherwise it shows the close label with an up arrow. It starts in the
 * close state, and the no-argument changeToggle flips the current state.
 */
package jp.norrolor.neosj.common.ui.node;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.ImageView;

import jp.norrolor.neosj.common.resource.Images;

public class ToggleArrowButton extends Button {

    private ImageView imageView = new ImageView(Images.ARROW_UP_ICON);
    private boolean isToOpen;

    public ToggleArrowButton() {
        this(10, 10);
    }

    public ToggleArrowButton(double fitWidth, double fitHeight) {
        // Preserving the ratio fits the icon inside the width and height box, which is 10 by 10 by
        // default.
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(fitWidth);
        imageView.setFitHeight(fitHeight);

        setContentDisplay(ContentDisplay.RIGHT);
        setGraphic(imageView);

        getStyleClass().add("clickable");
        getStyleClass().add("toggle-arrow-button");
        getStyleClass().add("thin-button");

        changeToggle(false);
    }

    public void changeToggle() {
        changeToggle(!this.isToOpen);
    }

    public void changeToggle(boolean isToOpen) {
        this.isToOpen = isToOpen;
        if (isToOpen) {
            setText("　開く");
            imageView.setImage(Images.ARROW_DOWN_ICON);
        } else {
            setText("閉じる");
            imageView.setImage(Images.ARROW_UP_ICON);
        }
        imageView.requestFocus();
    }

    public boolean isToOpen() {
        return isToOpen;
    }
}
