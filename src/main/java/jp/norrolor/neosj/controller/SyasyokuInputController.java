/*
 * Abstract JavaFX controller for the screen where lettering is laid out over selected order
 * photos. The constructor builds an input service from the selected photos, and `initialize` wires
 * the side and bottom button sub-controllers to zoom, photo switching, guide lines, back, cancel
 * and commit. Layout has two modes. Zoomed out scales the whole framed photo to fit the available
 * pane. Zoomed in fills the pane width and trims the photo from the bottom. Commit walks the
 * service through each orientation, then shows a confirm modal whose answer either commits to the
 * order and moves on, or keeps the user here. `isIgnoreChangeEvent` is shared by the font
 * listeners so that resetting fields does not write back into the service data.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuAreaSettings;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoItemSettings;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.PreConfirmDialog;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.controller.parts.SyasyokuInputButtonsController;
import jp.norrolor.neosj.controller.parts.SyasyokuInputModalController;
import jp.norrolor.neosj.controller.parts.SyasyokuInputSideButtonsController;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputService;

/**
 * Subclasses supply the service, the lettering nodes and the write-back of font, size, color and
 * coordinates. `createSyasyokuInputService` runs inside this constructor, before any subclass
 * field initializers, so an override can rely only on its argument.
 */
public abstract class SyasyokuInputController extends StepController {

  /** モーダルパネルコントローラ */
  @FXML
  protected SyasyokuInputModalController syasyokuInputModalController;

  /** サイドボタンコントローラ */
  @FXML
  protected SyasyokuInputSideButtonsController syasyokuInputSideButtonsController;

  /** 下部ボタンコントローラ */
  @FXML
  protected SyasyokuInputButtonsController syasyokuInputButtonsController;

  /** 写植エリアグループ. */
  @FXML
  protected Pane syasyokuAreaPane;

  /** 文字が写植エリアに収まっていないことを通知するラベル */
  @FXML
  protected Label overAlertLabel;

  /** 対象ファイルラベル */
  @FXML
  private Label targetFileLabel;

  /** 各画像が最大限表示されうるサイズ */
  @FXML
  protected Pane itemMaxSizePane;

  /** 画像と写植エリアを含めた全体 */
  @FXML
  protected AnchorPane itemSizePane;

  /** 画像表示領域 */
  @FXML
  protected ImageView photoImageView;

  /** 写植エリア (白帯エリア) */
  @FXML
  protected AnchorPane syasyokuWhiteBandPane;

  /** 写植エリア (ラベルエリア) */
  @FXML
  protected Pane syasyokuLabelPane;

  /** 写植エリア (内側エリア) */
  @FXML
  protected AnchorPane syasyokuInnerPane;

  /**
   * Set by `updateOrientationIcon` to the landscape or portrait icon from the service's current
   * photo orientation.
   */
  @FXML
  protected ImageView orientationIconImageView;

  /**
   * Its image follows the current orientation, and it is visible only while
   * `service.isCurrentPhotoInfoDummy()` is true.
   */
  @FXML
  protected ImageView dummyInfoImageView;

  /**
   * The alignment buttons are compared by identity with their group's selected toggle in
   * `getHorizonAlign`/`getVerticalAlign`, and `addListenerAlignButtonSelected` swaps their
   * graphics between active and inactive images.
   */
  @FXML
  protected ToggleButton horizonAlignLeftToggleButton;

  @FXML
  protected ToggleButton horizonAlignCenterToggleButton;

  @FXML
  protected ToggleButton horizonAlignRightToggleButton;

  @FXML
  protected ToggleButton verticalAlignTopToggleButton;

  @FXML
  protected ToggleButton verticalAlignCenterToggleButton;

  @FXML
  protected ToggleButton verticalAlignBottomToggleButton;

  /**
   * After `initAlignToggleButtons`, `addListenerRejectNonSelected` keeps these groups from being
   * left with no selection by a click.
   */
  @FXML
  protected ToggleGroup horizonAlignToggleGroup;

  @FXML
  protected ToggleGroup verticalAlignToggleGroup;

  /**
   * Selection changes reach `updateSyasyokuDataFontName` on a later FX pulse, unless
   * `isIgnoreChangeEvent` is set.
   */
  @FXML
  protected ComboBox<String> fontComboBox;

  /**
   * Limited to 6..99 in both the value factory and the editor's text formatter.
   */
  @FXML
  protected Spinner<Integer> fontSizeSpinner;

  /**
   * Value changes reach `updateSyasyokuDataFontColor` on a later FX pulse, unless
   * `isIgnoreChangeEvent` is set.
   */
  @FXML
  protected ColorPicker fontColorPicker;

  /**
   * Created once in the constructor; it holds the current photo, orientation and input info that
   * almost every method here reads or advances.
   */
  protected SyasyokuInputService service;
  /**
   * These two lists are kept only to be handed to the selection controller in
   * `transitionToSelect`.
   */
  List<SubEvent> selectedSubEventList;
  List<OrderPhotoInfo> selectedPhotoList;

  /** 入力内容等の初期化時にリスナーを無効にしたいときのフラグ */
  protected boolean isIgnoreChangeEvent;

