/*
 * Drives the image mode of the syasyoku input screen, where the item is a JPEG picked from disk
 * instead of typed text. Each refresh reads the detail data from the service and redraws it. Any
 * stored image is shown through the addItemImage overload that does no checks. A newly picked file
 * must pass width and height checks against itemSizePane before it replaces the stored image. The
 * commit button stays disabled while no image is stored, and on commit the image is placed at the
 * origin with its drawn size and written to the order's save directory.
 */
package jp.norrolor.neosj.controller;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

import jp.norrolor.neosj.common.entity.AppConfig;
import jp.norrolor.neosj.common.entity.fileOpen.FileOpenedInfo;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetailImage;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemImage;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoItemSettings;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.util.ImageUtils;
import jp.norrolor.neosj.common.util.ScaleUtils;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputImageService;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputService;

/**
 * 写植入力画面画像モード用コントローラ
 *
 */
public class SyasyokuInputImageController extends SyasyokuInputController {

	@FXML
	private Pane itemMaxSizePane;
	@FXML
	private AnchorPane itemSizePane;
	@FXML
	private ImageView photoImageView;
	@FXML
	private ImageView syasyokuImageView;
	@FXML
	private Button loadSyasyokuImageButton;
	@FXML
	private Label syasyokuImageRemarkLinkLabel;

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Fields
	//////////////////////////////////////////////////////////////////////////////////////////////

	private SyasyokuDataDetailImage data;

	/** 許可する用紙とロゴのサイズ差(px) */
	private static final int VALID_RANGE = 25;

	/** 読み込んだ写植画像のフォーマット */
	private String imageFormat;

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////////////////////

