/*
 * Shows one order photo in a preview: it sets the image from the photo info's syasyoku image and
 * binds the image's fit size to the pane so it resizes with the pane.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;

public class PhototypeSelectionViewController extends AbstractController {
	@FXML
	private Button closeButton;
	@FXML
	private ImageView previewImage;
	@FXML
	private Pane imagePane;

	private OrderPhotoInfo orderPhotoInfo;

	public PhototypeSelectionViewController(OrderPhotoInfo orderPhotoInfo) {
		this.orderPhotoInfo = orderPhotoInfo;
	}

	public void initialize(URL location, ResourceBundle resources) {
		showPhoto();
		previewImage.fitWidthProperty().bind(imagePane.widthProperty());
		previewImage.fitHeightProperty().bind(imagePane.heightProperty());
	}

	private void showPhoto() {
		// During initialize the pane may not yet belong to a scene; in that case the window title
		// is not set.
		if ( imagePane.getScene() != null ) {
			Stage stage = ( Stage ) imagePane.getScene().getWindow();
			stage.setTitle( this.orderPhotoInfo.getName() );
		}
		previewImage.setImage(this.orderPhotoInfo.getSyasyokuImage());
	}
}