  /**
   * Kept so `setIgnoreChangeEvent` can detach the spinner editor's formatter and later reattach
   * the same instance.
   */
  private TextFormatter<?> fontSizeTextFormatter;

  /** 写植エリアズームインフラグ */
  protected boolean isZoomIn = true;

  /** ガイドライン表示フラグ */
  protected boolean showGuide = false;

  protected boolean isAdding;

  /**
   * Rebuilt by `updateOverAlertBinding`; the previous instance is disposed first so it stops
   * observing the old nodes.
   */
  private BooleanBinding overAlertBinding;

  /** 表示領域サイズ変更時のリスナー (ズームイン用) */
  protected ChangeListener<? super Number> itemPaneSizeChangeToZoomInListener;

  /** 表示領域サイズ変更時のリスナー (ズームアウト用) */
  protected ChangeListener<? super Number> itemPaneSizeChangeToZoomOutListener;

  /**
   * コンストラクタ
   *
   * @param order 注文データ
   * @param selectedSubEventList 選択したイベントリスト
   * @param selectedPhotoList 選択した写真リスト
   */
  public SyasyokuInputController(Order order,
      List<SubEvent> selectedSubEventList,
      List<OrderPhotoInfo> selectedPhotoList) {
    super(order);

    this.selectedSubEventList = selectedSubEventList;
    this.selectedPhotoList = selectedPhotoList;

    // Any subclass state that this call depends on is not yet initialized here, because Java runs
    // subclass field initializers after the super constructor returns.
    service = createSyasyokuInputService(selectedPhotoList);

    isIgnoreChangeEvent = false;

    // Both listeners are created once and stored, so the same instances can later be removed by
    // `setItemPaneSizeChangeListener`; a new lambda per call could not be matched for removal.
    itemPaneSizeChangeToZoomInListener = (observable, oldValue, newValue) ->
        updateImageZoomInProc();
    itemPaneSizeChangeToZoomOutListener = (observable, oldValue, newValue) ->
        updateImageZoomOutProc();
  }

  /**
   * 写真選択内容に応じた写植入力サービスを生成<br>
   * 本メソッドは、コンストラクタ内から呼ばれる<br>
   *
   * @param selectedPhotoList 選択した写真リスト
   * @return 写植入力サービス
   */
  protected abstract SyasyokuInputService createSyasyokuInputService(
      List<OrderPhotoInfo> selectedPhotoList);

  @Override
  public void initialize(URL location, ResourceBundle resources) {

    // The base initialization runs first, so the header and other base-class state exist before
    // this screen's wiring.
    super.initialize(location, resources);

    // The side button controller calls back into this controller for zoom mode, photo switching
    // and guide-line visibility.
    syasyokuInputSideButtonsController.setZoomProcess(
        (isZoomIn) -> changeZoomTypeProcess(isZoomIn));
    syasyokuInputSideButtonsController.setImageChangeProcess(
        this::imageChangeProcess);
    syasyokuInputSideButtonsController.setGuideProcess(
        (showGuide) -> toggleGuideLineVisibility(showGuide));

    // The bottom button controller is optional, so its handlers are attached only when it was
    // injected.
    if (syasyokuInputButtonsController != null) {
      /* << サブコントローラの画面遷移ボタンを操作可能にする >> */
      Button backButton = syasyokuInputButtonsController.getBackButton();
      backButton.setOnMouseClicked((event) -> backButtonOnClicked(event));
      Button cancelButton = syasyokuInputButtonsController.getCancelButton();
      cancelButton.setOnMouseClicked((event) -> cancelButtonOnClicked(event));
      Button commitButton = syasyokuInputButtonsController.getCommitButton();
      commitButton.setOnMouseClicked((event) -> commitButtonOnClicked(event));
    }

    // The alert label is optional; when present it starts hidden until an over-alert binding
    // reports overflow.
    if (overAlertLabel != null) {
      /* << 文字が写植エリアに収まらなかった際の通知ラベル >> */
      overAlertLabel.setVisible(false);
    }

    // Shows the orientation icon for the service's starting input info.
    updateOrientationIcon();
  }

  /**
   * 表示画像更新
   */
  protected void updateImage() {
    // `isZoomIn` defaults to true, so the first layout uses the fit-to-width mode.
    if (isZoomIn) {
      updateImageZoomIn();
    } else {
      updateImageZoomOut();
    }
  }

