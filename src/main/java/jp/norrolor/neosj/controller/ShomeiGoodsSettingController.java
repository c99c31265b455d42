/*
 * Drives the JavaFX step screen where an ID-photo order's print sizes and production options are
 * chosen and written into the order's GoodsSampleSetting. The constructor loads the candidate
 * items and defaults, and initialize makes sure a SHOMEI type setting exists before it wires
 * toggles, combo boxes and the size form and lets loadSetting fill the controls from the order.
 * Sizes are added through a form that takes the place of the size list; each addition goes
 * straight into the setting's size list and gets a row pane. The option toggles reach the order
 * only through saveToOrder, which the preset, back, next and save paths call first.
 */
package jp.norrolor.neosj.controller;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.AppConfig;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.MarginTrimmingType;
import jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType;
import jp.norrolor.neosj.common.entity.config.ShomeiConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Tag;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.ShomeiCategory;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiDownloadableDays;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSetting;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSizeSetting;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.node.ShomeiSizeRowPane;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.common.util.ShomeiUtils;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.controller.parts.goods.PresetControlButtonsController;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.itemInfo.ShomeiItem;

/**
 * Step controller for the size and option screen; the inherited order and nextButton are shared
 * with StepController and are read and changed here.
 */
public class ShomeiGoodsSettingController extends StepController {

	@FXML
	private PresetControlButtonsController presetControlButtonsController;

	// サイズリスト画面
	@FXML
	private Pane sizeAdditionalPane;
	@FXML
	private Pane sizeListPane;
	@FXML
	private VBox sizeListBox;
	@FXML
	private Button addSizeButton;

	// サイズ追加フォーム
	@FXML
	private VBox sizeAdditionalBox;
	@FXML
	private ComboBox<ShomeiItem> itemComboBox; // プリントサイズ
	@FXML
	private Pane faceNumberPane;
	@FXML
	private ComboBox<ShomeiItem> faceNumberComboBox; // 面数
	@FXML
	private TextField faceSizeTextField; // 顔寸法指示
	@FXML
	private CheckBox faceSizeLaboCheckBox; // ラボ
	@FXML
	private AnchorPane faceSizePane;
	@FXML
	private TextField topOffsetTextField; // 頭上余白
	@FXML
	private CheckBox topOffsetLaboCheckBox; // ラボ
	@FXML
	private AnchorPane topOffsetPane;
	@FXML
	private Pane sheetNumberPane;
	@FXML
	private ComboBox<String> sheetNumberComboBox; // シート数
	@FXML
	private Pane printNumberPane;
	@FXML
	private ComboBox<Tag> printNumberComboBox; // 枚数
	@FXML
	private Button addSizeCancelButton;
	@FXML
	private Button addSizeAddButton;

	// 各種設定
	@FXML
	private Pane shomeiSettingMaskPane;
	@FXML
	private VBox shomeiSettingBox;
	@FXML
	private ToggleGroup isCreateDataDiscToggleGroup;
	@FXML
	private ToggleButton isCreateDataDiscToggleTrue; // データ書き出しディスク
	@FXML
	private ToggleButton isCreateDataDiscToggleFalse;
	@FXML
	private Pane isSealPastingPane;
	@FXML
	private ToggleGroup isSealPastingToggleGroup;
	@FXML
	private ToggleButton isSealPastingToggleTrue; // シール貼り
	@FXML
	private ToggleButton isSealPastingToggleFalse;
	@FXML
	private Pane isPunchingPane;
	@FXML
	private ToggleGroup isPunchingToggleGroup;
	@FXML
	private ToggleButton isPunchingToggleTrue; // 複円穴あけ
	@FXML
	private ToggleButton isPunchingToggleFalse;
	@FXML
	private Pane isFileNamePrintPane;
	@FXML
	private ToggleGroup isFileNamePrintToggleGroup;
	@FXML
	private ToggleButton isFileNamePrintToggleTrue; // ファイル名印字
	@FXML
	private ToggleButton isFileNamePrintToggleFalse;
	@FXML
	private Pane isClassCardPrintPane;
	@FXML
	private ToggleGroup isClassCardPrintToggleGroup;
	@FXML
	private ToggleButton isClassCardPrintToggleTrue; // ベタ焼き
	@FXML
	private ToggleButton isClassCardPrintToggleFalse;
	@FXML
	private ToggleGroup isAssembleTrimmingToggleGroup;
	@FXML
	private ToggleButton isAssembleTrimmingToggleTrue; // トリミング作業
	@FXML
	private ToggleButton isAssembleTrimmingToggleFalse;
	@FXML
	private Pane marginTrimmingTypePane;
	@FXML
	private ToggleGroup marginTrimmingTypeToggleGroup;
	@FXML
	private ToggleButton marginTrimmingTypeNoMarginToggle; // マージンなしトリミング
	@FXML
	private ToggleButton marginTrimmingTypeFaceSizeToggle;
	@FXML
	private Pane schoolBadgeTrimmingTypePane;
	@FXML
	private ToggleGroup schoolBadgeTrimmingTypeToggleGroup;
	@FXML
	private ToggleButton schoolBadgeTrimmingTypeFaceSizeToggle; // 指定寸低±赤枠アタリ
	@FXML
	private ToggleButton schoolBadgeTrimmingTypeSchoolBadgeToggle;



	// ロジック・データ保持
	private GoodsSampleSettingService service;
	/**
	 * Points at the order's GoodsSampleSetting once initGoodsSampleData has run; every
	 * getShomeiSetting call goes through it, so any method that reads the settings must run after
	 * that step.
	 */
	private GoodsSampleSetting setting;
	/**
	 * Every ID-photo item for the order's category, loaded once in the constructor; the size
	 * combo, the face-number list and the download flags of a new size are all derived from this
	 * list.
	 */
	private List<ShomeiItem> shomeiItemList;
	/**
	 * Defaults from BasicDefaultConfig, used to build a fresh setting and to choose the
	 * preselected print size.
	 */
	private ShomeiConfig shomeiConfig;

	// ダウンロードカード設定
	@FXML
	private Pane dlCardConfigTitlePane;
	@FXML
	private Pane dlCardConfigPane;
	@FXML
	private ToggleGroup isPrintFolderFileNameToggleGroup;
	@FXML
	private ToggleButton isPrintFolderFileNameToggleTrue; // フォルダ名ファイル名印字(ダウンロードカード)
	@FXML
	private ToggleButton isPrintFolderFileNameToggleFalse;
	@FXML
	private Pane noticeImagePane;
	@FXML
	private Separator dlCardConfigTitleSeparator;
	@FXML
	private Pane dlCardDownloadableDaysPane;
	@FXML
	private ComboBox<String> downloadableDaysComboBox; // ダウンロード可能期間

	@FXML
	private Pane shomeiSettingScroll;
	@FXML
	private Label isCreateDataDiscTitleLabel;


	/**
	 * コンストラクタ。
	 * @param order 発注情報
	 */
	public ShomeiGoodsSettingController(Order order) {
		// The order must be known before the item list can be filtered by its category, so the
		// service is built right after the superclass stores it.
		super(order);
		service = new GoodsSampleSettingService(order);
		shomeiItemList = service.getShomeiItemList(order.getShomeiCategory());
		shomeiConfig = BasicDefaultConfig.load().getShomeiConfig();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The order of the init calls matters: initGoodsSampleData assigns setting, which every
		// later step reads through getShomeiSetting, and initDisplay runs last so that loadSetting
		// sets toggle values after their listeners exist and those listeners can adjust dependent
		// controls.
		super.initialize(location, resources);

		initPresetButtons();
		initGoodsSampleData();
		initToggleButtons();
		initComboBoxes();
		initNumberTextFields();
		initCheckBoxes();
		initDisplay();
	}

