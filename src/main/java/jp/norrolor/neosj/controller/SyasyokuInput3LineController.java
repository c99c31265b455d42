/*
 * Backs a screen for entering up to three lines of text to print onto the selected photos, keeping
 * three text fields, their preview labels, the margins and the line spacings in sync with a
 * SyasyokuDataDetail3Lines held by the service. Most edits end in updateSyasyokuData, which writes
 * the selected line's text and style plus the margins and spacings into data; updateSyasyokuArea
 * then recomputes the inner pane anchors, line heights and label base positions, and a deferred
 * adjustSyasyokuLabel applies each line's alignment. lineConfigMap ties each text field to its
 * label and layout values, while selectedLineTextField decides which line the shared font and
 * alignment controls read and write. Presets come from SyasyokuPresetConfig, with a blank entry at
 * combo index 0, so preset list index is combo index minus one. ignorePresetChange silences the
 * preset selection listener while the code changes the selection itself.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;

import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail3Lines;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemText;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.preset.SyasyokuPreset;
import jp.norrolor.neosj.common.entity.preset.SyasyokuPresetConfig;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuAreaSettings;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuLineConfig;
import jp.norrolor.neosj.common.resource.Fonts;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.common.util.ScaleUtils;
import jp.norrolor.neosj.controller.dialog.PresetNameChangeDialogController;
import jp.norrolor.neosj.controller.dialog.PresetSaveDialogController;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInput3LineService;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputService;

/**
 * ３行テキスト焼付指定の入力画面コントローラ
 */
public class SyasyokuInput3LineController extends SyasyokuInputController {

	/* 変数定義 */

	/** 行ラベル：１行目 */
	@FXML
	private Label line1Label;

	/** 行ラベル：２行目 */
	@FXML
	private Label line2Label;

	/** 行ラベル：３行目 */
	@FXML
	private Label line3Label;

	/** 行の設定情報Map */
	private Map<TextField, SyasyokuLineConfig>	lineConfigMap;

	/** プリセット選択コンボボックス */
	@FXML
	private ComboBox<String> presetComboBox;

	/** プリセットマスク用Pane */
	@FXML
	private Pane presetMaskPane;

	/** 余白 上 */
	@FXML
	private TextField marginTopTextField;

	/** 余白 左 */
	@FXML
	private TextField marginLeftTextField;

	/** 余白 右 */
	@FXML
	private TextField marginRightTextField;

	/** 余白 下 */
	@FXML
	private TextField marginBottomTextField;

	/** テキスト間隔 1-2行 */
	@FXML
	private TextField spacing1TextField;

	/** テキスト間隔 2-3行 */
	@FXML
	private TextField spacing2TextField;

	/** 編集可否 */
	@FXML
	private Label editableTextInfoLabel;

	/** 写植データ詳細：１行目 */
	@FXML
	private TextField line1TextField;

	/** 写植データ詳細：２行目 */
	@FXML
	private TextField line2TextField;

	/** 写植データ詳細：３行目 */
	@FXML
	private TextField line3TextField;

	/** Mac用アラート */
	@FXML
	private Label macAlertLabel;

	/** 焼付指定データ */
	private SyasyokuDataDetail3Lines data;

	/** 選択中の写植編集対象 */
	private TextField selectedLineTextField;

	/** プリセット設定情報 */
	private SyasyokuPresetConfig presetConfig;

	/** プリセット変更を無視するフラグ */
	private boolean ignorePresetChange;

	/**
	 * コンストラクタ
	 * @param order 注文情報
	 * @param selectedSubEventList 選択イベントリスト
	 * @param selectedPhotoList 焼付対象写真リスト
	 */
	public SyasyokuInput3LineController(Order order, List<SubEvent> selectedSubEventList, List<OrderPhotoInfo> selectedPhotoList) {
		super(order, selectedSubEventList, selectedPhotoList);

		// Must be loaded here, before initialize runs, because setComboBoxItems builds the preset
		// combo entries from this config.
		presetConfig = SyasyokuPresetConfig.load(order.getMenuType());
	}

	/**
	 * 焼付指定サービスクラスのインスタンスを生成
	 *
	 * @param targetPhotoList 焼付対象写真リスト
	 * @return 焼付指定写真サービスクラス
	 */
	@Override
	protected SyasyokuInputService createSyasyokuInputService(List<OrderPhotoInfo> targetPhotoList) {
		// loadSyasyokuData casts the service's detail to SyasyokuDataDetail3Lines, which relies on
		// this factory returning the three-line service.
		return new SyasyokuInput3LineService(targetPhotoList);
	}