  /**
   * Scales the whole item (photo plus frame) uniformly so it fits inside `itemMaxSizePane` on both
   * axes, with the frame width on all four sides of the photo.
   */
  private void updateImageZoomOut() {
    /* << リサイズリスナーを付け替え >> */
    setItemPaneSizeChangeListener(itemPaneSizeChangeToZoomOutListener);

    /* << ズームアウト状態に関わるスタイルをセット >> */
    // - 画像サイズ
    SyasyokuPhotoItemSettings settings = service.getPhotoItemSettings();
    itemSizePane.setStyle("-fx-border-color:black");
    itemSizePane.setMaxWidth(settings.getItemWidth());
    itemSizePane.setMaxHeight(settings.getItemHeight());

    // - 画像
    AnchorPane.setTopAnchor(photoImageView, settings.getFrameWidth());
    AnchorPane.setLeftAnchor(photoImageView, settings.getFrameWidth());
    AnchorPane.setRightAnchor(photoImageView, settings.getFrameWidth());
    AnchorPane.setBottomAnchor(photoImageView, settings.getFrameWidth());
    photoImageView.setFitWidth(settings.getPhotoWidth());
    photoImageView.setFitHeight(settings.getPhotoHeight());
    // In this mode the full image is shown; only the zoomed-in mode trims it.
    photoImageView.setImage(service.getImage());

    // - 写植エリア
    SyasyokuAreaSettings syasyokuSettings = service.getSyasyokuAreaSetting();
    syasyokuWhiteBandPane.setMinWidth(syasyokuSettings.getWidth());
    syasyokuWhiteBandPane.setMinHeight(syasyokuSettings.getHeight());
    syasyokuWhiteBandPane.setMaxWidth(syasyokuSettings.getWidth());
    syasyokuWhiteBandPane.setMaxHeight(syasyokuSettings.getHeight());
    syasyokuLabelPane.setMinWidth(syasyokuSettings.getWidth());
    syasyokuLabelPane.setMinHeight(syasyokuSettings.getHeight());
    syasyokuLabelPane.setPrefWidth(syasyokuSettings.getWidth());
    syasyokuLabelPane.setPrefHeight(syasyokuSettings.getHeight());

    /* << 写植パネルとして最大限拡大するようにバインド >> */
    DoubleBinding itemSizeScaleBinding = getItemSizeScaleBinding(settings);
    itemSizePane.scaleXProperty().bind(itemSizeScaleBinding);
    itemSizePane.scaleYProperty().bind(itemSizeScaleBinding);

    // Runs the adjustment now, because the resize listener fires only on later size changes.
    updateImageZoomOutProc();
  }

  /**
   * Fills the pane width. The item height becomes the pane height expressed in item units: with a
   * pane of 800x600 and an item width of 400, the scale is 2 and the height is 300, so 400x300
   * scales back to 800x600.
   */
  private void updateImageZoomIn() {
    /* << リサイズリスナーを付け替え >> */
    setItemPaneSizeChangeListener(itemPaneSizeChangeToZoomInListener);

    /* << ズームイン状態に関わるスタイルをセット >> */
    // - 画像サイズ
    SyasyokuPhotoItemSettings settings = service.getPhotoItemSettings();
    double scale = itemMaxSizePane.getWidth() / settings.getItemWidth();
    double height = itemMaxSizePane.getHeight() / scale;
    itemSizePane.setMaxWidth(settings.getItemWidth());
    itemSizePane.setMaxHeight(height);

    // - 画像
    AnchorPane.setTopAnchor(photoImageView, 0d);
    AnchorPane.setLeftAnchor(photoImageView, settings.getFrameWidth());
    AnchorPane.setRightAnchor(photoImageView, settings.getFrameWidth());
    AnchorPane.setBottomAnchor(photoImageView, settings.getFrameWidth());

    // - 写植エリア
    SyasyokuAreaSettings syasyokuSettings = service.getSyasyokuAreaSetting();
    syasyokuWhiteBandPane.setMinWidth(syasyokuSettings.getWidth());
    syasyokuWhiteBandPane.setMinHeight(syasyokuSettings.getHeight());
    syasyokuWhiteBandPane.setMaxWidth(syasyokuSettings.getWidth());
    syasyokuWhiteBandPane.setMaxHeight(syasyokuSettings.getHeight());
    syasyokuLabelPane.setMinWidth(syasyokuSettings.getWidth());
    syasyokuLabelPane.setMinHeight(syasyokuSettings.getHeight());
    syasyokuLabelPane.setMaxWidth(syasyokuSettings.getWidth());
    syasyokuLabelPane.setMaxHeight(syasyokuSettings.getHeight());

    /* << 写植パネルとして横幅いっぱいに拡大するようにバインド >> */
    DoubleBinding itemSizeScaleBinding =
        getItemSizeScaleBindingByWidth(settings);
    itemSizePane.scaleXProperty().bind(itemSizeScaleBinding);
    itemSizePane.scaleYProperty().bind(itemSizeScaleBinding);

    updateImageZoomInProc();
  }

  /**
   * The zoomed-out fit size was set once in `updateImageZoomOut`, so a resize only needs the
   * subclass adjustment.
   */
  private void updateImageZoomOutProc() {
    updateImageAdjustProc();
  }

  /**
   * ズーム最適化サイズ調整処理
   */
  protected abstract void updateImageAdjustProc();

  /**
   * Recomputes the available height on every resize, because the visible photo area depends on the
   * pane's aspect ratio.
   */
  private void updateImageZoomInProc() {
    SyasyokuPhotoItemSettings settings = service.getPhotoItemSettings();
    double scale = itemMaxSizePane.getWidth() / settings.getItemWidth();
    double height = itemMaxSizePane.getHeight() / scale;

    // Only the bottom frame is subtracted, matching the zero top anchor. For example, a height of
    // 300 with a frame of 10 leaves a 290-high photo.
    double photoHeight = height - settings.getFrameWidth();

    photoImageView.setFitWidth(settings.getPhotoWidth());
    photoImageView.setFitHeight(photoHeight);
    photoImageView
        .setImage(
            trimBottomImage(
                service.getImage(), settings.getPhotoWidth(), photoHeight));

    updateImageAdjustProc();
  }