	/**
	 * プリセット工程ボタンを初期化する。
	 */
	private void initPresetButtons() {

		// プリセット読み込みボタン
		presetControlButtonsController.getLoadPresetButton().setOnAction(event -> {

			// プリセット読み込み前に画面値を発注情報に保存する（プリセットに存在しない面数・枚数の維持・追記用）
			saveToOrder();
			// The size list is captured before loading because presets carry no sizes; without
			// this the sizes already on the screen would be lost when a preset is applied.
			ShomeiSetting shomeiSetting = getCommonTypeSetting(PhotoType.SHOMEI).getShomeiSetting();
			List<ShomeiSizeSetting> sizeSettingList = shomeiSetting.getSizeSettingList();

			// プリセット読み込み
			if (presetControlButtonsController.loadPreset()) {
				// 前回保持していた面数・枚数のクリア・追加
				shomeiSetting = getCommonTypeSetting(PhotoType.SHOMEI).getShomeiSetting();
				// The type setting is looked up again instead of reusing the earlier reference, so
				// whatever object is in the order after loadPreset receives the captured size
				// list.
				shomeiSetting.setSizeSettingList(sizeSettingList);

				// 画面へ読み込む
				loadSettingForPreset();
			}
		});

		// プリセット保存ボタン
		presetControlButtonsController.getSavePresetButton().setOnAction(event -> {

			// プリセット保存前に画面値を発注情報に保存する
			saveToOrder();

			// プリセット保存
			presetControlButtonsController.savePreset();
		});
	}

	/**
	 * 証明写真の商品設定を初期化する。
	 */
	private void initGoodsSampleData() {
		// Guarantees the order has a GoodsSampleSetting and that it holds a SHOMEI type setting,
		// so getShomeiSetting can always dereference the result from here on.
		if (order.getGoodsSampleSetting() == null) {
			order.setGoodsSampleSetting(new GoodsSampleSetting());
		}
		setting = order.getGoodsSampleSetting();
		if (!hasData()) {
			setting.addTypeSettingList(createCommonTypeSetting());
		}
	}

