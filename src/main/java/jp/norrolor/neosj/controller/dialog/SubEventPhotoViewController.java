/*
 * Shows the photo of the row selected in a caller's table and lets the user step through rows with
 * the on-screen arrow panes or the left and right arrow keys, optionally staying within the
 * current row's sub event. Moving changes the caller table's own selection, and that selection is
 * the shared state: every display reads the selected row back through getSelectedPhotoInfo. The
 * delete button does not delete anything; it records the confirmed photo and closes the window,
 * and the caller reads getDeleteTarget afterwards.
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
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;

public class SubEventPhotoViewController extends BaseDialogController {

	@FXML
	private TitledPane titledPane;

	@FXML
	private Button deleteButton;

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

	/**
	 * The caller's table, whose selection model this dialog both reads and moves, so on close the
	 * caller's selection sits where the user last navigated.
	 */
	private TableView<? extends PhotoInfoHolder> tableView;

	private boolean isShowDeleteButton;

	/**
	 * When true, navigation skips rows whose sub event differs from that of the row shown when the
	 * move began.
	 */
	private boolean isSabEventFilter;

	/**
	 * Stays null unless deletion was confirmed, so a null after the window closes means nothing
	 * should be deleted.
	 */
	private AbstractPhotoInfo deleteTarget;

	public SubEventPhotoViewController(final TableView<? extends PhotoInfoHolder> tableView,
			final boolean isShowDeleteButton) {
		this(tableView, isShowDeleteButton, false);
	}

	public SubEventPhotoViewController(final TableView<? extends PhotoInfoHolder> tableView,
			final boolean isShowDeleteButton, final boolean isSabEventFilter) {
		this.tableView = tableView;
		this.isShowDeleteButton = isShowDeleteButton;
		this.isSabEventFilter = isSabEventFilter;
	}

	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
		// Loads the selected row's photo at once, so the caller must have a row selected before
		// the dialog is built.
		showPhoto();

		deleteButton.setVisible(isShowDeleteButton);

		// Binding the fit sizes to the panes makes the preview and arrow images resize with the
		// window.
		previewImage.fitWidthProperty().bind(previewImagePane.widthProperty());
		previewImage.fitHeightProperty().bind(previewImagePane.heightProperty());

		previousButtonImage.fitWidthProperty().bind(previousButtonPane.widthProperty());
		previousButtonImage.fitHeightProperty().bind(previousButtonPane.heightProperty());

		nextButtonImage.fitWidthProperty().bind(nextButtonPane.widthProperty());
		nextButtonImage.fitHeightProperty().bind(nextButtonPane.heightProperty());
	}

	@Override
	public void addKeyHandler(final Scene scene) {
		// The arrow keys reuse the click handlers and pass null because those handlers never read
		// the event.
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
		// Steps forward with wraparound and repeats while the landed row is rejected by the
		// filter. For example, with 5 rows and index 4 selected, index becomes 5, which resets to
		// 0. Coming back round to the starting row ends the loop there, because that row's sub
		// event is the very object being compared.
		int index = tableView.getSelectionModel().getSelectedIndex();
		final SubEvent tempSubevent = getSelectedPhotoInfo().getSubEvent();

		do {
			index++;
			if (index == tableView.getItems().size()) {
				index = 0;
			}
			tableView.getSelectionModel().select(index);
		} while (!isSameSubEvent(tempSubevent));

		showPhoto();
	}

	@FXML
	private void previousButtonOnClicked(final MouseEvent event) {
		int index = tableView.getSelectionModel().getSelectedIndex();
		final SubEvent tempSubevent = getSelectedPhotoInfo().getSubEvent();

		do {
			// Wrapping happens before the decrement: from index 0 with 5 rows, index becomes 5 and
			// then 4, the last row.
			if (0 == index) {
				index = tableView.getItems().size();
			}
			index--;
			tableView.getSelectionModel().select(index);
		} while (!isSameSubEvent(tempSubevent));

		showPhoto();
	}

	/**
	 * Compares by object identity rather than equals, so only the same SubEvent instance counts as
	 * a match; with filtering off, every row matches.
	 */
	private boolean isSameSubEvent(final SubEvent subEvent) {
		if (!isSabEventFilter) {
			return true;
		}
		if (getSelectedPhotoInfo() == null) {
			return false;
		}
		return subEvent == getSelectedPhotoInfo().getSubEvent();
	}

	@FXML
	private void deleteButtonOnAction(final ActionEvent event) {
		final AbstractPhotoInfo photoInfo = getSelectedPhotoInfo();

		final ConfirmDialog dialog = new ConfirmDialog("削除確認", photoInfo.getName() + "を削除しますか？");
		if (dialog.confirm()) {
			// Only the reference is kept here; the caller decides what to do with it after the
			// window closes.
			deleteTarget = photoInfo;
			final Stage stage = (Stage) deleteButton.getScene().getWindow();
			stage.close();
		}
	}

	@FXML
	private void closeButtonOnAction(final ActionEvent event) {
		stage.close();
	}

	private void showPhoto() {
		final AbstractPhotoInfo photoInfo = getSelectedPhotoInfo();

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

	private AbstractPhotoInfo getSelectedPhotoInfo() {
		return tableView.getSelectionModel().getSelectedItem().getPhotoInfo();
	}

	@Override
	public TitledPane getRootNode() {
		return titledPane;
	}

	public AbstractPhotoInfo getDeleteTarget() {
		return deleteTarget;
	}
}