  /**
   * Keeps the bottom strip of the image whose aspect ratio matches `photoWidth` x `photoHeight`.
   * For example, a 2000x3000 image with a target of 380x290 gives a height of about 1526 and a
   * start row of about 1474. If the strip would be taller than the image, the whole image is used
   * instead.
   */
  private Image trimBottomImage(Image image, double photoWidth, double photoHeight) {
    // A non-positive height, such as when the pane is not yet laid out, returns null, which leaves
    // the image view empty.
    if (0 < photoHeight) {
      double imageHeight = photoHeight * image.getWidth() / photoWidth;
      double layoutY = image.getHeight() - imageHeight;
      if (image.getHeight() < imageHeight) {
        imageHeight = image.getHeight();
        layoutY = 0d;
      }
      // Copies the chosen rectangle through the source's pixel reader; the int casts drop
      // fractional pixels.
      WritableImage resizedImage = new WritableImage(
          image.getPixelReader(), 0, (int) layoutY, (int) image.getWidth(), (int) imageHeight);
      return resizedImage;
    }
    return null;
  }

  /**
   * Removes both mode listeners from both properties before adding the chosen one, so exactly one
   * mode reacts to resizes. Removing a listener that was not registered has no effect, and the
   * method runs on every `updateImage`.
   */
  private void setItemPaneSizeChangeListener(
          ChangeListener<? super Number> itemPaneSizeChangeListener) {
    itemMaxSizePane.widthProperty().removeListener(itemPaneSizeChangeToZoomInListener);
    itemMaxSizePane.heightProperty().removeListener(itemPaneSizeChangeToZoomInListener);
    itemMaxSizePane.widthProperty().removeListener(itemPaneSizeChangeToZoomOutListener);
    itemMaxSizePane.heightProperty().removeListener(itemPaneSizeChangeToZoomOutListener);
    itemMaxSizePane.widthProperty().addListener(itemPaneSizeChangeListener);
    itemMaxSizePane.heightProperty().addListener(itemPaneSizeChangeListener);
  }

  /**
   * Re-evaluates whenever either pane dimension changes. When the two ratios are equal, the height
   * ratio is returned, which is the same value.
   */
  private DoubleBinding getItemSizeScaleBinding(
      SyasyokuPhotoItemSettings settings) {
    DoubleBinding rateByWidth =
        Bindings.divide(
            itemMaxSizePane.widthProperty(), settings.getItemWidth());
    DoubleBinding rateByHeight =
        Bindings.divide(
            itemMaxSizePane.heightProperty(), settings.getItemHeight());
    return Bindings.createDoubleBinding(
        () -> {
          if (rateByWidth.lessThan(rateByHeight).get()) {
            return rateByWidth.get();
          }
          return rateByHeight.get();
        }, rateByWidth, rateByHeight);
  }

  private DoubleBinding getItemSizeScaleBindingByWidth(
      SyasyokuPhotoItemSettings settings) {
    DoubleBinding rateByWidth =
        Bindings.divide(
            itemMaxSizePane.widthProperty(), settings.getItemWidth());
    return rateByWidth;
  }

  /**
   * After confirming the discard, the user either steps back to earlier input info within this
   * screen (when the service has some) or leaves for the selection screen with nothing inputted.
   */
  private void backButtonOnClicked(MouseEvent event) {
    ConfirmDialog dialog = new ConfirmDialog("確認", "入力内容を破棄して戻りますか？");
    if (dialog.confirm()) {
      if (service.hasReviewInputInfo()) {
        service.reviewInputInfo();
        updateOrientationIcon();
        updateDisplay();
        setTextEditable(service.isPossibleInputText());
      } else {
        transitionToSelect(false);
      }
    }
  }

  /**
   * Unlike back, cancel always leaves for the selection screen after confirmation.
   */
  private void cancelButtonOnClicked(MouseEvent event) {

    ConfirmDialog dialog = new ConfirmDialog("確認", "入力内容を破棄して戻りますか？");
    if (dialog.confirm()) {
      transitionToSelect(false);
    }
  }

  /**
   * 入力内容確定ボタン押下処理<br>
   *
   * @param event マウスイベント
   */
  protected void commitButtonOnClicked(MouseEvent event) {
    // The subclass hook runs synchronously; the rest is queued with `Platform.runLater` so it runs
    // after this event handler and after any runnables queued earlier.
    preCommitProcess();

    Platform.runLater(() -> {
      if (service.needsNextOrientationInput()) {
            // Screen positions are saved before `nextInputInfo`, so they are stored against the
            // current orientation rather than lost or applied to the next one.
            setCoordinateToSyasyokuData();

            /* << 次の向きへ >> */
            service.nextInputInfo();

            /* << 画面更新 >> */
            updateOrientationIcon();
            updateDisplay();

            /* << 入力可否の制御 >> */
            setTextEditable(service.isPossibleInputText());
      } else {
        // When no orientation is left to fill, the user confirms the whole input through the
        // modal.
        showConfirmModal();
      }
    });
  }

  /**
   * 確認モーダル表示前処理 (確定ボタン押下時に実施)<br>
   * オーバーライド可能<br>
   */
  protected void preCommitProcess() {}

