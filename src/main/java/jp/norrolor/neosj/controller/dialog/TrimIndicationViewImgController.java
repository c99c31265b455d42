/*
 * Shows the photo of the selected table row together with its sub event name, file name, an
 * absentee marker, and two toggles choosing the trim indication, person or background. Next and
 * previous, by click or arrow key, move the caller's table selection with wraparound and skip
 * sub-event rows; each landing refreshes the labels and the image. The toggles write the choice
 * straight into the selected row's OrderPhotoInfo and refresh that row, so there is no separate
 * save step, and any choice already made stays on the rows when the dialog closes.
 */
package jp.norrolor.neosj.controller.dialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.TrimIndicationType;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.feature.tableView.TrimIndicationTableProperty;

public class TrimIndicationViewImgController extends BaseDialogController {

	@FXML
	private TitledPane titledPane;

	@FXML
	private Pane previewImagePane;

	@FXML
	private Pane previewFitPane;

	@FXML
	private ImageView previewImage;

	@FXML
	private Pane previousButtonPane;

	@FXML
	private ImageView previousButtonImage;

	@FXML
	private Pane nextButtonPane;

	@FXML
	private ImageView nextButtonImage;

	@FXML
	private ToggleButton personPriorityButton;

	@FXML
	private ToggleButton backgroundPriorityButton;

	@FXML
	private Label subEventNameLabel;

	@FXML
	private Label fileNameLabel;

	@FXML
	private Label absenteeLabel;

	private TableView<TrimIndicationTableProperty> tableView;

	public TrimIndicationViewImgController(final TableView<TrimIndicationTableProperty> tableView) {
		this.tableView = tableView;
	}

	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
		// Both calls read the caller's current selection, so a photo row must already be selected
		// when the dialog is built.
		showInfo();
		showPhoto();

		previewImage.fitWidthProperty().bind(previewImagePane.widthProperty());
		previewImage.fitHeightProperty().bind(previewImagePane.heightProperty());

		previousButtonImage.fitWidthProperty().bind(previousButtonPane.widthProperty());
		previousButtonImage.fitHeightProperty().bind(previousButtonPane.heightProperty());

		nextButtonImage.fitWidthProperty().bind(nextButtonPane.widthProperty());
		nextButtonImage.fitHeightProperty().bind(nextButtonPane.heightProperty());

	}

	@Override
	public void addKeyHandler(final Scene scene) {
		scene.addEventHandler(KeyEvent.KEY_RELEASED, e -> {
			if (e.getCode() == KeyCode.RIGHT) {
				nextButtonOnClicked(null);
			}
			if (e.getCode() == KeyCode.LEFT) {
				previousButtonOnClicked(null);
			}
		});
	}

	@FXML
	private void nextButtonOnClicked(final MouseEvent event) {
		int index = tableView.getSelectionModel().getSelectedIndex();
		// Wraps past the end: with 5 rows and index 4 selected, index becomes 5, which resets to
		// 0.
		index++;
		if (index == tableView.getItems().size()) {
			index = 0;
		}
		tableView.getSelectionModel().select(index);

		// サブイベント行が選択されたら、その下の写真ファイル行を再選択する
		if (tableView.getSelectionModel().getSelectedItem().isSubEventRow()) {
			// Each recursive call moves one more step, so a run of sub-event rows is crossed one
			// call per row. The return keeps the skipped row from being displayed.
			nextButtonOnClicked(null);
			return;
		}

		showInfo();
		showPhoto();
	}

	@FXML
	private void previousButtonOnClicked(final MouseEvent event) {
		int index = tableView.getSelectionModel().getSelectedIndex();
		// Wraps before the decrement: from index 0 with 5 rows, index becomes 5 and then 4.
		if (0 == index) {
			index = tableView.getItems().size();
		}
		index--;
		tableView.getSelectionModel().select(index);

		// サブイベント行が選択されたら、その上の写真ファイル行を再選択する
		if (tableView.getSelectionModel().getSelectedItem().isSubEventRow()) {
			// As with next, each call crosses one sub-event row, and the return stops that row
			// from being shown.
			previousButtonOnClicked(null);
			return;
		}

		showInfo();
		showPhoto();
	}

	private void showInfo() {
		final TrimIndicationTableProperty selectedItem = tableView.getSelectionModel().getSelectedItem();
		subEventNameLabel.setText(selectedItem.getSubEvent().getName());
		final OrderPhotoInfo orderPhotoInfo = selectedItem.getOrderPhotoInfo();
		fileNameLabel.setText(orderPhotoInfo.getName());
		absenteeLabel.setText(getAbsenteeText(orderPhotoInfo));

		// Showing a row also writes its indication back through the select methods: any value
		// other than PERSON is stored as BACKGROUND, and the row is refreshed.
		if (orderPhotoInfo.getTrimIndication() == TrimIndicationType.PERSON) {
			selectPersonPriority();
		} else {
			selectBackgroundPriority();
		}
	}

	private String getAbsenteeText(final OrderPhotoInfo orderPhotoInfo) {
		// Any element in the absentee stream selects the first mark, and an empty stream selects
		// the second.
		final String existsText = orderPhotoInfo.getAbsenteePhotoInfoStream().count() > 0 ? "有" : "無";
		return "欠席者情報(" + existsText + ")";
	}

	private void showPhoto() {
		final TrimIndicationTableProperty selectedItem = tableView.getSelectionModel().getSelectedItem();
		final OrderPhotoInfo photoInfo = selectedItem.getOrderPhotoInfo();

		stage.setTitle(photoInfo.getName());

		// Prefers the copied file and falls back to the original when no copy is set.
		File showFile = photoInfo.getCopiedFile();
		if (showFile == null) {
			showFile = photoInfo.getOrigFile();
		}

		try {
			previewImage.setImage(new Image(new FileInputStream(showFile)));
		} catch (final FileNotFoundException e) {
			// A missing file surfaces as an unchecked NeosRuntimeException instead of leaving an
			// empty preview.
			throw new NeosRuntimeException("画像取得に失敗しました。", e);
		}
	}

	@FXML
	private void personPriorityButtonOnAction(final ActionEvent event) {
		selectPersonPriority();
	}

	/**
	 * Both toggles are set explicitly so exactly one is on, even after the user clicks the toggle
	 * that is already selected, which would otherwise switch it off.
	 */
	private void selectPersonPriority() {
		personPriorityButton.setSelected(true);
		backgroundPriorityButton.setSelected(false);

		final TrimIndicationTableProperty selectedItem = tableView.getSelectionModel().getSelectedItem();
		selectedItem.getOrderPhotoInfo().setTrimIndication(TrimIndicationType.PERSON);
		selectedItem.refresh();
	}

	@FXML
	private void backgroundPriorityButtonOnAction(final ActionEvent event) {
		selectBackgroundPriority();
	}

	/**
	 * Mirrors selectPersonPriority: it sets both toggles the other way round and stores BACKGROUND
	 * on the selected row.
	 */
	private void selectBackgroundPriority() {
		personPriorityButton.setSelected(false);
		backgroundPriorityButton.setSelected(true);

		final TrimIndicationTableProperty selectedItem = tableView.getSelectionModel().getSelectedItem();
		selectedItem.getOrderPhotoInfo().setTrimIndication(TrimIndicationType.BACKGROUND);
		selectedItem.refresh();
	}

	@Override
	public TitledPane getRootNode() {
		return titledPane;
	}

}