	public SyasyokuInputImageController(Order order, List<SubEvent> selectedSubEventList, List<OrderPhotoInfo> selectedPhotoList) {
		super(order, selectedSubEventList, selectedPhotoList);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Methods
	//////////////////////////////////////////////////////////////////////////////////////////////

	/** {@inheritDoc} */
	@Override
	protected SyasyokuInputService createSyasyokuInputService(List<OrderPhotoInfo> targetPhotoList) {
		return new SyasyokuInputImageService(targetPhotoList);
	}

	/** {@inheritDoc} */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);
		// Zoom and guide buttons are hidden once here, and updateDisplay also passes false to
		// changeZoomType on every refresh.
		syasyokuInputSideButtonsController.hideZoomButton();
		syasyokuInputSideButtonsController.hideGuideButton();
		updateDisplay();
	}

	/** {@inheritDoc} */
	@Override
	protected void updateDisplay() {
		// loadSyasyokuItems reads the data field that this call sets, so this call has to come
		// first.
		loadSyasyokuData();
		updateImage();
		loadSyasyokuItems();
		updateTitleLabel();
		updateTargetFileLabel();
		controlButtons();
		syasyokuInputSideButtonsController.changeZoomType(false);
	}

	/** 写植データ読み込み */
	private void loadSyasyokuData() {
		// The cast holds only while the service built by createSyasyokuInputService returns
		// image-mode detail data; any other type throws ClassCastException here.
		this.data = (SyasyokuDataDetailImage) service.getSyasyokuDataDetail();
	}

	/** 写植データの各項目読み込み */
	private void loadSyasyokuItems() {
		// 写植画像
		if (data.getSyasyokuImage() == null) {
			syasyokuImageView.setImage(null);
		} else {
			// A stored image goes to the overload taking SyasyokuItemImage, so it is redrawn
			// without the size checks applied to newly picked files.
			addItemImage(data.getSyasyokuImage());
		}

		// 確定ボタン
		controlCommitButtonDisable();
	}

	/** {@inheritDoc} */
	@Override
	protected void updateImageAdjustProc() {
		SyasyokuPhotoItemSettings settings = service.getPhotoItemSettings();

		// 各値設定
		syasyokuImageView.setFitWidth(settings.getItemWidth());
		// The fit width follows the item width, while the fit height follows the photo height from
		// the same settings.
		syasyokuImageView.setFitHeight(settings.getPhotoHeight());

		// 画像読み込みボタン文字
		if (PhotoOrientation.LANDSCAPE.equals(service.getCurrentPhotoOrientation())) {
			loadSyasyokuImageButton.setText("ヨコ用写植画像読み込み");
		} else {
			loadSyasyokuImageButton.setText("タテ用写植画像読み込み");
		}
	}

	/** 写植イメージがあれば確定ボタンを押下可にする */
	private void controlCommitButtonDisable() {
		// The button is disabled exactly when no image is stored in data.
		setCommitButtonDisable(data.getSyasyokuImage() == null);
	}

	/** {@inheritDoc} */
	@Override
	protected void setCoordinateToSyasyokuData() {
		// With no image stored, nothing is set or saved.
		if (data.getSyasyokuImage() != null) {
			// 座標設定
			// 余白はない前提
			data.getSyasyokuImage().setX(0.0);
			data.getSyasyokuImage().setY(0.0);

			// 幅・高さ設定
			data.getSyasyokuImage().setWidth(syasyokuImageView.boundsInParentProperty().get().getWidth());
			// Width and height come from the view's bounds in its parent, so they are the size as
			// drawn after fitting, not the file's pixel size.
			data.getSyasyokuImage().setHeight(syasyokuImageView.boundsInParentProperty().get().getHeight());

			// 画像保存
			try {
				// imageFormat holds the format detected by the last pick that passed the format
				// check in loadSyasyokuImageButtonOnClicked; a save failure is rethrown unchecked.
				data.saveSyasyokuImage(order.getSaveDir(), syasyokuImageView.getImage(), imageFormat);
			} catch (IOException e) {
				throw new NeosRuntimeException("ロゴ画像の保存に失敗しました。", e);
			}
		}
	}

	/**
	 * 写植画像値設定
	 * 
	 * @param file 写植画像ファイル
	 */
	private void addItemImage(File file) {
		// The picture is read through a new SyasyokuItemImage, and nothing is stored in data until
		// both checks pass.
		SyasyokuItemImage itemImage = new SyasyokuItemImage();
		itemImage.setOrigFile(file);
		Image image = itemImage.getImage();

		//////////////////////////////////////////////////////////////////////////////////////////////
		// サイズチェック
		//////////////////////////////////////////////////////////////////////////////////////////////
		double widthPx = image.getWidth();
		double heightPx = image.getHeight();
		// 内部pxに変換
		double printPxWidthPx = ScaleUtils.pxToPrintPx(itemSizePane.getWidth());

		// 設定可能な写植画像の幅
		double min = printPxWidthPx - VALID_RANGE;
		// The file's pixel width must lie within VALID_RANGE of the pane width after
		// ScaleUtils.pxToPrintPx converts it, bounds included. For example, if the converted width
		// were 1200, widths from 1175 to 1225 would pass.
		double max = printPxWidthPx + VALID_RANGE;

		//------------------------------
		// 幅チェック
		//------------------------------
		{
			// 許可する範囲を外れたらエラー
			if (widthPx < min || max < widthPx) {
				showWidthSizeError();
				return;
			}
		}

		//------------------------------
		// 高さチェック
		//------------------------------
		{
			// ロゴ領域のサイズから幅はぴったりに（したときの高さ）
			// 設定可能なロゴの幅, 高さ = (設定可能なロゴの幅 / 画像幅) * 画像高さ
			double resizedHeightPx = heightPx / (widthPx / itemSizePane.getWidth());

			// This scales the image to the pane's on-screen width. An 800×1000 image in a 400-wide
			// pane gives 1000 / (800 / 400) = 500, which fails if the pane is under 500 high; an
			// exactly equal height passes.
			if (itemSizePane.getHeight() < resizedHeightPx) {
				showHeightSizeError();
				return;
			}
		}

		//////////////////////////////////////////////////////////////////////////////////////////////
		// 問題なければ設定
		//////////////////////////////////////////////////////////////////////////////////////////////
		data.setSyasyokuImage(itemImage);
		// The commit button is enabled only through this call, because the overload ends with
		// controlCommitButtonDisable.
		addItemImage(itemImage);
	}

	private void addItemImage(SyasyokuItemImage itemImage) {
		// 描画
		syasyokuImageView.setImage(itemImage.getImage());

		// 確定ボタン
		controlCommitButtonDisable();
	}

	/**
	 * Both size errors put the platform line separator into the message and leave the current
	 * image as it was.
	 */
	public void showWidthSizeError() {
		String message = String.format("用紙サイズと画像サイズの幅が違いすぎる為、%s挿入できません。", System.lineSeparator());
		showErrorDialog(message);
	}

	public void showHeightSizeError() {
		String message = String.format("画像サイズの高さが用紙サイズを超えている為、%s挿入できません。", System.lineSeparator());
		showErrorDialog(message);
	}

	@FXML
	private void loadSyasyokuImageButtonOnClicked(MouseEvent event) {
		// 設定読み込み
		FileOpenedInfo fileOpenedInfo = FileOpenedInfo.load();

		// ファイル指定ダイアログ
		FileChooser fileChooser = new FileChooser();
		// The dialog opens in the last directory kept by FileOpenedInfo and offers only *.jpg
		// names.
		fileChooser.setInitialDirectory(fileOpenedInfo.getSyasyokuImage());
		fileChooser.setTitle("開く");
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Images(JPEG)", "*.jpg"));
		File file = fileChooser.showOpenDialog(stage);

		// Cancelling the dialog gives null, and nothing changes.
		if (file == null) {
			return;
		} else {
			String format;
			try {
				// A null format and an IOException each get their own message. In both cases
				// neither the saved directory nor imageFormat changes.
				format = ImageUtils.getImageFormat(file);
				if (format == null) {
					showErrorDialog("選択したファイルは読込可能な画像ファイルではありません。");
					return;
				}

				// 選択ディレクトリを保存
				fileOpenedInfo.setSyasyokuImage(file.getParentFile());
				fileOpenedInfo.saveToFile();
				// The directory is saved and imageFormat is set before the size checks in
				// addItemImage, so both keep this file's values even if the file is then rejected.
				this.imageFormat = format;
			} catch (IOException e) {
				showErrorDialog("画像ファイルの読み込みに失敗しました。");
				return;
			}
		}

		// 値を設定
		addItemImage(file);
	}

	@FXML
	private void syasyokuImageRemarkLinkLabelOnClicked(MouseEvent event) {
		// The page address is the configured support host followed by the syasyoku size path,
		// joined with no separator in between.
		String url = AppConfig.xml.getSupportHost() + AppConfig.xml.getSyasyokuSizeUrl();

		// ブラウザ起動
		Desktop desktop = Desktop.getDesktop();
		try {
			desktop.browse(URI.create(url));
		} catch (IOException e) {
			// A browser launch failure is rethrown unchecked.
			throw new NeosRuntimeException("写植サイズFAQページへの遷移に失敗しました。", e);
		}
	}

	/**
	 * Image mode has no text, so this hook and the font hooks below do nothing.
	 */
	@Override
	protected void setTextEditable(boolean b) {
	}

	@Override
	protected void updateSyasyokuArea() {
	}

	@Override
	protected void updateSyasyokuDataFontName() {
	}

	@Override
	protected void updateSyasyokuDataFontSize() {
	}

	@Override
	protected void updateSyasyokuDataFontColor() {
	}

	@Override
	protected List<Node> getSyasyokuItems() {
		List<Node> list = new ArrayList<Node>();
		// Before FXML injection the view is null, and the list comes back empty.
		if (syasyokuImageView != null) {
			list.add(syasyokuImageView);
		}
		return list;
	}

}