  /**
   * 入力内容チェック<br>
   *
   * @return チェック結果
   */
  protected boolean validate() {

    // Returns the dialog's answer: false when the user declines, true otherwise.
    PreConfirmDialog dialog =
        new PreConfirmDialog(
            "写植内容の確認",
            "\n\n\n【ご注意ください。送信後の修正はできません】",
            "写植間違いの注文が大変増えております。\n年月日、学校名等の記載に間違いはありませんか？");
    dialog.setLayout(0d, 200d);

    // オーバーレイ非表示
    dialog.isVisibleOverlay = false;

    if (!dialog.confirm()) {
      return false;
    }

    return true;
  }

  /**
   * 写真画像変更処理
   */
  private void imageChangeProcess() {

    // Saves the current positions before the service switches photos, so they stay with the photo
    // they were placed on.
    setCoordinateToSyasyokuData();

    service.nextPhotoInfo();

    /* << 画像変更 >> */
    updateImage();

    // The binding is rebuilt so it observes the lettering nodes present after the layout change.
    if (overAlertLabel != null) {
      updateOverAlertBinding();
    }
  }

  private void confirmNoButtonOnClicked() {
    syasyokuInputModalController.hideConfirmModalPane();
  }

  private void confirmYesButtonOnClicked() {

    // The modal is hidden before committing, so it does not stay up across the following update or
    // screen transition.
    syasyokuInputModalController.hideConfirmModalPane();

    /* << 入力済みの写植設定を注文内容に追加 >> */
    service.commitToOrder(order);

    // With more input info pending, the screen refreshes in place; otherwise it returns to
    // selection marked as inputted.
    if (service.hasNextInputInfo()) {

      /* << 次の入力情報へ遷移 >> */
      service.nextInputInfo();

      /* << 画面更新 >> */
      updateDisplay();

      /* << 入力可否の制御 >> */
      setTextEditable(service.isPossibleInputText());

    } else {

      /* << 写植選択画面へ遷移 >> */
      transitionToSelect(true);
    }
  }

  /**
   * 写植選択画面への移動<br>
   *
   * @param isInputted 写植指定情報を入力した場合 true
   */
  protected void transitionToSelect(boolean isInputted) {

    // - ガイドライン表示状態を保存
    service.saveGuideLineVisibility(showGuide);

    // The target controller is chosen by the order's input step; if the step is neither snap nor
    // group, no transition happens and the screen stays.
    if (order.getInputStep().isSnapSyasyokuSettings()) {
      transitionTo(new SyasyokuSelectionSnapController(
          order, selectedSubEventList, selectedPhotoList, isInputted));
    } else if (order.getInputStep().isGroupSyasyokuSettings()) {
      transitionTo(new SyasyokuSelectionGroupController(
          order, selectedSubEventList, selectedPhotoList, isInputted));
    }
  }

  /**
   * 写植テキスト情報に応じた画面更新<br>
   */
  protected abstract void updateDisplay();

  /**
   * 画面表示における写植の位置を保存<br>
   */
  protected abstract void setCoordinateToSyasyokuData();

  /**
   * 写植テキストフィールドの文字入力可否制御
   *
   * @param value 編集可能の場合 {@code true}
   */
  protected abstract void setTextEditable(boolean value);

  /**
   * 入力フォントを表す文字列にサービス保持写植情報を更新
   */
  protected abstract void updateSyasyokuDataFontName();

  /**
   * 入力フォントサイズにサービス保持写植情報を更新
   */
  protected abstract void updateSyasyokuDataFontSize();

  /**
   * 入力フォントカラーにサービス保持写植情報を更新
   */
  protected abstract void updateSyasyokuDataFontColor();

  /**
   * ボタンの制御
   */
  protected void controlButtons() {
    // [戻る]ボタンの制御
    if (service.hasReviewInputInfo()) {
      // The back button is shown only when the service has earlier input to return to, which
      // matches the review branch in `backButtonOnClicked`.
      syasyokuInputButtonsController.setVisibleBackButton(true);
    } else {
      syasyokuInputButtonsController.setVisibleBackButton(false);
    }

    // [画像変更]ボタンの制御
    if (service.hasMultiplePhotos()) {
      // Photo switching is offered only when the service reports more than one photo.
      syasyokuInputSideButtonsController.showImageChangeButton();
    } else {
      syasyokuInputSideButtonsController.hideImageChangeButton();
    }
  }

  /**
   * 対象ファイルラベル更新
   */
  protected void updateTargetFileLabel() {
    targetFileLabel.setText((service.getTargetFileLabelString()));
  }

  /**
   * 入力確定ボタン有効化制御<br>
   *
   * @param isDisable 無効化する場合 true
   */
  protected void setCommitButtonDisable(boolean isDisable) {
    syasyokuInputButtonsController.setCommitButtonDisable(isDisable);
  }

  /**
   * 入力写植内容のプレビュー表示<br>
   */
  protected void showPreviewModal() {

    // Saves positions first so the rendered preview reflects the current layout.
    setCoordinateToSyasyokuData();

    Image image = service.getSyasyokuImage();

    syasyokuInputModalController.showPreviewModalPane(image);
  }