	/**
	 * トグルボタンを初期化する。
	 */
	private void initToggleButtons() {
		// Registered for each of the nine toggle groups before the groups get their own listeners
		// further down.
		ToggleUtils.addListenerRejectNonSelected(isCreateDataDiscToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isSealPastingToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isPunchingToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isFileNamePrintToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isClassCardPrintToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isAssembleTrimmingToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(marginTrimmingTypeToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(schoolBadgeTrimmingTypeToggleGroup);
		ToggleUtils.addListenerRejectNonSelected(isPrintFolderFileNameToggleGroup);

		// シール貼り：しないの場合「複眼穴あけ」が入力不可になる
		isSealPastingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			// Re-evaluated on every seal-pasting change, so switching seal pasting off also forces
			// punching back to off.
			controlPunchingToggleDisable();
		});
		// Run once right away so that the punching buttons start in a state consistent with seal
		// pasting; no seal value has been loaded yet, and loadSetting later changes it through the
		// listener.
		controlPunchingToggleDisable();

		// トリミング作業：値により、トリミングタイプの挙動が変わる
		isAssembleTrimmingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			controlTrimmingToggleDisplay();
		});
		controlTrimmingToggleDisplay();

		// ダウンロードカード設定
		controlDlCardConfigDisplay();
	}

	/**
	 * 「複眼穴あけ」を能動制御する。
	 * 「シール貼り」がしないなら「複眼穴あけ」を「しない」にして入力不可にする。
	 */
	private void controlPunchingToggleDisable() {
		// Punching is allowed only when seal pasting is on; when it is off, both punching buttons
		// are disabled and the value is reset to false, so a stale "on" can never be saved through
		// saveToOrder.
		boolean isDisable = !isSealPasting();
		isPunchingToggleTrue.setDisable(isDisable);
		isPunchingToggleFalse.setDisable(isDisable);
		if (isDisable) {
			setPunching(false);
		}
	}

	/**
	 * 「トリミング作業」を能動制御する。
	 * 「トリミング作業」がそうするとき「マージントリミング」と「日の丸とトリミング」の表示・非表示。
	 * 「トリミング作業」がそうするとき「顔寸法指示」と「頭上余白」のアンカーペインの表示・非表示。
	 */
	private void controlTrimmingToggleDisplay() {
		// Visibility of the trimming-type panes, of the face-size and top-offset rows in the add
		// form and of the trimming column in each size row all follow the assemble-trimming
		// toggle.
		boolean isShow = isAssembleTrimming();

		// マージントリミング
		marginTrimmingTypePane.setVisible(isShow);
		// 日の丸とトリミング
		schoolBadgeTrimmingTypePane.setVisible(isShow);

		// 顔寸法指示と頭上余白の表示・非表示
		if (isShow) {
			// 既に追加になっているかチェック
			if (!sizeAdditionalBox.getChildren().stream().anyMatch(p -> p == faceSizePane)) {
				// The index counts the form's children present at that moment, which depends on
				// which category-specific rows initDisplay removed; the identity check above
				// prevents inserting the same panes twice.
				sizeAdditionalBox.getChildren().add(2, faceSizePane);
				sizeAdditionalBox.getChildren().add(3, topOffsetPane);
			}
		} else {
			// Removing the panes instead of hiding them keeps them from taking space in the VBox;
			// removeAll is harmless if they are already absent.
			sizeAdditionalBox.getChildren().removeAll(faceSizePane, topOffsetPane);
		}

		// 全商品のトリミング位置列の表示・非表示
		sizeListBox.getChildren().forEach(node ->
				((ShomeiSizeRowPane) node).removeOrAddAssembleTrimmingSetting(isShow, order.getShomeiCategory(), hasDlOnly()));
	}

	/**
	 * ダウンロードカード設定の表示・非表示。
	 */
	private void controlDlCardConfigDisplay() {
		// Applies when any size is a download-card or download-only item; both managed and visible
		// are switched so that hidden panes also give up their layout space.
		if (hasDownloadableItems()) {

			// ダウンロードカード設定タイトル
			dlCardConfigTitlePane.setManaged(true);
			dlCardConfigTitlePane.setVisible(true);
			// ダウンロードカード設定
			dlCardConfigPane.setManaged(true);
			dlCardConfigPane.setVisible(true);
			// 境目
			dlCardConfigTitleSeparator.setManaged(true);
			dlCardConfigTitleSeparator.setVisible(true);

			// The downloadable-days row appears only when download items exist and ShomeiUtils
			// reports the period setting as enabled.
			if (ShomeiUtils.isDlPeriodConfigOn()) {
				// ダウンロード可能期間
				dlCardDownloadableDaysPane.setManaged(true);
				dlCardDownloadableDaysPane.setVisible(true);
			} else {
				// ダウンロード可能期間
				dlCardDownloadableDaysPane.setManaged(false);
				dlCardDownloadableDaysPane.setVisible(false);
			}

			// データ書き出しディスクの表示位置
			AnchorPane.setTopAnchor(isCreateDataDiscTitleLabel, -3.0);
			isCreateDataDiscToggleTrue.setLayoutY(-3.0);
			isCreateDataDiscToggleFalse.setLayoutY(-3.0);

		} else {
			// ダウンロードカード設定タイトル
			dlCardConfigTitlePane.setManaged(false);
			dlCardConfigTitlePane.setVisible(false);
			// ダウンロードカード設定
			dlCardConfigPane.setManaged(false);
			dlCardConfigPane.setVisible(false);
			// 境目
			dlCardConfigTitleSeparator.setManaged(false);
			dlCardConfigTitleSeparator.setVisible(false);
			// ダウンロード可能期間
			dlCardDownloadableDaysPane.setManaged(false);
			dlCardDownloadableDaysPane.setVisible(false);

			// データ書き出しディスクの表示位置
			AnchorPane.setTopAnchor(isCreateDataDiscTitleLabel, 15.0);
			isCreateDataDiscToggleTrue.setLayoutY(15.0);
			isCreateDataDiscToggleFalse.setLayoutY(15.0);

		}
	}

	/**
	 * コンボボックスを初期化する。
	 */
	private void initComboBoxes() {
		// プリントサイズ
		resetItemList();
		// Converters are set after resetItemList has already filled and selected the items; the
		// selection listener is only added below, so resetItemList hides the download-only rows by
		// itself on this first call.
		itemComboBox.setConverter(service.getShomeiItemConverter());
		// 面数
		faceNumberComboBox.setConverter(service.getShomeiItemNumValueConverter());
		// 枚数
		printNumberComboBox.setConverter(service.getTagValue1Converter());

		itemComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) ->
				itemComboBoxOnChange(newItem));

		// シート数 or 枚数
		if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
			// F_SHOMEI orders pick a face number plus a sheet count (1 to 20); every other
			// category picks a print count from the selected item's number tags.
			resetSheetNumberComboBox();
			resetFaceNumberComboBox();
		} else {
			resetPrintNumberComboBox();
		}

		// ダウンロード可能期間日数
		downloadableDaysComboBox.getItems().addAll(ShomeiDownloadableDays.getDaysList());
	}

	/**
	 * 数字テキストフィールドを初期化する。
	 */
	private void initNumberTextFields() {
		// 顔寸法指示
		NumberTextFieldUtils.setNumTextFormatter(faceSizeTextField, 0, 99999, null, this::faceSizeTextFieldInputProcess,
				true);
		// 頭上余白
		NumberTextFieldUtils.setNumTextFormatter(topOffsetTextField, 0, 99999, null,
				this::topOffsetTextFieldInputProcess,
				true);
	}

	/**
	 * 「顔寸法指示：」入力後の処理。
	 * 値を入力したら、ラボを解除する。
	 */
	private void faceSizeTextFieldInputProcess() {
		// 数値を取得
		Integer value = NumberTextFieldUtils.getTextAsInteger(faceSizeTextField);

		// 値を入力したら、ラボを解除する。
		if (value != null) {
			// A typed value and the labo box exclude each other: a value clears labo here, and
			// checking labo clears the text in initCheckBoxes; sizeSettingValidate needs one of
			// the two.
			faceSizeLaboCheckBox.setSelected(false);
		}
	}

	/**
	 * 「頭上余白」入力後の処理。
	 * 値を入力したら、ラボを解除する。
	 */
	private void topOffsetTextFieldInputProcess() {
		// 数値を取得
		Integer value = NumberTextFieldUtils.getTextAsInteger(topOffsetTextField);

		// 値を入力したら、ラボを解除する。
		if (value != null) {
			topOffsetLaboCheckBox.setSelected(false);
		}
	}

	/**
	 * チェックボックスを初期化する。
	 */
	private void initCheckBoxes() {
		// 「顔寸法指示」ラボ
		faceSizeLaboCheckBox.setSelected(true);
		// Checking labo empties the field, so getFaceSize then returns null and the size is saved
		// with only the labo flag.
		faceSizeLaboCheckBox.setOnAction(event -> {
			if (faceSizeLaboCheckBox.isSelected()) {
				faceSizeTextField.setText(null);
			}
		});

		// 「頭上余白」ラボ
		topOffsetLaboCheckBox.setSelected(true);
		topOffsetLaboCheckBox.setOnAction(event -> {
			if (topOffsetLaboCheckBox.isSelected()) {
				topOffsetTextField.setText(null);
			}
		});
	}

	/**
	 * 画面表示を初期化する。
	 */
	private void initDisplay() {

		// サイズリストの設定がすでに存在するなら、リスト画面から開始
		setSizeListPaneVisible(hasSizeSetting());

		// シート数 or 枚数
		if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
			// The category-specific rows are removed from the form for good, so only the rows for
			// the order's category are ever shown or read.
			sizeAdditionalBox.getChildren().remove(printNumberPane);
		} else {
			sizeAdditionalBox.getChildren().remove(faceNumberPane);
			sizeAdditionalBox.getChildren().remove(sheetNumberPane);
		}

		// スクール印影の時シール貼りを消す
		if (ShomeiCategory.SCHOOL_SEAL.equals(order.getShomeiCategory())) {
			// For school-seal orders the seal-pasting row is removed, and createCommonTypeSetting
			// forces seal pasting on, so the value cannot be changed here.
			shomeiSettingBox.getChildren().remove(isSealPastingPane);
		}

		// データがすでにある場合は読み込む
		loadSetting();

		// DLオンリーに値する場合、トリミング作業以外のトグル群とサイズ追加ボタン非表示
		if (hasDlOnly()) {
			// A stored download-only size hides the non-trimming option rows and the add button,
			// the same way adding one does.
			toggleDlOnlyItemsVisibility(false);
		}
	}

	/**
	 * 商品の基本設定を作成する。
	 * @return 商品の基本設定
	 */
	private GoodsSampleTypeSetting createCommonTypeSetting() {
		// A new SHOMEI type setting whose per-item options come from the config defaults; it is
		// used only when the order has no SHOMEI data yet.
		GoodsSampleTypeSetting setting = new GoodsSampleTypeSetting(PhotoType.SHOMEI, true);

		// 商品ごとの設定
		ShomeiSetting shomeiSetting = setting.getShomeiSetting();
		shomeiSetting.setCreateDataDisc(shomeiConfig.getIsCreateDataDisc());
		shomeiSetting.setSealPasting(shomeiConfig.getIsSealPasting());
		shomeiSetting.setPunching(shomeiConfig.getIsPunching());
		shomeiSetting.setFileNamePrint(shomeiConfig.getIsFileNamePrint());
		shomeiSetting.setClassCardPrint(shomeiConfig.getIsClassCardPrint());
		shomeiSetting.setAssembleTrimming(shomeiConfig.getIsAssembleTrimming());
		shomeiSetting.setMarginTrimmingType(shomeiConfig.getMarginTrimmingType());
		shomeiSetting.setSchoolBadgeTrimmingType(shomeiConfig.getSchoolBadgeTrimmingType());
		// デフォルトは未選択
		shomeiSetting.setPrintFolderFileName(0);
		// ダウンロード可能期間は設定ファイルの既定値
		shomeiSetting.setShomeiDownloadableDays(shomeiConfig.getShomeiDownloadableDays());

		// スクール印影にすれば「シール貼り」を必須
		if (ShomeiCategory.SCHOOL_SEAL.equals(order.getShomeiCategory())) {
			// Overrides the config default, because the seal-pasting row is removed for this
			// category and the user could not switch it on.
			shomeiSetting.setSealPasting(true);
		}

		// 既定値
		setting.setAssembleTrimming(true);
		setting.setAssembleMonitorJudge(true);
		setting.setAssembleSyasyoku(false);
		setting.setEnhanceAllowed(false);
		setting.setDatePrint(false);

		return setting;
	}

	/**
	 * プリントサイズドロップダウンを選択するとき、サンプル面情報を変更する。
	 * プリントサイズのドロップダウンが選択されるたびに、サンプル面ボックスをクリアして初期化する。
	 * @param newItem 選択した新しい商品
	 */
	private void itemComboBoxOnChange(ShomeiItem newItem) {

		// 面数or枚数リストを変更する。
		if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
			// Runs on every print-size change, since the face-number and print-count choices
			// depend on the selected item.
			resetFaceNumberComboBox();
		} else {
			resetPrintNumberComboBox();
		}

		// 商品が選択された時、商品情報を見て、面数orシート数or枚数を表示・非表示する
		if (newItem != null) {
			// A null selection, as after the item list is cleared, skips this block and leaves the
			// panes' visibility unchanged.
			boolean isDlOnly = new ItemInfoService().isDlOnly(newItem);
			// シート数 or 枚数
			if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
				// ダウンロードオンリー商品であれば、面数とシート数を表示しない
				faceNumberPane.setManaged(!isDlOnly);
				faceNumberPane.setVisible(!isDlOnly);
				sheetNumberPane.setManaged(!isDlOnly);
				sheetNumberPane.setVisible(!isDlOnly);

			} else if (ShomeiCategory.SS_SHOMEI.equals(order.getShomeiCategory())) {
				// ダウンロードオンリー商品であれば、枚数を表示しない
				printNumberPane.setManaged(!isDlOnly);
				printNumberPane.setVisible(!isDlOnly);
			}
		}
	}

	/**
	 * サイズドロップダウンのアイテムを再精算する。
	 * 追加した商品は再追加されないようにする。
	 */
	private void resetItemList() {
		// 既定商品を取得し、デフォルトで選択状態にする
		itemComboBox.getItems().clear();
		// The list is rebuilt from scratch, so items added in the meantime drop out and deleted
		// ones come back.
		List<ShomeiItem> itemList = getItemList();
		itemComboBox.getItems().addAll(itemList);
		// Preselects the item whose name-tag id matches the configured default; if none matches,
		// the first item is selected, and an empty list leaves nothing selected.
		ShomeiItem defaultItem = itemList.stream()
				.filter(i -> i.getNameTag().getId().equals(shomeiConfig.getItemsNameTagId())).findFirst().orElse(null);
		if (defaultItem == null) {
			itemComboBox.getSelectionModel().selectFirst();
		} else {
			itemComboBox.getSelectionModel().select(defaultItem);
		}

		// DLオンリーに値したら「面数」や「枚数」などを非表示
		if (itemComboBox.getSelectionModel().getSelectedItem() != null) {
			// Only hides panes; showing them again is left to itemComboBoxOnChange, which runs on
			// later selection changes once its listener exists.
			boolean isDlOnly = new ItemInfoService().isDlOnly(itemComboBox.getSelectionModel().getSelectedItem());
			if (isDlOnly) {
				if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
					// ダウンロードオンリー商品であれば、面数とシート数を表示しない
					faceNumberPane.setManaged(false);
					faceNumberPane.setVisible(false);
					sheetNumberPane.setManaged(false);
					sheetNumberPane.setVisible(false);

				} else if (ShomeiCategory.SS_SHOMEI.equals(order.getShomeiCategory())) {
					// ダウンロードオンリー商品であれば、枚数を表示しない
					printNumberPane.setManaged(false);
					printNumberPane.setVisible(false);
				}
			}
		}
	}

	/**
	 * サイズドロップダウンアイテムのリストを取得する。
	 * 重複している商品名 or 追加済みの商品を除く。
	 * @return サイズアイテムリスト
	 */
	private List<ShomeiItem> getItemList() {
		List<String> nameTagIdList = new ArrayList<>();
		List<ShomeiItem> distinctItems = new ArrayList<>();
		// Ids of the sizes already added, compared against each candidate item below.
		List<String> addedItemIdList = getShomeiSetting().getSizeSettingList().stream()
				.map(s -> s.getItemId()).collect(Collectors.toList());
		ItemInfoService svc = new ItemInfoService();
		for (ShomeiItem item : shomeiItemList) {
			// The && checks bind tighter than ||, so an item is skipped if any of three holds: its
			// name tag was already taken, it is already added in a non-F_SHOMEI order, or it is
			// download-only while at least one size exists. Example: items A(id1), A(id2) and
			// B(id3) in a non-F_SHOMEI order where id3 is added yield only A(id1).
			if (nameTagIdList.contains(item.getNameTag().getId())
				// 証明種別が面商品ではない場合(ss) 追加済みの商品を除く
				|| !ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory()) && addedItemIdList.contains(item.getId())
				// 既に商品が追加されている場合、ダウンロードオンリー商品を除く
				|| !addedItemIdList.isEmpty() && svc.isDlOnly(item)) {
				continue;
			}
			nameTagIdList.add(item.getNameTag().getId());
			distinctItems.add(item);
		}
		return distinctItems;
	}

	/**
	 * シート数ドロップダウンアイテムを再精算する。
	 */
	private void resetSheetNumberComboBox() {
		sheetNumberComboBox.getItems().clear();
		// Produces the strings "1" to "20" and selects "1"; getSheetNumber parses the selected
		// string back into an Integer.
		for (int i = 0; i < 20; i++) {
			sheetNumberComboBox.getItems().add(String.valueOf(i + 1));
		}
		sheetNumberComboBox.getSelectionModel().selectFirst();
	}

	/**
	 * 面数ドロップダウンアイテムを再精算する。
	 * 選択した商品の面数を見て最初に存在する面数を選択する。
	 */
	private void resetFaceNumberComboBox() {
		faceNumberComboBox.getItems().clear();
		ShomeiItem selected = itemComboBox.getSelectionModel().getSelectedItem();
		if (selected != null) {
			// With no print size selected the list stays empty, selectFirst selects nothing, and
			// sizeSettingValidate then reports the missing face number.
			faceNumberComboBox.getItems().addAll(getFaceNumberList());
		}
		faceNumberComboBox.getSelectionModel().selectFirst();
	}

	/**
	 * 枚数ドロップダウンアイテムを再精算する。
	 * 選択した商品の面数を見て最初に存在する枚数を選択する。
	 */
	private void resetPrintNumberComboBox() {
		printNumberComboBox.getItems().clear();
		ShomeiItem selected = itemComboBox.getSelectionModel().getSelectedItem();
		if (selected != null) {
			// The print-count choices are the selected item's own number tags, shown through the
			// value1 converter and parsed from value1 by getPrintNumber.
			printNumberComboBox.getItems().addAll(selected.getNumTagList());
		}
		printNumberComboBox.getSelectionModel().selectFirst();
	}

	/**
	 * 面数リストを取得する。
	 * 商品名が選択した商品のものと一致し、面数価値が小さい順で並べる。
	 * @return 面数リスト。
	 */
	private List<ShomeiItem> getFaceNumberList() {
		// Keeps the items sharing the selected item's name tag and sorts them by their first
		// number tag. Example: tags "4", "2" and one item with no tag sort as 0, 2, 4; the callers
		// only build this list when an item is selected.
		return shomeiItemList.stream()
				.filter(i -> i.getNameTag().equals(itemComboBox.getSelectionModel().getSelectedItem().getNameTag()))
				// 面数値の小さい順
				.sorted((i1, i2) -> Integer.compare(getFirstNumTagValue(i1), getFirstNumTagValue(i2)))
				.collect(Collectors.toList());
	}

	/**
	 * 選択した商品の面数値を取得する。
	 * @param item 商品情報
	 * @return 面数値
	 */
	private int getFirstNumTagValue(ShomeiItem item) {
		// 面数タグがない場合、面数値は0とする
		if (item.getFirstNumTag() == null) {
			// Items without a number tag count as 0 and so sort first.
			return 0;
		}
		return getNumTagValue(item.getFirstNumTag());
	}

	/**
	 * タグの枚数値を取得する。
	 * @param tag タグ
	 * @return 枚数値
	 */
	private int getNumTagValue(Tag tag) {
		// The value1 string is parsed with Integer.parseInt, which throws NumberFormatException
		// for text that is not a whole number.
		return Integer.parseInt(tag.getValue1());
	}

	/**
	 * 設定をロードする。
	 * 設定画面開始後のロードと同じである。
	 */
	private void loadSetting() {
		ShomeiSetting shomeiSetting = getShomeiSetting();
		// 各種設定
		setCreateDataDisc(shomeiSetting.isCreateDataDisc());
		// Seal pasting is set before punching on purpose: setting seal pasting to off fires the
		// listener that resets punching, which would overwrite a punching value set earlier.
		setSealPasting(shomeiSetting.isSealPasting());
		setPunching(shomeiSetting.isPunching());
		setFileNamePrint(shomeiSetting.isFileNamePrint());
		setClassCardPrint(shomeiSetting.isClassCardPrint());
		setAssembleTrimming(shomeiSetting.isAssembleTrimming());
		setMarginTrimmingType(shomeiSetting.getMarginTrimmingType());
		setSchoolBadgeTrimmingType(shomeiSetting.getSchoolBadgeTrimmingType());
		setPrintFolderFileName(shomeiSetting.getPrintFolderFileName());
		setDownloadableDays(shomeiSetting.getShomeiDownloadableDays());

		// サイズ設定設定
		shomeiSetting.getSizeSettingList().stream().forEach(sizeSetting -> {
			addSizeRowPane(sizeSetting);
		});
	}

	/**
	 * 設定を発注情報に保存する。
	 */
	private void saveToOrder() {
		// Copies only the option toggles into the order; sizes already reach the order's list as
		// they are added or deleted.
		ShomeiSetting shomeiSetting = getShomeiSetting();

		// 各種設定
		shomeiSetting.setCreateDataDisc(isCreateDataDisc());
		shomeiSetting.setSealPasting(isSealPasting());
		shomeiSetting.setPunching(isPunching());
		shomeiSetting.setFileNamePrint(isFileNamePrint());
		shomeiSetting.setClassCardPrint(isClassCardPrint());
		shomeiSetting.setAssembleTrimming(isAssembleTrimming());
		shomeiSetting.setMarginTrimmingType(getMarginTrimmingType());
		shomeiSetting.setSchoolBadgeTrimmingType(getSchoolBadgeTrimmingType());
		shomeiSetting.setPrintFolderFileName(getPrintFolderFileName());
		shomeiSetting.setShomeiDownloadableDays(getDownloadableDays());

		// サイズ設定設定
		// timingがそもそも追加ボタンを押す時で、ここで設定しなくてもいい。
	}

	/**
	 * プリセットの設定を画面に読み込む。
	 * 証明写真プリセットと証明写真設定時の設定の違いは、プリセットでは面数・枚数がないため
	 * プリセットはサイズ情報を読み込まない。
	 * 古い面数・枚数は冒頭で得っているから、それ以上の処理は必要ない。
	 */
	private void loadSettingForPreset() {
		// Same as loadSetting except that no row panes are built, because the size list kept from
		// before the preset load already has its rows on screen.
		ShomeiSetting shomeiSetting = getShomeiSetting();
		// 各種設定
		setCreateDataDisc(shomeiSetting.isCreateDataDisc());
		setSealPasting(shomeiSetting.isSealPasting());
		setPunching(shomeiSetting.isPunching());
		setFileNamePrint(shomeiSetting.isFileNamePrint());
		setClassCardPrint(shomeiSetting.isClassCardPrint());
		setAssembleTrimming(shomeiSetting.isAssembleTrimming());
		setMarginTrimmingType(shomeiSetting.getMarginTrimmingType());
		setSchoolBadgeTrimmingType(shomeiSetting.getSchoolBadgeTrimmingType());
		setPrintFolderFileName(shomeiSetting.getPrintFolderFileName());
		setDownloadableDays(shomeiSetting.getShomeiDownloadableDays());
	}

	/**
	 * サイズ「追加」ボタンの押し下げ処理である。
	 * @param e 発生したイベント
	 */
	@FXML
	private void addSizeButtonOnAction(ActionEvent e) {
		// 画面遷移
		setSizeListPaneVisible(false);

		// サイズ追加フォーム各項目をリセット
		resetItemList();
		// Every field of the add form is reset whatever the category; the rows removed by
		// initDisplay stay hidden, and the labo boxes start checked with empty values.
		resetFaceNumberComboBox();
		setFaceSize(null);
		setTopOffset(null);
		setFaceSizeLabo(true);
		setTopOffsetLabo(true);
		resetPrintNumberComboBox();
		resetSheetNumberComboBox();
	}

	/**
	 * 取消ボタンの押し下げ処理である。
	 * サイズ追加する画面からサイズリストプレーンに戻す。
	 * @param e 発生したイベント
	 */
	@FXML
	private void addSizeCancelButtonOnAction(ActionEvent e) {
		// Returns to the list without saving anything the form holds.
		setSizeListPaneVisible(true);
	}

	/**
     * サイズ追加フォーム「追加」ボタンのOnActionである。
     * サイズ追加フォームを利用してサイズ情報を作り、サイズリストプレーンに追加する。
     * 画面遷移を必要とされる。
     * @param e 発生したイベント。
     */
	@FXML
	private void addSizeAddButtonOnAction(ActionEvent e) {

		// 入力チェック
		if (!sizeSettingValidate()) return;

		// サイズ設定を作成
		ShomeiSizeSetting sizeSetting = new ShomeiSizeSetting();
		// 商品id
		sizeSetting.setItemId(getItemId());
		// 顔寸法指示
		sizeSetting.setFaceSize(getFaceSize());
		// 頭上余白
		sizeSetting.setTopOffset(getTopOffset());
		// シート数
		sizeSetting.setSheetNumber(getSheetNumber());
		// 印刷枚数タグID
		sizeSetting.setPrintNumberTagId(getPrintNumberTagId());
		// 顔寸法指示のナシ/ラボ
		sizeSetting.setFaceSizeLabo(isFaceSizeLabo());
		// 頭上余白のナシ/ラボ
		sizeSetting.setTopOffsetLabo(isTopOffsetLabo());
		// 印刷枚数
		if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
			// Quantity is the sheet count for F_SHOMEI orders and the parsed print count for other
			// categories. Example: a print tag with value1 "3" gives a quantity of 3.
			sizeSetting.setQuantity(getSheetNumber());
		} else {
			sizeSetting.setQuantity(getPrintNumber());
		}
		// ダウンロードカードかどうか、DLカードオンリーかどうか
		boolean isDlCard = false; // 存在商品はダウンロードカード商品や
		boolean isDlOnly = false; // 存在商品はダウンロードのみ商品や
		// Looks up the chosen item by id; because of the else-if, an item that counts as both a
		// download card and download-only is recorded only as a download card.
		for (ShomeiItem item : shomeiItemList) {
			if (!item.getId().equals(getItemId())) continue; // 選択商品idと一致する商品のみチェックする
			ItemInfoService itemInfoService = new ItemInfoService();
			if (itemInfoService.isDlCard(item)) {
				isDlCard = true;
			} else if (itemInfoService.isDlOnly(item)) {
				isDlOnly = true;
			}
			break; // 他の商品はチェックする必要がない
		}
		sizeSetting.setDlCard(isDlCard);
		sizeSetting.setDlOnly(isDlOnly);

		// 設定一覧用リスト（発注情報）にサイズを追加
		ShomeiSetting shomeiSetting = getShomeiSetting();
		// The size is added to the order's list before the row pane is built, so the count checked
		// in addSizeRowPane already includes it.
		shomeiSetting.getSizeSettingList().add(sizeSetting);
		// 行プレーンを追加
		addSizeRowPane(sizeSetting);

		// 画面遷移
		setSizeListPaneVisible(true);

		// ダウンロードカード設定の表示・非表示
		controlDlCardConfigDisplay();

		// DLオンリーの場合、トリミング作業以外のトグル群とサイズ追加ボタンを非表示
		if (isDlOnly) {
			toggleDlOnlyItemsVisibility(false);
		}
	}

	/**
	 * サイズ設定の値をチェックする。
	 * サイズ追加フォームを用いて追加する時、サイズ設定を行う。
	 * @return チェック結果
	 */
	private boolean sizeSettingValidate() {
		// 必須項目があるかのチェックを行う。
		// プリントサイズが未選択の場合
		if (itemComboBox.getValue() == null) {
			// Checks run in a fixed order and stop at the first failure, so only one error dialog
			// is ever shown per attempt.
			showErrorDialog("プリントサイズを選択してください。");
			return false;
		}
		// 面数or枚数
		if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
			// 面数が未選択の場合
			if (faceNumberComboBox.getValue() == null) {
				showErrorDialog("面数を選択してください。");
				return false;
			}
		}
		// 顔寸法指示が未入力 且つ ラボにチェックが入っていない場合
		if (getFaceSize() == null && !isFaceSizeLabo()) {
			showErrorDialog("顔寸指示を入力してください。");
			return false;
		}
		// 頭上余白が未入力 且つ ラボにチェックが入っていない場合
		if (getTopOffset() == null && !isTopOffsetLabo()) {
			showErrorDialog("頭上余白を入力してください。");
			return false;
		}
		// シート数or枚数
		if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
			// シート数が未選択の場合
			if (getSheetNumber() == null) {
				showErrorDialog("シート数を選択してください。");
				return false;
			}
		} else {
			// 印刷枚数が未選択の場合
			if (getPrintNumberTagId() == null) {
				showErrorDialog("枚数を選択してください。");
				return false;
			}
		}
		return true;
	}

	/**
	 * サイズ行パネルを追加する。
	 * @param sizeSetting サイズ設定
	 */
	private void addSizeRowPane(ShomeiSizeSetting sizeSetting) {
		ShomeiSetting shomeiSetting = getShomeiSetting();
		List<ShomeiSizeSetting> sizeSettingList = shomeiSetting.getSizeSettingList();
		// The row shows the trimming column according to the current toggle, and its delete
		// handler below captures this exact size object and this exact list.
		ShomeiSizeRowPane pane = new ShomeiSizeRowPane(order.getShomeiCategory(), sizeSetting, isAssembleTrimming(), sizeSetting.isDlOnly());
		pane.setDeleteButtonOnMouseClicked(event -> {
			// 削除確認
			ConfirmDialog dialog = new ConfirmDialog("削除確認", "削除しますか？");
			if (dialog.confirm()) {
				// Removes by identity from the order's list and the row from the screen, keeping
				// the two in step.
				sizeSettingList.remove(sizeSetting);
				sizeListBox.getChildren().remove(pane);

				// サイズが１個あいたため、追加ボタンを表示する。
				addSizeButton.setVisible(true);

				// プリントサイズリストを更新
				resetItemList();

				// With no sizes left the screen switches straight to the add form.
				setSizeListPaneVisible(hasSizeSetting());

				// ダウンロードカード設定の表示・非表示
				controlDlCardConfigDisplay();

				// DLオンリーの商品を削除したら、トリミング作業以外のトグル群とサイズ追加ボタンを表示
				if (sizeSetting.isDlOnly()) {
					// Only a deleted download-only size shows the hidden option rows again;
					// deleting any other size leaves them as they are.
					toggleDlOnlyItemsVisibility(true);
				}
			}
		});
		sizeListBox.getChildren().add(pane);

		// サイズは4つ以上なら追加ボタンを非表示にする。
		addSizeButton.setVisible(sizeSettingList.size() < 4);
	}

	/**
	 * 「サイズ設定リスト」内容の表示・非表示を切り替える。
	 * 「サイズ設定リスト」が非表示の時、「証明写真設定」内容、サイズ追加フォーム内容と「次へボタン」を操作不可にする。
	 * また、「サイズ設定リスト」が表示の時、「証明写真設定」内容、サイズ追加フォーム内容と「次へボタン」の操作を可能とする。
	 * @param isVisible 表示・非表示
	 */
	private void setSizeListPaneVisible(boolean isVisible) {

		// 画面を表示・非表示
		sizeListPane.setVisible(isVisible);
		// While the add form is open, the mask covers the option area and the next button is
		// disabled, so the step cannot be left with a form half filled in.
		sizeAdditionalPane.setVisible(!isVisible);
		shomeiSettingMaskPane.setVisible(!isVisible);

		// 次へボタン操作不可能フラグ
		nextButton.setDisable(!isVisible);
	}

	/**
	 * 商品列の設定が存在するかどうかを返す。
	 * @return 商品の設定が存在する場合、true。存在しない場合、false。
	 */
	private boolean hasSizeSetting() {
		return 0 < getShomeiSetting().getSizeSettingList().size();
	}

	/**
	 * フォルダ名・ファイル名印字すかどうかを選択したかどうかを返す。
	 * @return フォルダ名・ファイル名印字の場合、true。存在しない場合、false。
	 */
	private boolean hasPrintFolderFileNameToggleSelecting() {
		// Reads the order rather than the toggles, so it gives the right answer only after
		// saveToOrder; 1 and 2 count as chosen and 0 as not chosen.
		return 0 < getShomeiSetting().getPrintFolderFileName();
	}

	/**
	 * 証明写真設定を検証する。
	 * @return チェック結果。
	 */
	private boolean validateSetting() {
		// At least one size is always required; the folder/file-name choice is required only when
		// a download-card or download-only size exists.
		if (!validateRequireSelects()) return false;

		// ダウンロード商品がある場合、ダウンロードカード設定を検証する
		if (hasDownloadableItems()) {
			if (!validateRequireToggle()) return false;
		}

		return true;
	}

	/**
	 * 必須選択されかどうかを検証する。
	 * @return チェック結果。
	 */
	private boolean validateRequireSelects() {
		if (!hasSizeSetting()) {
			showErrorDialog("1つ以上サイズを指定してください");
			return false;
		}
		return true;
	}

	/**
	 * 必須トグルが選択されかどうかを検証する。
	 * @return チェック結果。
	 */
	private boolean validateRequireToggle() {
		if (!hasPrintFolderFileNameToggleSelecting()) {
			showErrorDialog("フォルダ名／ファイル名を印字するかどうかを選択してください");
			return false;
		}
		return true;
	}

	/**
	 * 証明写真設定データが存在するかを得る。
	 * @return GoodsSampleTypeSettingが存在する場合、true。存在しない場合、false。
	 */
	private boolean hasData() {
		// Checks for the SHOMEI type setting only; the size list can still be empty.
		return setting.getCommonTypeSetting(PhotoType.SHOMEI) != null;
	}

	/**
	 * 証明写真設定データを得る。
	 * @return GoodsSampleTypeSetting
	 */
	private GoodsSampleTypeSetting getCommonTypeSetting(PhotoType photoType) {
		return setting.getCommonTypeSetting(photoType);
	}

	/**
	 * 証明写真設定を得る。
	 * @return ShomeiSetting
	 */
	private ShomeiSetting getShomeiSetting() {
		return getCommonTypeSetting(PhotoType.SHOMEI).getShomeiSetting();
	}

	/**
	 * 「データ書き出しディスクとは？」ナビゲーションアイコンOnMouseClickedである。
	 * クリックの行い、データ書き出しのヘルプページをブラウザで開く
	 * @param event 発生したイベント
	 */
	@FXML
	private void dataDiskRemarkLinkLabelOnClicked(MouseEvent event) {
		// The address is built from the configured support host and path, and an IOException from
		// the browser call is rethrown as NeosRuntimeException.
		String url = AppConfig.xml.getSupportHost() + AppConfig.xml.getWriteDataUrl();
		Desktop desktop = Desktop.getDesktop();
		try {
			desktop.browse(URI.create(url));
		} catch (IOException e) {
			throw new NeosRuntimeException("データ書き出しディスクのヘルプページへの遷移に失敗しました。", e);
		}
	}

	@Override
	protected String getScreenTitle() {
		return "オーダーサイズと枚数・各種設定";
	}

	@Override
	protected void transitionToBack() {
		saveToOrder();
		// Going back saves the screen values and also sets the order's sample-number-assigned flag
		// to false.
		order.setSampleNoAssigned(false);
		super.transitionToBack();
	}

	@Override
	protected void transitionToNext() {

		// Saving has to come before validation, because validateSetting and the trimming check
		// read the order, not the controls.
		saveToOrder();

		// 入力チェック
		if (!validateSetting()) return;

		// トリミングチェック
		if (isConfirmResetAssembleTrimmingSetting()) {
			String message = "ラボでのトリミング作業がしないになっていますが、"
				+ "\n顔寸指定、頭上余白に設定が含まれた商品があります。"
				+ "\n顔寸などで指定された数値をすべて解除して"
				+ "\nトリミングなしのデータとして発注されますが"
				+ "\nよろしいでしょうか？";
			ConfirmDialog dialog = new ConfirmDialog("確認", message);
			if (dialog.confirm()) {
				// The download-only reset is applied right before moving on, on both branches, so
				// the order leaves this step without seal, punching or printing options for
				// download-only orders.
				setFalseIfDlOnly();
				super.transitionToNext();
			}
		} else {
			setFalseIfDlOnly();
			super.transitionToNext();
		}
	}

	/**
	 * 「ラボでのトリミング作業」がしないに設定場合、そうするようにデータ開放する確認処理を行う。
	 * 「ラボでのトリミング作業」がしない且つ
	 * 既存の商品に「顔寸法指示」と「頭上余白」がどちらのあれば「Y」と判断する。
	 * それ以外の場合「N」を判断する。
	 * @return 確認画面を表示する場合、true。表示しない場合、false。
	 */
	private boolean isConfirmResetAssembleTrimmingSetting() {

		ShomeiSetting shomeiSetting = getShomeiSetting();

		// 「ラボでのトリミング作業」がする
		if (shomeiSetting.isAssembleTrimming()) {
			// Example: trimming off with one size whose face size is 30 and top offset null
			// returns true; trimming on always returns false.
			return false;
		}

		// 既存の商品に「顔寸法指示」と「頭上余白」がどちらのあれば「Y」
		List<ShomeiSizeSetting> sizeSettingList = shomeiSetting.getSizeSettingList();
		return sizeSettingList.stream().anyMatch(s -> s.getFaceSize() != null || s.getTopOffset() != null);
	}

	@Override
	protected void save() {
		// Screen values are copied into the order first, so the inherited save stores what is
		// shown.
		saveToOrder();
		super.save();
	}



	/**
	 * Opens a fixed help page through the inherited openBrowserBy.
	 */
	@FXML
	private void noticeImagePaneOnClicked(MouseEvent mouseEvent) {
		openBrowserBy("https://support.example/neos/faq/shoumei-shashin-dl-faq/neos-077/");
	}

	/**
	 * 商品一覧にダウンロードカード商品やダウンロードオンリー商品が必ずあるかどうかを判断する。
	 * @return ダウンロードカード商品 or ダウンロードオンリー商品は存在する場合、true。存在しない場合、false。
	 */
	private boolean hasDownloadableItems() {
		// Counts sizes marked as download card or download-only by addSizeAddButtonOnAction.
		double dlQuantity = getShomeiSetting().getSizeSettingList().stream()
				.filter(s -> s.isDlCard() || s.isDlOnly()).count();
		return dlQuantity > 0;
	}

	/**
	 * ダウンロードオンリー商品に値する場合、トリミング作業以外のトグル群とサイズ追加ボタンを片づける。
	 * @param visible 表示するかどうか
	 */
	private void toggleDlOnlyItemsVisibility(boolean visible) {

		// シール貼り
		isSealPastingPane.setManaged(visible);
		// Both managed and visible are switched so that the hidden rows also give up their layout
		// space; the data-disc and trimming rows are not touched.
		isSealPastingPane.setVisible(visible);
		// 複眼穴あけ
		isPunchingPane.setManaged(visible);
		isPunchingPane.setVisible(visible);
		// ファイル名印字
		isFileNamePrintPane.setManaged(visible);
		isFileNamePrintPane.setVisible(visible);
		// クラスカード印字
		isClassCardPrintPane.setManaged(visible);
		isClassCardPrintPane.setVisible(visible);
		// サイズ追加ボタン
		addSizeButton.setVisible(visible);
	}

	/**
	 * ダウンロードオンリー商品に値する場合、値をfalseに設定する処理である。
	 */
	private void setFalseIfDlOnly() {
		// Changes the order directly, after saveToOrder, so values the hidden rows may still hold
		// never go forward for download-only orders.
		if (!hasDlOnly()) return;
		ShomeiSetting shomeiSetting = getShomeiSetting();
		shomeiSetting.setSealPasting(false);
		shomeiSetting.setPunching(false);
		shomeiSetting.setFileNamePrint(false);
		shomeiSetting.setClassCardPrint(false);
	}

	/**
	 * 商品一覧に、ダウンロードオンリー商品に値するかを取得する。
	 * @return ダウンロードオンリー商品に値する場合、true。
	 */
	private boolean hasDlOnly() {
		double dlOnlyQuantity = getShomeiSetting().getSizeSettingList().stream().filter(s -> s.isDlOnly()).count();
		return dlOnlyQuantity > 0;
	}

	//-------------------------------------------------- 入力値取得 --------------------------------------------------

	/**
     * 商品ＩＤを取得する。
     * @return 商品ＩＤ。
     */
    private String getItemId() {
    	Item item;
		// 面商品の場合は面数の商品、それ以外はプリントサイズの商品
		if (ShomeiCategory.F_SHOMEI.equals(order.getShomeiCategory())) {
			// For F_SHOMEI the face-number entry is itself an item, so its id is the one recorded;
			// other categories use the print-size item.
			item = faceNumberComboBox.getValue();
		} else {
			item = itemComboBox.getValue();
		}
		if (item == null) {
			return null;
		}
        return item.getId();
    }

    /**
     * 顔寸法指示に値を動的に設定する。
     * @param value 値
     */
    private void setFaceSize(Integer value) {
        if (value == null) {
            // A null value empties the field, so getFaceSize returns null again.
            faceSizeTextField.setText(null);
        } else {
            faceSizeTextField.setText(String.valueOf(value));
        }
    }

    /**
     * 顔寸法指示に対する値を取得する。
     * @return 値。
     */
    private Integer getFaceSize() {
        return NumberTextFieldUtils.getTextAsInteger(faceSizeTextField);
    }

    /**
     * 頭上余白に値を動的に設定する。
     * @param value 値
     */
    private void setTopOffset(Integer value) {
    	if (value == null) {
    		topOffsetTextField.setText(null);
    	} else {
    		topOffsetTextField.setText(String.valueOf(value));
    	}
    }

    /**
     * 頭上余白に値を取得する。
     * @return 値
     */
    private Integer getTopOffset() {
    	return NumberTextFieldUtils.getTextAsInteger(topOffsetTextField);
    }

    /**
     * シート数を取得する。
     * @return シート数。
     */
    private Integer getSheetNumber() {
    	String selected = sheetNumberComboBox.getSelectionModel().getSelectedItem();
    	if (selected == null) {
    		return null;
    	}
    	// The choices are always "1" to "20" from resetSheetNumberComboBox, so parsing the
    	// selection back gives 1 to 20.
    	return Integer.parseInt(selected);
    }

    /**
     * 枚数を取得する。
     * @return 枚数。
     */
    private Integer getPrintNumber() {
    	Tag tag = printNumberComboBox.getValue();
    	if (tag == null) {
    		return null;
    	}
    	// The print count is the selected tag's value1 parsed as a whole number.
    	return Integer.parseInt(tag.getValue1());
    }

    /**
     * 枚数にタグｉｄを取得する。
     * @return タグｉｄ。
     */
    private String getPrintNumberTagId() {
    	Tag tag = printNumberComboBox.getValue();
    	if (tag == null) {
    		return null;
    	} else {
    		// The tag id is stored with the size so that the chosen print option can be
    		// identified.
    		return tag.getId();
    	}
    }

    /**
     * 顔寸法指示の「ラボ」選択状態を設定する。
     * @param value 値。
     */
    private void setFaceSizeLabo(boolean value) {
    	faceSizeLaboCheckBox.setSelected(value);
    }

    /**
     * 顔寸法指示の「ラボ」選択状態を得る。
     * @return 値。
     */
    private boolean isFaceSizeLabo() {
        return faceSizeLaboCheckBox.isSelected();
    }

    /**
     * 頭上余白の「ラボ」選択状態を設定する。
     * @param value 値。
     */
    private void setTopOffsetLabo(boolean value) {
    	topOffsetLaboCheckBox.setSelected(value);
    }

    /**
     * 頭上余白の「ラボ」選択状態を得る。
     * @return 値。
     */
    private boolean isTopOffsetLabo() {
        return topOffsetLaboCheckBox.isSelected();
    }

    /**
     * データ書き出しディスクの選択状態を設定する。
     * @param value 値。
     */
    private void setCreateDataDisc(boolean value) {
    	if (value) {
    		isCreateDataDiscToggleTrue.setSelected(true);
    	} else {
    		isCreateDataDiscToggleFalse.setSelected(true);
    	}
    }

    /**
     * データ書き出しディスクの選択状態を取得する。
     * @return 値。
     */
    private boolean isCreateDataDisc() {
    	// Reads only the "true" button, so an unselected group counts as false.
    	return isCreateDataDiscToggleTrue.isSelected();
    }

    /**
     * シール貼りの選択状態を設定する。
     * @param value 値。
     */
    private void setSealPasting(boolean value) {
    	if (value) {
    		isSealPastingToggleTrue.setSelected(true);
    	} else {
    		isSealPastingToggleFalse.setSelected(true);
    	}
    }

    /**
     * シール貼りの選択状態を取得する。
     * @return 値。
     */
    private boolean isSealPasting() {
    	return isSealPastingToggleTrue.isSelected();
    }

    /**
     * 複眼穴あけの選択状態を設定する。
     * @param value 値。
     */
    private void setPunching(boolean value) {
    	if (value) {
    		isPunchingToggleTrue.setSelected(true);
    	} else {
    		isPunchingToggleFalse.setSelected(true);
    	}
    }

    /**
     * 複眼穴あけの選択状態を取得する。
     * @return 値。
     */
    private boolean isPunching() {
    	return isPunchingToggleTrue.isSelected();
    }

    /**
     * ファイル名印字の選択状態を設定する。
     * @param value 値。
     */
    private void setFileNamePrint(boolean value) {
    	if (value) {
    		isFileNamePrintToggleTrue.setSelected(true);
    	} else {
    		isFileNamePrintToggleFalse.setSelected(true);
    	}
    }

    /**
     * ファイル名印字の選択状態を取得する。
     * @return 値。
     */
    private boolean isFileNamePrint() {
    	return isFileNamePrintToggleTrue.isSelected();
    }

    /**
     * クラスカード印字の選択状態を設定する。
     * @param value 値。
     */
    private void setClassCardPrint(boolean value) {
    	if (value) {
    		isClassCardPrintToggleTrue.setSelected(true);
    	} else {
    		isClassCardPrintToggleFalse.setSelected(true);
    	}
    }

    /**
     * クラスカード印字の選択状態を取得する。
     * @return 値。
     */
    private boolean isClassCardPrint() {
    	return isClassCardPrintToggleTrue.isSelected();
    }

    /**
     * トリミング作業の選択状態を設定する。
     * @param value 値。
     */
    private void setAssembleTrimming(boolean value) {
    	if (value) {
    		isAssembleTrimmingToggleTrue.setSelected(true);
    	} else {
    		isAssembleTrimmingToggleFalse.setSelected(true);
    	}
    }

    /**
     * トリミング作業の選択状態を取得する。
     * @return 値。
     */
    private boolean isAssembleTrimming() {
    	return isAssembleTrimmingToggleTrue.isSelected();
    }

    /**
     * マージントリミングの選択状態を設定する。
     * @param value 値。
     */
    private void setMarginTrimmingType(MarginTrimmingType value) {
    	// A null or unknown value leaves both buttons as they are, so the previous selection
    	// remains.
    	if (MarginTrimmingType.NO_MARGIN.equals(value)) {
    		marginTrimmingTypeNoMarginToggle.setSelected(true);
    	} else if (MarginTrimmingType.FACE_SIZE.equals(value)) {
    		marginTrimmingTypeFaceSizeToggle.setSelected(true);
    	}
    }

    /**
     * マージントリミングの選択状態を取得する。
     * @return 値。
     */
    private MarginTrimmingType getMarginTrimmingType() {
    	if (marginTrimmingTypeNoMarginToggle.isSelected()) {
    		return MarginTrimmingType.NO_MARGIN;
    	} else if (marginTrimmingTypeFaceSizeToggle.isSelected()) {
    		return MarginTrimmingType.FACE_SIZE;
    	} else {
    		// null is returned when neither button is selected, and that null is then stored by
    		// saveToOrder.
    		return null;
    	}
    }

    /**
     * 校章トリミングの選択状態を設定する。
     * @param value 値。
     */
    private void setSchoolBadgeTrimmingType(SchoolBadgeTrimmingType value) {
    	// A null value selects neither button and leaves the previous selection in place.
    	if (SchoolBadgeTrimmingType.FACE_SIZE.equals(value)) {
    		schoolBadgeTrimmingTypeFaceSizeToggle.setSelected(true);
    	} else if (SchoolBadgeTrimmingType.SCHOOL_BUDGE.equals(value)) {
    		schoolBadgeTrimmingTypeSchoolBadgeToggle.setSelected(true);
    	}
    }

    /**
     * 校章トリミングの選択状態を取得する。
     * @return 値。
     */
    private SchoolBadgeTrimmingType getSchoolBadgeTrimmingType() {
    	if (schoolBadgeTrimmingTypeFaceSizeToggle.isSelected()) {
    		return SchoolBadgeTrimmingType.FACE_SIZE;
    	} else if (schoolBadgeTrimmingTypeSchoolBadgeToggle.isSelected()) {
    		return SchoolBadgeTrimmingType.SCHOOL_BUDGE;
    	} else {
    		return null;
    	}
    }

    /**
     * フォルダ名・ファイル名印字の選択状態を設定する。
     * @param value 値。
     */
    private void setPrintFolderFileName(int value) {
    	// Maps 1 to the "print" button, 2 to the "don't print" button and any other value, such as
    	// the default 0, to no selection.
    	if (value == 1) {
    		isPrintFolderFileNameToggleTrue.setSelected(true);
    	} else if (value == 2) {
    		isPrintFolderFileNameToggleFalse.setSelected(true);
    	} else {
    		// 未選択
    		isPrintFolderFileNameToggleTrue.setSelected(false);
    		isPrintFolderFileNameToggleFalse.setSelected(false);
    	}
    }

    /**
     * フォルダ名・ファイル名印字の選択状態を取得する。
     * @return 1または2、未選択の場合は0。
     */
    private int getPrintFolderFileName() {
    	// This is the reverse mapping of setPrintFolderFileName, so 0 means the user has not
    	// chosen.
    	if (isPrintFolderFileNameToggleTrue.isSelected()) {
    		return 1;
    	} else if (isPrintFolderFileNameToggleFalse.isSelected()) {
    		return 2;
    	} else {
    		return 0;
    	}
    }

    /**
     * ダウンロード可能期間に値を設定する。
     * @param value 値。
     */
    private void setDownloadableDays(ShomeiDownloadableDays value) {
    	// The combo holds day strings from ShomeiDownloadableDays.getDaysList, and the value's
    	// getDays string is selected among them.
    	downloadableDaysComboBox.getSelectionModel().select(value.getDays());
    }

    /**
     * ダウンロード可能期間を取得する。
     * @return ダウンロード可能期間。
     */
    private ShomeiDownloadableDays getDownloadableDays() {
    	// The selected day string is mapped back to its ShomeiDownloadableDays value with
    	// getByDays.
    	return ShomeiDownloadableDays.getByDays(downloadableDaysComboBox.getSelectionModel().getSelectedItem());
    }

}
