/*
 * Lets the user choose whether an order's data is sent over the network or on media, as one step
 * of a step-by-step flow, and stores that choice in the order's SendOrderInfo. initialize fills
 * the media-type list and restores the display from the order, defaulting to network mode.
 * Clicking either pane switches the importMode field and refreshes the images and whether the
 * combo box is enabled. Moving forward checks the choice, asks for an output directory in media
 * mode and, for event menus, asks the server whether the order was already sent before handing off
 * to the parent step. Moving back saves without checks.
 */
package jp.norrolor.neosj.controller;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.api.eventStatus.ApiGetEventStatusResponse;
import jp.norrolor.neosj.common.entity.api.eventStatus.EventStatus;
import jp.norrolor.neosj.common.entity.order.ImportMode;
import jp.norrolor.neosj.common.entity.order.MediaType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.dialog.OrderResendingConfirmDialog;

public class ChooseOrderMethodController extends StepController {

	@FXML
	private Pane netImportPane;

	@FXML
	private ImageView netImportImageView;

	@FXML
	private Pane mediaImportPane;

	@FXML
	private ImageView mediaImportImageView;

	@FXML
	private ComboBox<String> mediaTypeComboBox;

	private ImportMode importMode;

	private File outputDir;

	private NeosApi neosApi = new NeosApi();


	public ChooseOrderMethodController(Order order)
	{
		super(order);
	}


	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);
		saveButton.setVisible(false);

		this.initMediaTypeComboBox();
		this.initDisplay();
	}

	@Override
	protected String getScreenTitle() {
		return "データ送付方法の選択 ";
	}

	private void initMediaTypeComboBox()
	{
		// The blank first entry lets the media type stay unselected; getSelectedMediaType looks up
		// blank and null selections alike as an empty label.
		mediaTypeComboBox.getItems().add("");
		mediaTypeComboBox.getItems().addAll(MediaType.getLabelList());
	}

	private void initDisplay() {
		SendOrderInfo sendOrderInfo = order.getSendOrderInfo();
		if (sendOrderInfo.getImportMode() == null) {
			// Defaulting here writes network mode into the order and keeps importMode non-null,
			// which setImportImageViewSelectedSend needs because it calls equals on it.
			sendOrderInfo.setImportMode(ImportMode.IMPORT_MODE_NET);
		}
		importMode = sendOrderInfo.getImportMode();
		if (sendOrderInfo.getMediaType() != null) {
			mediaTypeComboBox.getSelectionModel().select(sendOrderInfo.getMediaType().getLabel());
		}
		this.setImportImageViewSelectedSend();
	}

	private void setImportImageViewSelectedSend() {
		// Network mode only disables the combo box and keeps its selection, so saveToOrder still
		// stores a media type chosen earlier.
		if (importMode.equals(ImportMode.IMPORT_MODE_NET)) {
			this.netImportImageView.setImage(Images.ORDER_NET_IMPORT_ON);
			this.mediaImportImageView.setImage(Images.ORDER_MEDIA_IMPORT_OFF);
			mediaTypeComboBox.setDisable(true);
		} else if (importMode.equals(ImportMode.IMPORT_MODE_MEDIA)) {
			this.netImportImageView.setImage(Images.ORDER_NET_IMPORT_OFF);
			this.mediaImportImageView.setImage(Images.ORDER_MEDIA_IMPORT_ON);
			mediaTypeComboBox.setDisable(false);
		}
	}

	@FXML
	public void netImportPaneOnClicked()
	{
		importMode = ImportMode.IMPORT_MODE_NET;
		setImportImageViewSelectedSend();
	}

	@FXML
	public void mediaImportPaneOnClicked()
	{
		importMode = ImportMode.IMPORT_MODE_MEDIA;
		setImportImageViewSelectedSend();
	}

	private void saveToOrder() {
		SendOrderInfo sendOrderInfo = order.getSendOrderInfo();
		sendOrderInfo.setImportMode(importMode);
		sendOrderInfo.setMediaType(getSelectedMediaType());
		sendOrderInfo.setOutputDir(outputDir);
	}

	private MediaType getSelectedMediaType() {
		String selectedItem = mediaTypeComboBox.getSelectionModel().getSelectedItem();
		// A null selection becomes "" so getByLabel is always given a string.
		return MediaType.getByLabel(selectedItem == null ? "" : selectedItem);
	}

	@Override
	protected void transitionToNext() {
		// The choice is saved first, and importMode is then read back from the order so the checks
		// below see what was stored.
		saveToOrder();

		importMode = order.getSendOrderInfo().getImportMode();
		if (importMode == null) {
			showErrorDialog("発注方法を選択してください。");
			return;
		}
		if (importMode.equals(ImportMode.IMPORT_MODE_MEDIA)) {
			// In media mode a null result from getByLabel, such as for the blank entry, stops the
			// transition with a message.
			if (getSelectedMediaType() == null) {
				showErrorDialog("メディアの種類を選択してください。");
				return;
			}
			// Cancelling the directory chooser leaves outputDir null and stays on this screen
			// without a message.
			this.setBrowseForDir();
			if (this.outputDir == null) {
				return;
			}
		}

		// The server check comes after the local checks, so the network call is made only for a
		// complete choice.
		if (!confirmEventOrderResending()) {
			return;
		}

		order.getSendOrderInfo().setImportMode(importMode);
		// Saved again because setBrowseForDir may have set outputDir after the first save.
		this.saveToOrder();
		super.transitionToNext();
	}


	private void setBrowseForDir()
	{
		DirectoryChooser dirChooser = new DirectoryChooser();
		dirChooser.setTitle("出力先ディレクトリを選択してください。");
		Scene scene = saveButton.getScene();
		Stage stage = (Stage) scene.getWindow();
		outputDir = dirChooser.showDialog(stage);
	}

	/**
	 * イベント発注が再送の場合、警告メッセージを出力する。
	 *
	 * @return 処理を継続する場合はtrue、中断する場合はfalse
	 */
	private boolean confirmEventOrderResending() {
		// Only event menus are checked; any other menu always continues. A null status means
		// fetchEventStatus already showed an error, so the transition is cancelled.
		if (order.getMenuType().isEventMenu()) {
			EventStatus eventStatus = this.fetchEventStatus();
			if (eventStatus == null) {
				return false;
			}
			if (!eventStatus.isBeforeSent()) {
				OrderResendingConfirmDialog dialog = new OrderResendingConfirmDialog();
				return dialog.confirm();
			}
		}
		return true;
	}

	private EventStatus fetchEventStatus() {
		try {
			// Any exception, whether from the call or from reading the nested result, is shown as
			// a communication error and returns null, the same as an API error.
			ApiGetEventStatusResponse response = neosApi.fetchEventStatus(order.getEvent().getId());
			if (response.isError()) {
				showErrorDialog(response.getDisplayErrorMessage());
				return null;
			}
			return response.getResult().getEvent().getStatus();
		} catch (Exception e) {
			showErrorDialog("通信エラーが発生しました");
			return null;
		}
	}

	@Override
	protected void transitionToBack() {
		// Saves without validation so that coming back to this step shows the same selection.
		this.saveToOrder();
		super.transitionToBack();
	}
}
