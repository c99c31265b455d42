/*
 * Controls two overlays that share an outer pane and a mask: a preview of one syasyoku image, and
 * a confirmation view of up to two images, landscape and portrait. Both start hidden in
 * initialize. Each show method makes the outer pane, the mask and its own panel visible, and sizes
 * the images from the main stage's size at that moment. Because the outer pane and mask are
 * shared, either hide method also hides them for the other overlay.
 */
package jp.norrolor.neosj.controller.parts;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.controller.AbstractController;

/**
 * 写植入力画像プレビュー or 写植入力確認モーダルペインコントローラークラス
 */
public class SyasyokuInputModalController extends AbstractController {
	
	@FXML private Pane inputModalPane;
	@FXML private Pane modalMaskPane;
	@FXML private Pane previewModalPane;
	@FXML private ImageView previewImageView;
	@FXML private Pane confirmModalPane;
	@FXML private VBox landscapeConfirmImageBox;
	@FXML private ImageView landscapeConfirmImageView;
	@FXML private VBox portraitConfirmImageBox;
	@FXML private ImageView portraitConfirmImageView;
	private Order order;
	
	public SyasyokuInputModalController(StepControllerShareDto dto) {
		order = dto.getOrder();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Both overlays start hidden, and with them the shared outer pane and mask.
		hideConfirmModalPane();
		hidePreviewModalPane();
	}

	/**
	 * 写植確認画像を表示
	 * @param syasyokuImageLandscape
	 * @param syasyokuImagePortrait
	 */
	public void showConfirmModalPane(Image syasyokuImageLandscape, Image syasyokuImagePortrait) {
		// 表示
		inputModalPane.setVisible(true);
		modalMaskPane.setVisible(true);
		confirmModalPane.setVisible(true);
		
		
		// 画像ビューの幅設定
		landscapeConfirmImageView.setFitWidth(NeosApp.stage.getWidth() * 0.8);
		portraitConfirmImageView.setFitWidth(NeosApp.stage.getWidth() * 0.8);
		
		// A null image hides its box but leaves any earlier image set in the view.
		if (syasyokuImageLandscape == null) {
			landscapeConfirmImageBox.setVisible(false);
		} else {
			landscapeConfirmImageBox.setVisible(true);
			landscapeConfirmImageView.setImage(syasyokuImageLandscape);
		}
		
		if (syasyokuImagePortrait == null) {
			portraitConfirmImageBox.setVisible(false);
		} else {
			portraitConfirmImageBox.setVisible(true);
			portraitConfirmImageView.setImage(syasyokuImagePortrait);
		}
		
		// 縦横ともある場合は同じ基準で比較したいため、縦画像の幅を横画像時幅×比率で決定
		if (syasyokuImageLandscape != null && syasyokuImagePortrait != null) {
			double  rate = syasyokuImagePortrait.getWidth() / syasyokuImageLandscape.getWidth();
			portraitConfirmImageView.setFitWidth(landscapeConfirmImageView.getFitWidth() * rate);
		}
	}
	
	/**
	 * 写植確認画像を非表示
	 */
	public void hideConfirmModalPane() {
		inputModalPane.setVisible(false);
		modalMaskPane.setVisible(false);
		confirmModalPane.setVisible(false);
	}
	
	/**
	 * 写植画像プレビュー画面を表示
	 * @param syasyokuImage
	 */
	public void showPreviewModalPane(Image syasyokuImage) {
		// 表示
		inputModalPane.setVisible(true);
		modalMaskPane.setVisible(true);
		previewModalPane.setVisible(true);
		
		// 画像設定
		previewImageView.setImage(syasyokuImage);
		// Fit width and height are each 90% of the stage; whether the aspect ratio is kept depends
		// on the view's preserveRatio, which is not set here.
		previewImageView.setFitWidth(NeosApp.stage.getWidth() * 0.9);
		previewImageView.setFitHeight(NeosApp.stage.getHeight() * 0.9);
	}
	
	/**
	 * 写植画像プレビュー画面を非表示
	 */
	public void hidePreviewModalPane() {
		inputModalPane.setVisible(false);
		modalMaskPane.setVisible(false);
		previewModalPane.setVisible(false);
	}
	
	/**
	 * 写植画像プレビュー画面クリックで非表示
	 */
	@FXML
	public void previewModalPaneOnClicked(MouseEvent event) {
		// Clicking anywhere on the preview closes it, along with the shared outer pane and mask.
		hidePreviewModalPane();
	}
	
}