	/* (非 Javadoc)
	 * @see javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);

		// The map has to exist before the label listeners and before updateDisplay, because
		// loadSyasyokuData and the layout methods iterate it.
		initLineConfigMap();
		initSyasyokuLabelLayout();

		/* コンボボックス初期化 */
		setComboBoxItems();
		initAlignToggleButtons();

		/* 写植データの読み込み */
		updateDisplay();

		/* テキストフィールド初期化 */
		initLineTextField();
		// Formatters on the line and number fields are installed only after updateDisplay has
		// filled them, so the initial setText calls do not queue updateSyasyokuData; later
		// reloads, such as loading a preset, do pass through these formatters.
		initNumInputTextField();
		/* コンボボックス初期化 */
		initFontItems();
		// Registered after updateDisplay selected the blank first entry, so that initial selection
		// never reaches loadPreset.
		initPresetComboBox();

		/* 写植端ボタン制御 */
		syasyokuInputSideButtonsController.changeZoomType(true);
		syasyokuInputSideButtonsController.hideGuideButton();
		// The commit button stays disabled while the binding is true: all three lines blank, or
		// the outside-the-photo alert visible.
		syasyokuInputButtonsController.getCommitButton().disableProperty().bind(getCommitButtonDisableBinding());

		/* リスナー登録 */
		syasyokuInnerPane.getChildren().addListener((ListChangeListener.Change<? extends Node> arg0) -> updateOverAlertBinding());
		/* 写植エリアの幅が決まったら(向きの切り替え後など)行ラベルを配置し直す */
		syasyokuInnerPane.widthProperty().addListener((observable, oldValue, newValue) -> updateSyasyokuArea());