  /**
   * 注文内容モーダルパネル表示
   */
  protected void showConfirmModal() {

    // Saves positions first so both rendered orientations use the current layout.
    setCoordinateToSyasyokuData();

    // 横にした時の画像
    Image imageL = service.getSyasyokuImage(PhotoOrientation.LANDSCAPE);
    // 縦にした時の画像
    Image imageP = service.getSyasyokuImage(PhotoOrientation.PORTRAIT);

    syasyokuInputModalController.showConfirmModalPane(imageL, imageP);

    PreConfirmDialog dialog =
        new PreConfirmDialog(
            "写植内容の確認",
            "\n\n\n【ご注意ください。送信後の修正はできません】",
            "写植間違いの注文が大変増えております\n年月日、学校名等の記載に間違いはありませんか？");
    dialog.setLayout(0d, 200d);

    // オーバーレイ非表示
    dialog.isVisibleOverlay = false;

    // Both answers close the confirm modal; only "yes" commits to the order.
    if (dialog.confirm()) {
      confirmYesButtonOnClicked();
    } else {
      confirmNoButtonOnClicked();
    }
  }

  /**
   * 水平・垂直配置種別 -> Pos 変換<br>
   *
   * @param horizonAlign 水平配置
   * @param verticalAlign 垂直配置
   * @return Pos
   */
  protected Pos convertToPos(
      HorizonAlignType horizonAlign, VerticalAlignType verticalAlign) {

    // The vertical alignment is checked first, then the horizontal. Anything neither top nor
    // bottom counts as middle, and anything neither left nor right counts as center; for example,
    // BOTTOM with RIGHT gives BOTTOM_RIGHT.
    Pos pos = Pos.CENTER;

    if (verticalAlign.isTop()) {
      if (horizonAlign.isLeft()) {
        pos = Pos.TOP_LEFT;
      } else if (horizonAlign.isRight()) {
        pos = Pos.TOP_RIGHT;
      } else {
        pos = Pos.TOP_CENTER;
      }
    } else if (verticalAlign.isBottom()) {
      if (horizonAlign.isLeft()) {
        pos = Pos.BOTTOM_LEFT;
      } else if (horizonAlign.isRight()) {
        pos = Pos.BOTTOM_RIGHT;
      } else {
        pos = Pos.BOTTOM_CENTER;
      }
    } else {
      if (horizonAlign.isLeft()) {
        pos = Pos.CENTER_LEFT;
      } else if (horizonAlign.isRight()) {
        pos = Pos.CENTER_RIGHT;
      } else {
        pos = Pos.CENTER;
      }
    }

    return pos;
  }

  /**
   * 水平配置種別を取得
   *
   * @return {@code HorizonAlignType}
   */
  protected HorizonAlignType getHorizonAlign() {

    // The selection is compared by identity; a null selection or the center button both yield
    // CENTER.
    Toggle selected = horizonAlignToggleGroup.getSelectedToggle();
    if (selected == horizonAlignLeftToggleButton) {
      return HorizonAlignType.LEFT;
    } else if (selected == horizonAlignRightToggleButton) {
      return HorizonAlignType.RIGHT;
    } else {
      return HorizonAlignType.CENTER;
    }
  }

  /**
   * 垂直配置種別を取得
   *
   * @return {@code VerticalAlignType}
   */
  protected VerticalAlignType getVerticalAlign() {

    // A null selection or the center button both yield MIDDLE.
    Toggle selected = verticalAlignToggleGroup.getSelectedToggle();
    if (selected == verticalAlignTopToggleButton) {
      return VerticalAlignType.TOP;
    } else if (selected == verticalAlignBottomToggleButton) {
      return VerticalAlignType.BOTTOM;
    } else {
      return VerticalAlignType.MIDDLE;
    }
  }

  /**
   * フォント項目の初期化<br>
   */
  protected void initFontItems() {

    /* << フォントコンボボックス初期化 >> */
    initFontComboBox();

    /* << フォントのテキストサイズスピナー初期化 >> */
    initTextFontSizeSpinner();

    /* << カラーピッカー初期化 >> */
    initFontColorPicker();
  }

  /**
   * フォントコンボボックス初期化<br>
   */
  protected void initFontComboBox() {

    /* << 選択フォントの変更を監視 >> */
    fontComboBox
        .getSelectionModel()
        .selectedItemProperty()
        .addListener(
            new ChangeListener<String>() {
              @Override
              public void changed(
                  ObservableValue<? extends String> observable,
                  String oldValue,
                  String newValue) {

                // The flag is read when each event arrives, so toggling it with
                // `setIgnoreChangeEvent` takes effect immediately for later changes.
                if (isIgnoreChangeEvent) { // 入力内容等の初期化時に入った場合は無効化
                  return;
                }

                // Deferred so the subclass update runs after this change notification has
                // finished.
                Platform.runLater(
                    () -> {
                      /* << 写植情報に反映 >> */
                      updateSyasyokuDataFontName();
                    });
              }
            });
  }

  /**
   * フォントサイズスピナー初期化<br>
   */
  protected void initTextFontSizeSpinner() {

    /* << スピナーの数字変更イベント >> */
    // - 上下クリック
    fontSizeSpinner.setValueFactory(
        new SpinnerValueFactory.IntegerSpinnerValueFactory(
            6,
            99,
            NumberTextFieldUtils.getTextAsInt(
                fontSizeSpinner.getEditor(), 12)));

    /* << スピナーの数字変更イベント >> */
    // - テキストエディタ
    NumberTextFieldUtils.setNumTextFormatter(
        fontSizeSpinner.getEditor(),
        6,
        99,
        this::updateSyasyokuDataFontSize);

    /* << スピナーのフォーマットを保持 >> */
    // - setIgnoreChangeEvent で付け外しするため保持しておく
    fontSizeTextFormatter = fontSizeSpinner.getEditor().getTextFormatter();
  }

  /**
   * カラーピッカー初期化<br>
   */
  protected void initFontColorPicker() {
    /* << 選択色の変更を監視 >> */
    fontColorPicker
        .valueProperty()
        .addListener(
            new ChangeListener<Color>() {
              @Override
              public void changed(
                  ObservableValue<? extends Color> observable,
                  Color oldValue,
                  Color newValue) {

                // Same rule as the font listener: changes made while fields are being reset are
                // not written back.
                if (isIgnoreChangeEvent) { // 入力内容等の初期化時に入った場合は無効化
                  return;
                }

                // Deferred so the subclass update runs after this change notification has
                // finished.
                Platform.runLater(
                    () -> {
                      /* << 写植情報に反映 >> */
                      updateSyasyokuDataFontColor();
                    });
              }
            });
  }

  /**
   * 水平・垂直配置ボタン初期化<br>
   */
  protected void initAlignToggleButtons() {

    // The reject-deselection listeners are added first, so a group snaps back to its previous
    // toggle before the graphic listeners see a state with nothing selected.
    addListenerRejectNonSelected(horizonAlignToggleGroup);
    addListenerRejectNonSelected(verticalAlignToggleGroup);

    // These listeners fire only on later selection changes, so they do not set a button's initial
    // graphic.
    addListenerAlignButtonSelected(
        horizonAlignLeftToggleButton,
        Images.TEXT_ALIGN_LEFT_ACTIVE,
        Images.TEXT_ALIGN_LEFT);
    addListenerAlignButtonSelected(
        horizonAlignCenterToggleButton,
        Images.TEXT_ALIGN_CENTER_ACTIVE,
        Images.TEXT_ALIGN_CENTER);
    addListenerAlignButtonSelected(
        horizonAlignRightToggleButton,
        Images.TEXT_ALIGN_RIGHT_ACTIVE,
        Images.TEXT_ALIGN_RIGHT);

    addListenerAlignButtonSelected(
        verticalAlignTopToggleButton,
        Images.TEXT_ALIGN_TOP_ACTIVE,
        Images.TEXT_ALIGN_TOP);
    addListenerAlignButtonSelected(
        verticalAlignCenterToggleButton,
        Images.TEXT_ALIGN_MIDDLE_ACTIVE,
        Images.TEXT_ALIGN_MIDDLE);
    addListenerAlignButtonSelected(
        verticalAlignBottomToggleButton,
        Images.TEXT_ALIGN_BOTTOM_ACTIVE,
        Images.TEXT_ALIGN_BOTTOM);
  }

  // 選択解除された場合は直前の選択に戻す
  private void addListenerRejectNonSelected(ToggleGroup toggleGroup) {

    toggleGroup
        .selectedToggleProperty()
        .addListener(
            (observable, oldValue, newValue) -> {
              // A change listener fires only when the value differs, so a null new value always
              // comes with a non-null old one, which is then re-selected.
              if (newValue == null) {
                toggleGroup.selectToggle(oldValue);
              }
            });
  }

  private void addListenerAlignButtonSelected(
      ToggleButton button, Image activeImage, Image nonActiveImage) {

    button
        .selectedProperty()
        .addListener(
            (observable, oldValue, newValue) -> {
              // A new 45x25 graphic is built on each change, showing the active image when the
              // button is selected and the plain one otherwise.
              ImageView imageView = new ImageView();
              imageView.setFitHeight(25d);
              imageView.setFitWidth(45d);
              imageView.setImage(newValue ? activeImage : nonActiveImage);
              button.setGraphic(imageView);
            });
  }

  protected void updateOverAlertBinding() {

    // Disposing stops the old binding from observing the previous nodes' bounds.
    if (overAlertBinding != null) {
      overAlertBinding.dispose();
    }

    overAlertBinding = getOverAlertBinding();
    // The current state is applied once here, because the listener added next reacts only to later
    // changes.
    updateOverAlert();

    overAlertBinding.addListener((observable, oldValue, newValue) -> {
      changeOverAlertState(newValue);
    });
  }

  protected void updateOverAlert() {
    // `updateOverAlertBinding` must have run first; otherwise `overAlertBinding` is still null.
    changeOverAlertState(overAlertBinding.get());
  }