		/* フォーカスが外れたら入力文字をNFC正規化する */
		line1TextField.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
				if (! newPropertyValue) {
					String convStr = Normalizer.normalize(line1TextField.getText(),
							Normalizer.Form.NFC);

					line1TextField.setText(convStr);
					data.getLine1().setText(convStr);
				}
			}
		});
		line2TextField.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
				if (! newPropertyValue) {
					String convStr = Normalizer.normalize(line2TextField.getText(),
							Normalizer.Form.NFC);

					line2TextField.setText(convStr);
					data.getLine2().setText(convStr);
				}
			}
		});
		line3TextField.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldPropertyValue, Boolean newPropertyValue) {
				if (! newPropertyValue) {
					String convStr = Normalizer.normalize(line3TextField.getText(),
							Normalizer.Form.NFC);

					line3TextField.setText(convStr);
					data.getLine3().setText(convStr);
				}
			}
		});

		/* Windowsの場合はMac用アラートを非表示にする */
		if ( System.getProperty("os.name").toLowerCase().startsWith("win") ) {
			// Reached only when the os.name system property, lowercased, starts with "win".
			macAlertLabel.setVisible(false);
		}

		/* 編集中以外は入力項目編集不可*/
		ignorePresetChange = true;
		// Enabling editing hides the read-only info label and the preset mask and enables the font
		// combo; the flag is raised around the call so any preset selection event during it is
		// ignored.
		setTextEditable(true);
		ignorePresetChange = false;

		// Deferred so the alert check and the focus request run after the screen has been shown
		// and laid out.
		Platform.runLater(() -> {
			/* 以下の処理は画面表示後に行う必要があるため、runLaterで待つ */

			/* 写真外ラベルチェック */
			updateOverAlertBinding();

			/* 行ラベルテキストボックスにフォーカス */
			line1TextField.requestFocus();
		});

	}

	/**
	 * 各写植ラベルのレイアウト変更時のリスナー宣言
	 */
	private void initSyasyokuLabelLayout() {
		for (SyasyokuLineConfig config : lineConfigMap.values()) {
			// Moving a label changes its bounds, which schedules another alignment pass; the
			// passes settle once a pass sets the same positions again, since unchanged property
			// values fire no change events.
			config.getLabel().boundsInParentProperty().addListener((observable, oldValue, newValue) -> {
				// Deferred to run after the current layout pulse rather than inside the bounds
				// listener.
				Platform.runLater(() -> adjustSyasyokuLabel());
			});
		}
	}

	/**
	 * Does nothing on this screen.
	 */
	@Override
	protected void updateImageAdjustProc() {
	}

	/**
	 * 写植ラベルの寄せ位置・座標を調整する
	 */
	private void adjustSyasyokuLabel() {
		// Cleared here; updateSyasyokuData sets it to true before the layout changes that lead to
		// this pass.
		isAdding = false;

		for (SyasyokuLineConfig config : lineConfigMap.values()) {
			// Blank lines are skipped because updateLineLabels has already removed their labels
			// from the pane.
			if (config.getText().isBlank()) {
				continue;
			}

			Label label = config.getLabel();

			// 1. basisSetTop
			AnchorPane.setLeftAnchor(label, null);
			// Both horizontal anchors are cleared first so a label that switches alignment is not
			// held by an anchor from its previous setting.
			AnchorPane.setRightAnchor(label, null);

			// 2. stringJustify
			if (config.getHorizonAlign().equals(HorizonAlignType.LEFT)) {
				// 左寄せ
				AnchorPane.setLeftAnchor(label, 0d);
			} else if (config.getHorizonAlign().equals(HorizonAlignType.CENTER)) {
				// 中央寄せ
				double center = config.getLabelBaseLayoutX() + config.getLineWidth() / 2d;
				// Example: base X 0, line width 400 and label width 120 give center 200 and
				// layoutX 140.
				label.setLayoutX(center - label.getWidth() / 2d);
			} else if (config.getHorizonAlign().equals(HorizonAlignType.RIGHT)) {
				// 右寄せ
				AnchorPane.setRightAnchor(label, 2d);
			}

			// 3. stringPlacement
			if (config.getVerticalAlign().equals(VerticalAlignType.TOP)) {
				// 上寄せ
				label.setLayoutY(config.getLabelBaseLayoutY());

			} else if (config.getVerticalAlign().equals(VerticalAlignType.MIDDLE)) {
				// 中央寄せ
				double center = config.getLabelBaseLayoutY() + config.getLineHeight() / 2d;
				// Example: base Y 50, line height 100 and label height 30 give center 100 and
				// layoutY 85.
				label.setLayoutY(center - label.getHeight() / 2d);

			} else if (config.getVerticalAlign().equals(VerticalAlignType.BOTTOM)) {
				// 下寄せ
				double bottom = config.getLabelBaseLayoutY() + config.getLineHeight();
				// Example: base Y 50 and line height 100 give bottom 150; a 30-high label gets
				// layoutY 120.
				label.setLayoutY(bottom - label.getHeight());
			}
		}

		// Deferred so the outside-the-photo check sees the positions just set.
		Platform.runLater(() -> updateOverAlert());
	}

	/**
	 * プリセットコンボボックスリスナ初期化
	 */
	private void initPresetComboBox() {

		presetComboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				int selectedIndex = presetComboBox.getSelectionModel().getSelectedIndex();
				// Index 0 is the blank "no preset" entry, and the flag is set whenever the code
				// changes the selection itself.
				if (selectedIndex == 0 || ignorePresetChange) {
					return;
				}

				// loadPreset may reset the selection to 0 when the user cancels, which re-enters
				// this listener and returns at the check above.
				loadPreset(selectedIndex);
				// Runs later in either case, pushing whatever data and fields now hold back
				// through the layout.
				Platform.runLater(() -> updateSyasyokuData());
			}
		});
	}

	/**
	 * 写植ラベルのレイアウト情報Map を構築する
	 *
	 * 写植ラベルとテキストボックスは一対一なので、マップで一元管理しておく
	 */
	private void initLineConfigMap() {
		lineConfigMap = new LinkedHashMap<>();
		lineConfigMap.put(line1TextField, new SyasyokuLineConfig(line1TextField, line1Label));
		lineConfigMap.put(line2TextField, new SyasyokuLineConfig(line2TextField, line2Label));
		lineConfigMap.put(line3TextField, new SyasyokuLineConfig(line3TextField, line3Label));

	}

	/**
	 * コンボボックスにアイテムを追加する
	 */
	private void setComboBoxItems() {
		fontComboBox.getItems().addAll(Fonts.getFontNames());
		// Preset items start with the blank entry from getPresetNameList.
		presetComboBox.getItems().addAll(getPresetNameList());
	}

	/**
	 * プリセット名のリストを取得（先頭は未選択用の空文字）
	 *
	 * @return プリセット名リスト
	 */
	private List<String> getPresetNameList() {
		List<String> list = new ArrayList<String>();

		// The blank first entry is why combo index i greater than 0 maps to preset list index i -
		// 1 everywhere else.
		list.add("");
		list.addAll(presetConfig.getPresetList()
			.stream()
			.map(d -> d.getName())
			.collect(Collectors.toList()));
		return list;

	}

	/**
	 * 写植行テキストフィールドリスナ初期化
	 */
	private void initLineTextField() {

		/* テキストフィールドを参照するリスナ登録 */
		for (SyasyokuLineConfig config : lineConfigMap.values()) {
			TextField textField = config.getTextField();

			/* 選択中テキストエリアを保存しておく*/
			textField.focusedProperty().addListener(new ChangeListener<Boolean>() {

				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// Gaining focus makes this field the selected line and refreshes the shared
					// font and alignment controls from its data.
					if (newValue) {
						selectedLineTextField = textField;
						loadSyasyokuDataLine();
					}
				}
			});

			/* 文字変更したら写植データ更新 */
			textField.setTextFormatter(new TextFormatter<String>(change -> {

				/* 文字変更がなければ無視する */
				if (!change.isContentChange()) {
					// Caret or selection moves are passed through without triggering an update.
					return change;
				}

				// A TextFormatter filter runs before the change is applied to the field, so the
				// update is deferred until the new text can be read with getText.
				Platform.runLater(() -> {
					// updateSyasyokuData writes into the selected line, which is normally this
					// field since it has focus while typing.
					updateSyasyokuData();
				});

				return change;
			}));

		}
	}

	private void initNumInputTextField() {
		// Each margin and spacing field is given bounds 0 and 99999 and a callback to
		// updateSyasyokuData.
		NumberTextFieldUtils.setNumTextFormatter(marginTopTextField, 0, 99999, () -> updateSyasyokuData());
		NumberTextFieldUtils.setNumTextFormatter(marginLeftTextField, 0, 99999, () -> updateSyasyokuData());
		NumberTextFieldUtils.setNumTextFormatter(marginRightTextField, 0, 99999, () -> updateSyasyokuData());
		NumberTextFieldUtils.setNumTextFormatter(marginBottomTextField, 0, 99999, () -> updateSyasyokuData());

		NumberTextFieldUtils.setNumTextFormatter(spacing1TextField, 0, 99999, () -> updateSyasyokuData());
		NumberTextFieldUtils.setNumTextFormatter(spacing2TextField, 0, 99999, () -> updateSyasyokuData());
	}


	/**
	 * 焼付データを読み込み、画面に反映する
	 */
	private void loadSyasyokuData() {

		// data is replaced with the service's current detail; all later edits write into this
		// object.
		data = (SyasyokuDataDetail3Lines)service.getSyasyokuDataDetail();

		/* 行設定反映 */
		lineConfigMap.get(line1TextField).setLine(data.getLine1());
		// Each config is bound to its line object, and the config's text is then copied into its
		// text field.
		lineConfigMap.get(line2TextField).setLine(data.getLine2());
		lineConfigMap.get(line3TextField).setLine(data.getLine3());
		/* テキストフィールドに反映 */
		for (SyasyokuLineConfig config : lineConfigMap.values()) {
			config.getTextField().setText(config.getText());
		}

		/* データの反映 */
		selectedLineTextField = line1TextField;
		loadSyasyokuDataLine();

		// Margins and spacings are shown as integer text; once formatters are installed, these
		// setText calls pass through them.
		marginTopTextField.setText( String.valueOf(data.getMarginTop()));
		marginLeftTextField.setText( String.valueOf(data.getMarginLeft()));
		marginRightTextField.setText( String.valueOf(data.getMarginRight()));
		marginBottomTextField.setText( String.valueOf(data.getMarginBottom()));

		spacing1TextField.setText( String.valueOf(data.getSpacing1()));
		spacing2TextField.setText( String.valueOf(data.getSpacing2()));
	}

	/**
	 * 写植行に紐づく項目を画面に反映
	 *
	 */
	private void loadSyasyokuDataLine() {

		/* 選択中の行取得 */
		SyasyokuItemText line = getSelectedSyasyokuDataLine();

		// The font size, font and color controls are shared by all three lines and show only the
		// selected line.
		fontSizeSpinner.getEditor().setText(String.valueOf(line.getFontSize()));
		fontComboBox.getSelectionModel().select(line.getFontName());
		fontColorPicker.setValue(line.getFontColor());


		// 水平配置
		if (line.getHorizonAlign().isLeft()) {
			horizonAlignLeftToggleButton.setSelected(true);
		} else if (line.getHorizonAlign().isRight()) {
			horizonAlignRightToggleButton.setSelected(true);
		} else {
			// Anything that is neither left nor right, center included, selects the center button.
			horizonAlignCenterToggleButton.setSelected(true);
		}

		// 垂直配置
		if (line.getVerticalAlign().isTop()) {
			verticalAlignTopToggleButton.setSelected(true);
		} else if (line.getVerticalAlign().isBottom()) {
			verticalAlignBottomToggleButton.setSelected(true);
		} else {
			// Anything that is neither top nor bottom selects the middle button.
			verticalAlignCenterToggleButton.setSelected(true);
		}

	}

	/**
	 * 選択中の写植行に対応する行データを取得
	 *
	 * @return 選択中の写植行データ
	 */
	private SyasyokuItemText getSelectedSyasyokuDataLine() {
		if ( selectedLineTextField == line1TextField ) {
			return data.getLine1();
		} else if ( selectedLineTextField == line2TextField ){
			return data.getLine2();
		} else {
			return data.getLine3();
		}
	}

	/**
	 * 画面表示を更新する
	 */
	@Override
	protected void updateDisplay() {
		// Data must be loaded first because updateSyasyokuArea reads its margins and spacings.
		loadSyasyokuData();

		updateImage();
		updateSyasyokuArea();

		updateTitleLabel();
		updateTargetFileLabel();

		controlButtons();

		/* プリセット未選択状態 */
		presetComboBox.getSelectionModel().selectFirst();
	}

	/**
	 * 写植要素のリストを取得
	 *
	 * @return 写植要素リスト
	 */
	@Override
	protected List<Node> getSyasyokuItems() {
		// Returns the live children list, whose labels updateLineLabels adds and removes.
		return syasyokuInnerPane.getChildren();
	}

	/**
	 * 焼付指定設定領域の作成と描画を行う
	 * ＊マージンの考慮も含む
	 */
	@Override
	protected void updateSyasyokuArea() {

		SyasyokuAreaSettings settings = service.getSyasyokuAreaSetting();

		// 1. basisSetToTop
		double marginTop = settings.getMarginTop() + ScaleUtils.mmToPx(data.getMarginTop());
		// Margins combine the area's base settings in pixels with the user's values in millimetres
		// converted to pixels.
		double marginLeft = settings.getMarginLeft() + ScaleUtils.mmToPx(data.getMarginLeft());
		double marginRight = settings.getMarginRight() + ScaleUtils.mmToPx(data.getMarginRight());
		double marginBottom = settings.getMarginBottom() + ScaleUtils.mmToPx(data.getMarginBottom());

		// Anchoring the inner pane shrinks it by the margins, which also changes its width and
		// triggers the width listener.
		updateMargin(marginTop, marginLeft, marginRight, marginBottom);

		// 2. calculate rest line count
		double spacing = ScaleUtils.mmToPx(data.getSpacing1() + data.getSpacing2());
		// Both spacings are subtracted even when a line is blank; for example height 600, top 30,
		// bottom 30 and 40 px of spacing give 500.
		double labelTotalHeight = Math.floor(settings.getHeight() - marginTop - marginBottom - spacing);

		updateLineLabels(labelTotalHeight);
		// Alignment depends on label sizes after layout, so it runs in a later pulse.
		Platform.runLater(() -> adjustSyasyokuLabel());

	}

	/**
	 * 写植エリアの余白を設定する
	 *
	 * @param marginTop
	 * @param marginLeft
	 * @param marginRight
	 * @param marginBottom
	 */
	private void updateMargin(double marginTop, double marginLeft, double marginRight, double marginBottom) {
		AnchorPane.setTopAnchor(syasyokuInnerPane, marginTop);
		AnchorPane.setLeftAnchor(syasyokuInnerPane, marginLeft);
		AnchorPane.setRightAnchor(syasyokuInnerPane, marginRight);
		AnchorPane.setBottomAnchor(syasyokuInnerPane, marginBottom);
	}

	/**
	 * 写植行ラベルのレイアウトを計算して設定・描画する
	 *
	 * @param labelTotalHeight
	 */
	private void updateLineLabels(double labelTotalHeight) {

		// 2. calculate rest line count (Get Data Line line count)
		long lineCount = lineConfigMap.values().stream()
			.filter(c -> !c.getText().isBlank())
			.count();
		// Only non-blank lines share the height, e.g. 500 over 2 lines gives 250; with every line
		// blank the count is 0, the division gives infinity or NaN, and the loop below only
		// removes labels.
		double lineMinHeight = Math.floor(labelTotalHeight / lineCount);

		// 4. remakeLabel

		/* 写植ラベルを左上から配置していくために、layoutY を使って位置変更する */
		double layoutX = 0;
		// X stays 0; each label starts at the left edge and horizontal alignment is applied later.
		double layoutY = 0;
		for (SyasyokuLineConfig config : lineConfigMap.values()) {
			Label label = config.getLabel();

			/* 現時点で各ラベルに直接サイズ情報などを持たせておく */
			config.setLineWidth(syasyokuInnerPane.getWidth());
			// Every config gets the pane width and shared height, blank ones included.
			config.setLineHeight(lineMinHeight);

			// A blank line's label leaves the pane and does not advance layoutY by a line height.
			if (config.getText().isBlank()) {
				// 4.1. removeLabel 写植テキスト不要の行ラベルは削除
				syasyokuInnerPane.getChildren().remove(label);
			} else {
				// 4.2. changeLabel

				// 2. setText
				label.setText(config.getText());

				// 4. settingFont
				label.setFont(Font.font(Fonts.getFxFontName(config.getFontName()), ScaleUtils.ptToPx(config.getFontSize())));

				// 5. setFontcolor
				label.setTextFill(config.getFontColor());

				/* 寄せレイアウトは後に連ねておく */
				label.setAlignment(convertToPos(config.getHorizonAlign(), config.getVerticalAlign()));

				/* 配置位置情報を各Label情報と自分側の管理マップに保存しておく */
				if (config.getLabelBaseLayoutX() != layoutX) {
					// The base position is written to both the label and the config only when it
					// differs from what the config already holds.
					label.setLayoutX(layoutX);
					config.setLabelBaseLayoutX(layoutX);
				}
				if (config.getLabelBaseLayoutY() != layoutY) {
					label.setLayoutY(layoutY);
					config.setLabelBaseLayoutY(layoutY);
				}
				// Stored again unconditionally, so the config's base Y always matches this pass.
				config.setLabelBaseLayoutY(layoutY);

				// JavaFX rejects adding the same node twice to one parent, so the label is added
				// only when absent.
				if (!syasyokuInnerPane.getChildren().contains(label)) {
					syasyokuInnerPane.getChildren().add(label);
				}

				// layoutY設定
				layoutY = layoutY + lineMinHeight;
			}

			/* 次の写植ラベルの縦位置に必要なオフセット分を加える */
			if ( label == line1Label ) {
				layoutY = layoutY + ScaleUtils.mmToPx(data.getSpacing1());

			} else if ( label == line2Label ) {
				layoutY = layoutY + ScaleUtils.mmToPx(data.getSpacing2());
			}
		}

	}

	/**
	 * 確定ボタンを非活性にする条件バインディングを生成する
	 *
	 * @return 確定ボタンの非活性条件バインディング
	 */
	private BooleanBinding getCommitButtonDisableBinding() {

		// Recomputed whenever the alert visibility or any of the three texts changes; the
		// concatenation is blank only when every line is empty or whitespace.
		return Bindings.createBooleanBinding(
			() -> {
				/* 全部の行が空欄もしくは、写真外なら不可 */
				String str = line1TextField.textProperty().get()
						+ line2TextField.textProperty().get()
						+ line3TextField.textProperty().get();

				if ( str.isBlank() || overAlertLabel.visibleProperty().get() ) {
					return true;
				} else {
					return false;
				}
			},
			overAlertLabel.visibleProperty(),
			line1TextField.textProperty(),
			line2TextField.textProperty(),
			line3TextField.textProperty()
		);

	}

	/**
	 * フォント変更時
	 */
	@Override
	protected void updateSyasyokuDataFontName() {
		// Font, size and color changes all go through updateSyasyokuData, so they apply only to
		// the selected line.
		updateSyasyokuData();
	}

	/**
	 * フォントサイズ変更時
	 */
	@Override
	protected void updateSyasyokuDataFontSize() {
		updateSyasyokuData();
	}

	/**
	 * フォントカラー変更時
	 */
	@Override
	protected void updateSyasyokuDataFontColor() {
		updateSyasyokuData();
	}

	/**
	 * SyasyokuDataを更新する
	 */
	protected void updateSyasyokuData() {
		// Set while data is being applied; adjustSyasyokuLabel clears it.
		isAdding = true;

		/* 選択写植を取得 */
		SyasyokuItemText line = getSelectedSyasyokuDataLine();

		// Only the selected line's text is copied from its field; the other lines keep their
		// stored text.
		line.setText(selectedLineTextField.getText());

		// 12 is passed as the fallback size for the spinner editor's text.
		line.setFontSize(NumberTextFieldUtils.getTextAsInt(fontSizeSpinner.getEditor(), 12));
		line.setFontName(fontComboBox.getValue());
		line.setFontColor(fontColorPicker.getValue());

		line.setHorizonAlign(getHorizonAlign());
		line.setVerticalAlign(getVerticalAlign());

		// マージン設定
		data.setMarginTop(NumberTextFieldUtils.getTextAsInt(marginTopTextField));
		data.setMarginLeft(NumberTextFieldUtils.getTextAsInt(marginLeftTextField));
		data.setMarginRight(NumberTextFieldUtils.getTextAsInt(marginRightTextField));
		data.setMarginBottom(NumberTextFieldUtils.getTextAsInt(marginBottomTextField));

		// 間隔設定
		data.setSpacing1(NumberTextFieldUtils.getTextAsInt(spacing1TextField));
		data.setSpacing2(NumberTextFieldUtils.getTextAsInt(spacing2TextField));

		// Redraws the area from the values just stored in data.
		updateSyasyokuArea();

	}

	/**
	 * テキスト入力欄の編集可否を設定する
	 *
	 * @param isEditable テキスト入力欄の編集可否
	 */
	@Override
	protected void setTextEditable(boolean isEditable) {
		// The keys are the three line fields; the read-only label and the preset mask show only
		// when editing is off.
		lineConfigMap.keySet().stream().forEach(t -> t.setEditable(isEditable));
		editableTextInfoLabel.setVisible(! isEditable);
		fontComboBox.setDisable(! isEditable);
		presetMaskPane.setVisible(! isEditable);
	}

	/**
	 * 文字座標をデータに戻す
	 */
	@Override
	protected void setCoordinateToSyasyokuData() {

		/* 白帯の座標 */
		Bounds whiteBandBounds = syasyokuWhiteBandPane.localToScene(syasyokuWhiteBandPane.getBoundsInLocal());

		/* 写真の拡大率取得 */
		double scaleRate = itemSizePane.getScaleX();

		/* 各写植ラベルの座標計算 */
		for (SyasyokuLineConfig config : lineConfigMap.values()) {
			Label label = config.getLabel();

			// Both label and white band bounds are taken in scene coordinates so they can be
			// compared directly.
			Bounds labelBounds = label.localToScene(label.getBoundsInLocal());

			// The offset is divided by the photo scale to get unscaled coordinates; e.g. label
			// minX 350, band minX 150, scale 0.5 give x 400.
			double x = (labelBounds.getMinX() - whiteBandBounds.getMinX()) / scaleRate;
			double y = (labelBounds.getMinY() - whiteBandBounds.getMinY()) / scaleRate;

			config.setX(x);
			config.setY(y);

			// Width and height are the label's own size, not divided by the scale.
			config.setWidth(label.getWidth());
			config.setHeight(label.getHeight());
		}
	}

	/**
	 * プレビュー画面呼び出し
	 *
	 * @param event イベントオブジェクト
	 */
	@FXML
	private void imageOnClicked(MouseEvent event) {

		/* 写植ラベルの座標算出 */
		setCoordinateToSyasyokuData();

		/* プレビュー表示 */
		showPreviewModal();
	}

	/**
	 * プリセット名変更
	 */
	@FXML
	private void renamePresetButtonOnClicked(MouseEvent event) {

		/* プリセット変更ダイアログ表示 */
		int selectedIndex = presetComboBox.getSelectionModel().getSelectedIndex();

		// Only indices above 0 refer to saved presets; the blank entry gets an error dialog.
		if ( 0 < selectedIndex ) {

			/* プリセット名変更ダイアログ表示 */
			PresetNameChangeDialogController controller = new PresetNameChangeDialogController(presetComboBox.getSelectionModel().getSelectedItem());
			ModalDialog<PresetNameChangeDialogController> dialog = new ModalDialog<>(controller);
			dialog.show();

			/* 中止時は処理しない */
			if( controller.isCanceled() ) {
				return;
			}

			// The list index is the combo index minus one, because of the blank first entry.
			SyasyokuPreset preset = presetConfig.getPresetList().get(selectedIndex - 1);
			preset.setName(controller.getInputtedName());

			/* プリセットを保存 */
			presetConfig.saveToFile();

			/* コンボボックス更新 */
			ignorePresetChange = true;
			// Removing the selected item changes the selection, so the flag keeps the listener
			// from loading a preset while the item is replaced.
			presetComboBox.getItems().remove(selectedIndex);
			presetComboBox.getItems().add(selectedIndex, preset.getName());
			presetComboBox.getSelectionModel().select(selectedIndex);
			ignorePresetChange = false;

		} else {
			showErrorDialog("プリセットを選択してください");
		}
	}

	/**
	 * プリセット保存
	 */
	@FXML
	private void savePresetButtonOnClicked(MouseEvent event) {

		/* プリセット保存ダイアログ表示 */
		PresetSaveDialogController controller = new PresetSaveDialogController(presetComboBox.getItems());
		// The dialog receives the combo items, blank entry included, so the index it reports uses
		// combo numbering.
		ModalDialog<PresetSaveDialogController> dialog = new ModalDialog<>(controller);
		dialog.show();

		/* 中止時は処理しない */
		if( controller.isCanceled() ) {
			return;
		}

		/* プリセット保存処理 */
		savePreset(controller);
	}

	/**
	 * プリセット保存処理
	 *
	 * @param controller プリセット保存ダイアログコントローラー
	 */
	private void savePreset(PresetSaveDialogController controller) {

		if( controller.isOverWrite() ) {

			/* 上書きするプリセットのインデックス確認 */
			if ( 0 >= controller.getPresetSelectedIndex() ) {
				showErrorDialog("上書きするプリセットを選択してください");
				return;
			}

			SyasyokuPreset preset = presetConfig.getPresetList().get(controller.getPresetSelectedIndex() - 1);
			// A clone is stored so later edits to data do not change the saved preset.
			preset.setData(data.clone());

			/* プリセット選択コンボ更新 */
			ignorePresetChange = true;
			presetComboBox.getSelectionModel().select(controller.getPresetSelectedIndex());
			ignorePresetChange = false;
		} else {
			// A new preset is appended to both the config and the combo, keeping the index offset
			// of one between them.
			SyasyokuPreset preset = new SyasyokuPreset();
			preset.setName(controller.getPresetSaveText());
			preset.setData(data.clone());

			/* リストに追加 */
			presetConfig.addPreset(preset);

			/* プリセット選択コンボ更新 */
			presetComboBox.getItems().add(preset.getName());
			ignorePresetChange = true;
			// Selecting the new entry under the flag marks it as current without reloading it.
			presetComboBox.getSelectionModel().selectLast();
			ignorePresetChange = false;
		}

		/* プリセットを保存 */
		presetConfig.saveToFile();
	}

	/**
	 * プリセット読み込み
	 */
	private void loadPreset(int selectedIndex ) {

		/* 値をクリアするプリセットを読み込むか確認 */
		ConfirmDialog confirmDialog = new ConfirmDialog("確認", "プリセットを読み込みます。よろしいですか？");
		// Loading replaces the current entries, so the user is asked first.
		if (confirmDialog.confirm()) {
			// The preset data is cloned so edits after loading do not alter the stored preset.
			SyasyokuDataDetail3Lines cloneData = presetConfig.getPresetList().get(selectedIndex - 1).getData().clone();

			// Width and height are kept from the current detail rather than taken from the preset.
			cloneData.setWidth(this.service.getSyasyokuDataDetail().getWidth());
			cloneData.setHeight(this.service.getSyasyokuDataDetail().getHeight());

			this.service.setSyasyokuDataDetail(cloneData);

			// Re-reads the newly set detail into data and all the fields.
			loadSyasyokuData();
		} else {
			// Declining puts the combo back on the blank entry, which the listener ignores.
			presetComboBox.getSelectionModel().select(0);
		}
	}

	@FXML
	private void alignToggleButtonOnClicked() {

		// Alignment toggles store the chosen alignment on the selected line through
		// updateSyasyokuData.
		updateSyasyokuData();
	}

}