  /**
   * Style classes are replaced wholesale, and only when the wanted class is missing, to avoid
   * needless style churn. Leaving the over state clears every class on `syasyokuAreaPane`.
   */
  private void changeOverAlertState(boolean isOver) {
    if (isOver) {
      if (!targetFileLabel.getStyleClass().contains("red-box")) {
        targetFileLabel.getStyleClass().clear();
        targetFileLabel.getStyleClass().add("red-box");
      }
      if (!syasyokuAreaPane.getStyleClass().contains("background-pink")) {
        syasyokuAreaPane.getStyleClass().clear();
        syasyokuAreaPane.getStyleClass().add("background-pink");
      }
      overAlertLabel.setVisible(true);
    } else {
      if (!targetFileLabel.getStyleClass().contains("grey-box")) {
        targetFileLabel.getStyleClass().clear();
        targetFileLabel.getStyleClass().add("grey-box");
      }
      syasyokuAreaPane.getStyleClass().clear();
      overAlertLabel.setVisible(false);
    }
  }

  /**
   * Binding (BooleanBinding) for indicating whether the syasyoku item frame will be over syasyoku area.<br>
   *
   * @return BooleanBinding
   */
  protected BooleanBinding getOverAlertBinding() {

    // Each lettering node's bounds property becomes a dependency, so moving or resizing any item
    // re-evaluates the alert.
    List<ReadOnlyProperty<?>> propertyList =
        getSyasyokuItems().stream()
            .map(n -> n.boundsInParentProperty())
            .collect(Collectors.toList());

    // The inner pane's size is added as a dependency too, so shrinking the pane can raise the
    // alert even when no item moves.
    propertyList.add(syasyokuInnerPane.widthProperty());
    propertyList.add(syasyokuInnerPane.heightProperty());

    // The array is the varargs dependency list for `createBooleanBinding` and is also what the
    // calculation iterates.
    ReadOnlyProperty<?>[] propertyArray = propertyList.toArray(ReadOnlyProperty[]::new);
    BooleanBinding overAlertBinding =
        Bindings.createBooleanBinding(
            () -> {
              // Only Bounds values are tested; the width and height entries act only as triggers.
              // An item is over when any edge goes past 0 or the pane size: with an inner pane 300
              // wide, an item whose maxX is 310 gives true.
              for (ReadOnlyProperty<?> property : propertyArray) {
                if (property.getValue() instanceof Bounds) {
                  Bounds bounds = (Bounds) property.getValue();
                  if (bounds.getMinX() < 0
                      || bounds.getMinY() < 0
                      || syasyokuInnerPane.getWidth() < bounds.getMaxX()
                      || syasyokuInnerPane.getHeight() < bounds.getMaxY()) {
                    return true;
                  }
                }
              }
              // With no items, or all items inside, the result is false.
              return false;
            },
            propertyArray);
    return overAlertBinding;
  }

  /**
   * The nodes returned here are the ones whose parent-space bounds decide the over alert.
   */
  protected abstract List<Node> getSyasyokuItems();

  /**
   * step-header 画面タイトルを更新
   */
  protected void updateTitleLabel() {
    // The header title comes from the service, so it can change as the input info advances.
    stepHeaderController.setScreenTitle(
        service.getScreenTitle());
  }

  /**
   * The base hook returns an empty string; the visible title is set through `updateTitleLabel`.
   */
  @Override
  protected String getScreenTitle() {
    return "";
  }

  /**
   * Change listener ignore flag.<br>
   *
   * @param isIgnoreChangeEvent flag
   */
  protected void setIgnoreChangeEvent(boolean isIgnoreChangeEvent) {

    // Callers set true before resetting fields and false afterwards. `initTextFontSizeSpinner`
    // must have run first so the saved formatter is not null.
    this.isIgnoreChangeEvent = isIgnoreChangeEvent;

    if (isIgnoreChangeEvent) {
      // The editor's formatter was installed with `updateSyasyokuDataFontSize` as its callback, so
      // detaching it is what keeps size edits made during a reset from reaching that update.
      fontSizeSpinner.getEditor().setTextFormatter(null);
    } else {
      fontSizeSpinner.getEditor().setTextFormatter(fontSizeTextFormatter);
    }
  }

  private void changeZoomTypeProcess(boolean isZoomIn) {
    // The flag is stored before `updateImage`, which reads it to choose the mode; the subclass
    // then refreshes its lettering area for that mode.
    this.isZoomIn = isZoomIn;
    updateImage();
    updateSyasyokuArea();
  }

  protected void updateOrientationIcon() {
    // Both the icon and the sample image depend on whether the service's current photo orientation
    // is landscape.
    Image image = service.getCurrentPhotoOrientation().isLandscape()
        ? Images.getSyasyokuOrientationLandIcon()
        : Images.getSyasyokuOrientationPortIcon();
    orientationIconImageView.setImage(image);
    Image dummyInfoImage = service.getCurrentPhotoOrientation().isLandscape()
        ? Images.SYASYOKU_DUMMY_INFO_LAND_JPG
        : Images.SYASYOKU_DUMMY_INFO_PORT_JPG;
    dummyInfoImageView.setImage(dummyInfoImage);
    // The sample image is shown only for input info the service marks as dummy.
    dummyInfoImageView.setVisible(service.isCurrentPhotoInfoDummy());
  }

  protected void toggleGuideLineVisibility(boolean showGuide) {
    // Only records the flag; `transitionToSelect` later saves it to the service via
    // `saveGuideLineVisibility`.
    this.showGuide = showGuide;
  }

  /**
   * ズーム変更時に実行する写植エリア更新<br>
   */
  protected abstract void updateSyasyokuArea();
}
