/*
 * Drives the goods and display-sample settings step for snap-series and omakase orders, keeping
 * one global setting and one common setting per photo type (snap, group) inside the order's
 * GoodsSampleSetting. initialize creates any missing model data, wires toggle and combo listeners,
 * then loads the model into the controls with change handling suppressed. The controls form a
 * cascade: group toggles rebuild the item list, item, display type and print type rebuild the
 * sample item list, and the sample item rebuilds the colour list; each change also wipes that
 * type's per-sub-event settings. saveToOrder copies the controls back before every preset action,
 * sub-event screen, back, next and save, and moving next also validates and prunes absentee and
 * syasyoku photo data.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicConfig;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfig;
import jp.norrolor.neosj.common.entity.config.GoodsSampleConfigHolder;
import jp.norrolor.neosj.common.entity.config.PrintTypeSelection;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Template;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteeFrame;
import jp.norrolor.neosj.common.entity.order.goods.AbsenteePosition;
import jp.norrolor.neosj.common.entity.order.goods.DisplaySampleType;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleGlobalSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.controller.parts.goods.PresetControlButtonsController;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

/**
 * スナップ・おまかせシリーズの商品・展示見本設定
 */
public class SnaOmakaseSeriesGoodsSettingController extends StepController {

    /**
     * Nested controller injected from the included FXML; initPresetButtons attaches the handlers
     * for its load and save buttons.
     */
    @FXML
    private PresetControlButtonsController presetControlButtonsController;

    @FXML
    private SplitPane splitPane;
    @FXML
    private AnchorPane globalAnchorPane;
    @FXML
    private VBox globalSettingVBox;
    @FXML
    private AnchorPane snapAnchorPane;
    @FXML
    private AnchorPane groupAnchorPane;

    @FXML
    private AnchorPane globalSampleSettingPane;
    @FXML
    private AnchorPane snapSampleSettingPane;
    @FXML
    private AnchorPane groupSampleSettingPane;
    @FXML
    private AnchorPane snapImpositionSettingPane;
    @FXML
    private AnchorPane groupImpositionSettingPane;

    @FXML
    private AnchorPane createSamplePane;
    @FXML
    private ToggleGroup createSampleToggleGroup;
    @FXML
    private ToggleButton createSampleYesToggle;
    @FXML
    private ToggleButton createSampleNoToggle;
    @FXML
    private CheckBox isSampleTitleBlankCheckBox;
    @FXML
    private TextArea sampleTitleTextField;

    @FXML
    private ToggleGroup snapMonitorJudgeToggleGroup;
    @FXML
    private ToggleButton snapMonitorJudgeYesToggle;
    @FXML
    private ToggleButton snapMonitorJudgeNoToggle;
    @FXML
    private ComboBox<Item> snapItemComboBox;

    @FXML
    private ToggleGroup snapDisplaySampleTypeToggleGroup;
    @FXML
    private ToggleButton snapDisplaySampleTypeImpositionToggle;
    @FXML
    private ToggleButton snapDisplaySampleTypeProductToggle;

    @FXML
    private HBox snapPrintTypeBox;
    @FXML
    private ToggleGroup snapPrintTypeToggleGroup;
    @FXML
    private ToggleButton snapPrintTypeSilverHalideToggle;
    @FXML
    private ToggleButton snapPrintTypePrinterToggle;

    @FXML
    private ComboBox<Item> snapSampleItemComboBox;
    @FXML
    private ComboBox<Type> snapSampleBackgroundColorComboBox;

    @FXML
    private ToggleGroup snapPagingBySubEventToggleGroup;
    @FXML
    private ToggleButton snapPagingBySubEventYesToggle;
    @FXML
    private ToggleButton snapPagingBySubEventNoToggle;

    @FXML
    private Button snapSubEventSettingButton;
    @FXML
    private ImageView snapSubEventSettingImage;

    @FXML
    private ToggleGroup groupSyasyokuToggleGroup;
    @FXML
    private ToggleButton groupSyasyokuYesToggle;
    @FXML
    private ToggleButton groupSyasyokuNoToggle;

    @FXML
    private ToggleGroup groupTrimmingToggleGroup;
    @FXML
    private ToggleButton groupTrimmingYesToggle;
    @FXML
    private ToggleButton groupTrimmingNoToggle;

    @FXML
    private ToggleGroup groupMonitorJudgeToggleGroup;
    @FXML
    private ToggleButton groupMonitorJudgeYesToggle;
    @FXML
    private ToggleButton groupMonitorJudgeNoToggle;
    @FXML
    private ComboBox<Item> groupItemComboBox;

    @FXML
    private ToggleGroup groupAbsenteeFrameToggleGroup;
    @FXML
    private ToggleButton groupAbsenteeFrameEllipseToggle;
    @FXML
    private ToggleButton groupAbsenteeFrameSquareToggle;
    @FXML
    private ToggleButton groupAbsenteeFrameRoundCornerToggle;

    @FXML
    private ToggleGroup groupAbsenteePositionToggleGroup;
    @FXML
    private ToggleButton groupAbsenteePositionRightToLeftToggle;
    @FXML
    private ToggleButton groupAbsenteePositionLeftToRightToggle;

    @FXML
    private ToggleGroup groupDisplaySampleTypeToggleGroup;
    @FXML
    private ToggleButton groupDisplaySampleTypeImpositionToggle;
    @FXML
    private ToggleButton groupDisplaySampleTypeProductToggle;

    @FXML
    private HBox groupPrintTypeBox;
    @FXML
    private ToggleGroup groupPrintTypeToggleGroup;
    @FXML
    private ToggleButton groupPrintTypeSilverHalideToggle;
    @FXML
    private ToggleButton groupPrintTypePrinterToggle;

    @FXML
    private ComboBox<Item> groupSampleItemComboBox;
    @FXML
    private ComboBox<Type> groupSampleBackgroundColorComboBox;

    @FXML
    private ToggleGroup groupPagingBySubEventToggleGroup;
    @FXML
    private ToggleButton groupPagingBySubEventYesToggle;
    @FXML
    private ToggleButton groupPagingBySubEventNoToggle;

    @FXML
    private Button groupSubEventSettingButton;
    @FXML
    private ImageView groupSubEventSettingImage;

    /**
     * Limit compared with getByteLength, where single-byte characters count 1 and others 2, so 100
     * allows 100 half-width or 50 full-width characters.
     */
    private static Integer MAX_BYTE_LENGTH_EVENT_NAME = 100;

    /**
     * Supplies the converters, the item, sample item and background colour lists, and item or
     * template lookups by ID; it is built from the same order this screen edits.
     */
    private GoodsSampleSettingService service;

    /**
     * The order's own GoodsSampleSetting, fetched in initGoodsSampleData, so saveToOrder and
     * clearSubEventSetting change the order's data directly rather than a copy.
     */
    private GoodsSampleSetting setting;

    /**
     * True only while initDisplay runs; clearSubEventSetting returns at once when it is set, so
     * listeners fired by loading saved values into the controls do not wipe the per-sub-event
     * settings.
     */
    private boolean isIgnoreChangeEvent;

    private BasicConfig basicConfig;

    /**
     * Per-photo-type defaults for the menu; the constructor picks them and leaves this null when
     * the menu type is neither snap series nor omakase.
     */
    private GoodsSampleConfigHolder goodsConfig;

    /**
     * The default config is loaded on every construction; the snap series test runs first, so a
     * menu type that passes both checks gets the snap series config.
     */
    public SnaOmakaseSeriesGoodsSettingController(Order order) {
        super(order);
        this.service = new GoodsSampleSettingService(order);

        BasicDefaultConfig config = BasicDefaultConfig.load();
        this.basicConfig = config.getBasicConfig();
        if (order.getMenuType().isSnaSeries()) {
            this.goodsConfig = config.getSnaSeriesConfig();
        } else if (order.getMenuType().isOmakase()) {
            this.goodsConfig = config.getOmakaseConfig();
        }
    }

    /**
     * The step order matters: the model must exist before panes, print types and loading read it,
     * listeners and item lists must be in place before initDisplay selects values, and
     * initPrintType must adjust the common print type before loadSetting shows it.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);

        initPresetButtons();

        initGoodsSampleData();

        initByMenuType();

        initToggleButtons();

        // 集合商品種類とスナップ商品種類のリストを作成
        initComboBoxes();

        // 見本設定
        initSampleSettingPanes();

        // 配置
        initImpositionSettingPanes();

        // 見本タイトル
        initSampleTitleNodes();

        // 印画方法
        initPrintType();

        // 設定の表示
        isIgnoreChangeEvent = true;
        // Loading selects toggles and combo values, which fires the listeners wired above; with
        // the flag set those listeners still rebuild lists but do not clear per-sub-event
        // settings.
        initDisplay();
        isIgnoreChangeEvent = false;
    }

    private void initPresetButtons() {
        // Writes the current controls into the order before the preset controller loads, and
        // reloads the controls only when loadPreset returns true. This reload runs without
        // isIgnoreChangeEvent, so any value it changes goes through the listeners and can clear
        // per-sub-event settings.
        presetControlButtonsController.getLoadPresetButton().setOnAction(event -> {
            saveToOrder();  // 読み込み前に一旦セーブ
            if (presetControlButtonsController.loadPreset()) {
                loadSetting();
            }
        });

        // Saving into the order first means savePreset works from the values currently on screen.
        presetControlButtonsController.getSavePresetButton().setOnAction(event -> {
            saveToOrder();  // 保存前に一旦セーブ
            presetControlButtonsController.savePreset();
        });
    }

    /**
     * The global setting and each common type setting are created only when absent, so existing
     * order data survives; a photo type with no sub-events loses its pane from the split pane
     * instead of getting a setting.
     */
    private void initGoodsSampleData() {
        // データがなければ生成
        if (order.getGoodsSampleSetting() == null) {
            order.setGoodsSampleSetting(new GoodsSampleSetting());
        }
        setting = order.getGoodsSampleSetting();
        if (setting.getGlobalSetting() == null) {
            setting.setGlobalSetting(createGlobalSetting());
        }
        int snapSubEventCount = order.getSubEventList(PhotoType.SNAP).size();
        if (0 < snapSubEventCount) {
            if (!hasDataOf(PhotoType.SNAP)) {
                setting.addTypeSettingList(createCommonTypeSetting(PhotoType.SNAP));
            }
        } else {
            // Removing the pane hides every snap control; a common snap setting already stored in
            // the order is not removed here.
            splitPane.getItems().remove(snapAnchorPane);
        }
        int groupSubEventCount = order.getSubEventList(PhotoType.GROUP).size();
        if (0 < groupSubEventCount) {
            if (!hasDataOf(PhotoType.GROUP)) {
                setting.addTypeSettingList(createCommonTypeSetting(PhotoType.GROUP));
            }
        } else {
            splitPane.getItems().remove(groupAnchorPane);
        }
    }

    private void initByMenuType() {
        // おまかせシリーズ
        if (order.getMenuType().equals(MenuType.OMAKASE)) {
            snapSubEventSettingButton.setVisible(true);
            // Omakase hides the create-sample choice entirely; createGlobalSetting turns sample
            // creation on for this menu when it builds a new global setting.
            globalSettingVBox.getChildren().remove(createSamplePane);
        } else {
            snapSubEventSettingButton.setVisible(false);
            // The pane is reinserted at the top only if it is absent, so repeated calls never add
            // it twice.
            if (!globalSettingVBox.getChildren().stream().anyMatch(p -> p == createSamplePane)) {
                globalSettingVBox.getChildren().add(0, createSamplePane);
            }
        }
    }

    private void initToggleButtons() {
        // トグルグループのリスナー
        ToggleUtils.addListenerRejectNonSelected(createSampleToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(snapMonitorJudgeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(snapDisplaySampleTypeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(snapPrintTypeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(snapPagingBySubEventToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupSyasyokuToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupTrimmingToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupMonitorJudgeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupAbsenteeFrameToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupAbsenteePositionToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupDisplaySampleTypeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupPrintTypeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(groupPagingBySubEventToggleGroup);
        // 写車・トリミングの切り替えを行った場合に集合商品種類のリストをリセット＆欠席者の選択項目を切り替え
        groupSyasyokuToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // 集合商品種類リストをリセット
                    resetItemList(PhotoType.GROUP);
                    // 欠席者
                    setGroupAbsenteeConfigDisable();
                });
        // Syasyoku, trimming and monitor judgement are all arguments of the group item query in
        // getItemList, so each change rebuilds that list; syasyoku and trimming together also
        // decide whether the absentee options are enabled.
        groupTrimmingToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // 集合商品種類リストをリセット
                    resetItemList(PhotoType.GROUP);
                    // 欠席者
                    setGroupAbsenteeConfigDisable();
                });
        // 集合モニター判定を変更したら商品種類リストをリセット
        groupMonitorJudgeToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // Monitor judgement only affects the group item query, so it rebuilds the list
                    // but leaves the absentee options alone.
                    resetItemList(PhotoType.GROUP);
                });
        // 見本を作成する場合、作成しない場合の切り替え
        createSampleToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // 冊別設定をクリア
                    clearSubEventSetting(PhotoType.SNAP);
                    // The create-sample choice is global, so per-sub-event settings of both photo
                    // types are cleared when it changes.
                    clearSubEventSetting(PhotoType.GROUP);
                });
        // 配置の場合の見本にかかわるコンボをリセット
        snapDisplaySampleTypeToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue , newValue) -> {
                    // 冊別設定をクリア
                    clearSubEventSetting(PhotoType.SNAP);
                    // 見本品カテゴリとリストをリセット
                    resetSampleItemList(PhotoType.SNAP);
                });
        // Display type is an argument of getSampleItemList, so the sample item list is rebuilt;
        // the rebuild selects its first entry, which, when the selection changes, rebuilds the
        // background colour list in turn.
        groupDisplaySampleTypeToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // 冊別設定をクリア
                    clearSubEventSetting(PhotoType.GROUP);
                    // 見本品カテゴリとリストをリセット
                    resetSampleItemList(PhotoType.GROUP);
                });
        // 印画方法の場合の見本にかかわるコンボをリセット
        snapPrintTypeToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue , newValue) -> {
                    // 冊別設定をクリア
                    clearSubEventSetting(PhotoType.SNAP);
                    // 見本品カテゴリとリストをリセット
                    resetSampleItemList(PhotoType.SNAP);
                });
        // Print type is also an argument of getSampleItemList, so it gets the same handling as the
        // display type.
        groupPrintTypeToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // 冊別設定をクリア
                    clearSubEventSetting(PhotoType.GROUP);
                    // 見本品カテゴリとリストをリセット
                    resetSampleItemList(PhotoType.GROUP);
                });
    }

    private void initComboBoxes() {
        // All item combos share the service's item converter and both colour combos its type
        // converter.
        snapItemComboBox.setConverter(service.getItemConverter());
        snapSampleItemComboBox.setConverter(service.getItemConverter());
        snapSampleBackgroundColorComboBox.setConverter(service.getTypeConverter());
        groupItemComboBox.setConverter(service.getItemConverter());
        groupSampleItemComboBox.setConverter(service.getItemConverter());
        groupSampleBackgroundColorComboBox.setConverter(service.getTypeConverter());

        // スナップ商品種類リストの作成
        resetItemList(PhotoType.SNAP);
        // スナップ商品種類の選択の切替の場合にスナップ見本品カテゴリ、リストを切替
        snapItemComboBox.getSelectionModel().selectedItemProperty()
                .addListener((selected, oldItem, newItem) -> {
                    // Fires for user changes and for programmatic selects during loading; the
                    // sample list rebuild runs either way, while the sub-event clearing is skipped
                    // during initDisplay.
                    itemComboBoxOnChange(PhotoType.SNAP);
                });
        // スナップ見本品カテゴリを変更した場合に見本品の背景色のリストを変更する
        snapSampleItemComboBox.getSelectionModel().selectedItemProperty()
                .addListener((selected, oldItem, newItem) -> {
                    // A new sample item changes which background colours apply, so that list is
                    // rebuilt and its first entry chosen.
                    sampleComboBoxOnChange(PhotoType.SNAP);
                });

        // 集合商品種類リストの作成
        resetItemList(PhotoType.GROUP);
        // 集合商品種類の選択の切替の場合に集合見本品カテゴリ、リストを切替
        groupItemComboBox.getSelectionModel().selectedItemProperty()
                .addListener((selected, oldItem, newItem) -> {
                    itemComboBoxOnChange(PhotoType.GROUP);
                });
        // 集合見本品カテゴリを変更した場合に見本品の背景色のリストを変更する
        groupSampleItemComboBox.getSelectionModel().selectedItemProperty()
                .addListener((selected, oldItem, newItem) -> {
                    sampleComboBoxOnChange(PhotoType.GROUP);
                });
    }

    /**
     * The global, snap and group sample panes are bound to the Yes toggle, so they appear and
     * disappear with it without extra listeners.
     */
    private void initSampleSettingPanes() {
        BooleanProperty isCreateSampleProperty = createSampleYesToggle.selectedProperty();
        globalSampleSettingPane.visibleProperty().bind(isCreateSampleProperty);
        snapSampleSettingPane.visibleProperty().bind(isCreateSampleProperty);
        groupSampleSettingPane.visibleProperty().bind(isCreateSampleProperty);
    }

    private void initImpositionSettingPanes() {
        // 配置を用いる場合
        BooleanProperty isCreateSampleProperty = createSampleYesToggle.selectedProperty();
        // Imposition settings need both sample creation and the imposition display type; with
        // Product selected or No sample the pane hides.
        snapImpositionSettingPane.visibleProperty()
                .bind(Bindings.and(isCreateSampleProperty, snapDisplaySampleTypeImpositionToggle.selectedProperty()));
        groupImpositionSettingPane.visibleProperty()
                .bind(Bindings.and(isCreateSampleProperty, groupDisplaySampleTypeImpositionToggle.selectedProperty()));
    }

    private void initSampleTitleNodes() {
        // Ticking the blank-title box only disables the text area; its text stays and saveToOrder
        // still stores it.
        sampleTitleTextField.disableProperty().bind(isSampleTitleBlankCheckBox.selectedProperty());
        // 幅に応じてタイトル入力欄の高さを調整
        DoubleBinding widthBinding = globalAnchorPane.widthProperty().subtract(20);
        // Height is the rows needed for 50 characters at 12 px each, 22 px per row. Example: pane
        // width 320 gives 300 px, 25 characters per line, ceil(50 / 25) = 2 rows, 44 px; at
        // exactly 620 px the line holds 50 characters and ceil(1) gives 22 px.
        DoubleBinding heightBinding = Bindings.createDoubleBinding(() -> {
            final double charNumParLine = widthBinding.divide(12).get(); // 1文字あたり12pxとして1行の文字数を算出
            // Above 50 characters per line one row always fits; at 50 or fewer the row count is
            // rounded up.
            if (50 < charNumParLine) {
                return 22D;
            } else {
                return Math.ceil(50 / charNumParLine) * 22D;
            }
        }, widthBinding);
        sampleTitleTextField.prefWidthProperty().bind(widthBinding);
        sampleTitleTextField.prefHeightProperty().bind(heightBinding);
    }

    /**
     * Runs before loadSetting: when the config allows a single print method, the other toggle
     * leaves its box and the common setting is forced to the remaining method, so loading selects
     * the visible toggle. The removed toggle still belongs to its ToggleGroup.
     */
    private void initPrintType() {
        // スナップ
        if (hasDataOf(PhotoType.SNAP)) {
            // hasDataOf guards this because the common setting of a type may be absent.
            PrintTypeSelection snapSelection = goodsConfig.getGoodsSampleConfig(PhotoType.SNAP).getPrintTypeSelection();
            if (PrintTypeSelection.ONLY_PRINTER.equals(snapSelection) ) {
                snapPrintTypeBox.getChildren().remove(snapPrintTypeSilverHalideToggle);
                getCommonTypeSetting(PhotoType.SNAP).setPrintType(PrintType.PRINTER);
            } else if (PrintTypeSelection.ONLY_SILVER_HALIDE.equals(snapSelection)) {
                snapPrintTypeBox.getChildren().remove(snapPrintTypePrinterToggle);
                getCommonTypeSetting(PhotoType.SNAP).setPrintType(PrintType.SILVER_HALIDE);
            }
        }
        // 集合
        if (hasDataOf(PhotoType.GROUP)) {
            PrintTypeSelection groupSelection = goodsConfig.getGoodsSampleConfig(PhotoType.GROUP).getPrintTypeSelection();
            if (PrintTypeSelection.ONLY_PRINTER.equals(groupSelection) ) {
                groupPrintTypeBox.getChildren().remove(groupPrintTypeSilverHalideToggle);
                getCommonTypeSetting(PhotoType.GROUP).setPrintType(PrintType.PRINTER);
            } else if (PrintTypeSelection.ONLY_SILVER_HALIDE.equals(groupSelection)) {
                groupPrintTypeBox.getChildren().remove(groupPrintTypePrinterToggle);
                getCommonTypeSetting(PhotoType.GROUP).setPrintType(PrintType.SILVER_HALIDE);
            } else {
                // その他の場合は除去しない
            }
        }
    }

    /**
     * Display shares the same path as a preset reload; initialize wraps it with
     * isIgnoreChangeEvent.
     */
    private void initDisplay() {
        loadSetting();
    }

    /**
     * Called only when the order holds no global setting yet.
     */
    private GoodsSampleGlobalSetting createGlobalSetting() {
        GoodsSampleGlobalSetting globalSetting = new GoodsSampleGlobalSetting();

        // 見本品を作成するかどうか
        if (order.getMenuType().equals(MenuType.OMAKASE)) {
            globalSetting.setCreateSample(true);
        } else if (order.getMenuType().equals(MenuType.SNAPSNAP) || order.getMenuType().equals(MenuType.SNAPPARK)) {
            // Only-sample events of these two menus force sample creation and lock the No toggle;
            // loadSetting repeats the lock so it also holds for a global setting loaded from the
            // order.
            if (order.getEvent().getEventType().isOnlySample()) {
                createSampleNoToggle.setDisable(true);
                globalSetting.setCreateSample(true);
            } else {
                // Other events of these menus, and every other menu, fall back to the basic
                // default config.
                globalSetting.setCreateSample(basicConfig.getIsSampleCreated());
            }
        } else {
            globalSetting.setCreateSample(basicConfig.getIsSampleCreated());
        }

        // 見本タイトル
        globalSetting.setTitleBlank(false);
        // The title defaults to the order name; validateSampleTitle later checks it against the
        // 100-unit limit.
        globalSetting.setSampleTitle(order.getName());

        return globalSetting;
    }

    /**
     * Builds a common setting (second constructor argument true) from the per-photo-type defaults
     * in goodsConfig; fields not set here, such as the sample item and print type, stay as the
     * GoodsSampleTypeSetting constructor leaves them.
     */
    private GoodsSampleTypeSetting createCommonTypeSetting(PhotoType photoType) {
        GoodsSampleTypeSetting commonSetting = new GoodsSampleTypeSetting(photoType, true);

        // スナップ
        if (photoType.isSnap()) {
            GoodsSampleConfig goodsSampleConfig = goodsConfig.getGoodsSampleConfig(PhotoType.SNAP);
            commonSetting.setAssembleMonitorJudge(goodsSampleConfig.getIsAssembleMonitorJudge());
            commonSetting.setItemId(goodsSampleConfig.getItemId());
            commonSetting.setDisplaySampleType(goodsSampleConfig.getDisplaySampleType());
            commonSetting.setPagingBySubEvent(goodsSampleConfig.isPagingBySubEvent());
        }
        // 集合
        else if (photoType.isGroup()) {
            GoodsSampleConfig goodsSampleConfig = goodsConfig.getGoodsSampleConfig(PhotoType.GROUP);
            // Groups copy syasyoku, trimming and absentee defaults; snaps do not, because
            // saveSnapSetting derives snap syasyoku from the chosen item.
            commonSetting.setAssembleSyasyoku(goodsSampleConfig.getIsAssembleSyasyoku());
            commonSetting.setAssembleTrimming(goodsSampleConfig.getIsAssembleTrimming());
            commonSetting.setAssembleMonitorJudge(goodsSampleConfig.getIsAssembleMonitorJudge());
            commonSetting.setItemId(goodsSampleConfig.getItemId());
            commonSetting.setAbsenteeFrame(goodsSampleConfig.getAbsenteeFrame());
            commonSetting.setAbsenteePosition(goodsSampleConfig.getAbsenteePosition());
            commonSetting.setDisplaySampleType(goodsSampleConfig.getDisplaySampleType());
            commonSetting.setPagingBySubEvent(goodsSampleConfig.isPagingBySubEvent());
        }

        // 日付プリントのデフォルトはfalse
        commonSetting.setDatePrint(false);

        return commonSetting;
    }

    /**
     * An item change rebuilds the sample item list because getSampleItemList takes the item ID,
     * and clears per-sub-event settings built on the old item.
     */
    private void itemComboBoxOnChange(PhotoType photoType) {
        resetSampleItemList(photoType);
        clearSubEventSetting(photoType);
    }

    private void sampleComboBoxOnChange(PhotoType photoType) {
        resetSampleBackgroundColorList(photoType);
        clearSubEventSetting(photoType);
    }

    /**
     * 商品種類リストを再作成
     */
    private void resetItemList(PhotoType photoType) {
        // Clears and refills without choosing an entry; a later setSnapItem or setGroupItem, or
        // the user, picks one. Photo types other than snap and group are ignored.
        ComboBox<Item> comboBox;
        if (photoType.isSnap()) {
            comboBox = snapItemComboBox;
        } else if (photoType.isGroup()) {
            comboBox = groupItemComboBox;
        } else {
            return;
        }

        comboBox.getItems().clear();
        comboBox.getItems().addAll(getItemList(photoType));
    }

    /**
     * 見本品リストを再作成
     */
    private void resetSampleItemList(PhotoType photoType) {
        // Unlike resetItemList, this selects the first entry after refilling, so a sample item is
        // chosen whenever the list is non-empty.
        ComboBox<Item> comboBox;
        if (photoType.isSnap()) {
            comboBox = snapSampleItemComboBox;
        } else if (photoType.isGroup()) {
            comboBox = groupSampleItemComboBox;
        } else {
            return;
        }

        comboBox.getItems().clear();
        comboBox.getItems().addAll(getSampleItemList(photoType));
        comboBox.getSelectionModel().selectFirst();
    }

    /**
     * 見本品背景色リストを再作成
     */
    private void resetSampleBackgroundColorList(PhotoType photoType) {
        // Also selects the first colour after refilling, replacing any earlier colour choice.
        ComboBox<Type> comboBox;
        if (photoType.isSnap()) {
            comboBox = snapSampleBackgroundColorComboBox;
        } else if (photoType.isGroup()) {
            comboBox = groupSampleBackgroundColorComboBox;
        } else {
            return;
        }

        comboBox.getItems().clear();
        comboBox.getItems().addAll(getSampleBackgroundColorList(photoType));
        comboBox.getSelectionModel().selectFirst();
    }

    /**
     * スナップ商品種類または集合商品種類のリストをサービスから取得
     * @param photoType
     * @return
     */
    private List<Item> getItemList(PhotoType photoType) {
        // スナップ
        if (photoType.isSnap()) {
            // The snap list takes no arguments; for photo types other than snap and group the
            // method returns null, but the reset methods return before calling it for those.
            return service.getSnaOmakaseSeriesSnapItemList();
        }
        // 集合
        else if (photoType.isGroup()) {
            // Reads the three group toggles, so the result differs whenever one of them changes.
            return service.getSnaOmakaseSeriesGroupItemList(getGroupAssembleSyasyoku(), getGroupAssembleTrimming(), getGroupAssembleMonitorJudge());
        }

        return null;
    }

    /**
     * スナップ見本品または集合見本品のリストをサービスから取得
     * @param photoType
     * @return
     */
    private List<Item> getSampleItemList(PhotoType photoType) {
        String itemId = null;
        PrintType printType = null;
        DisplaySampleType sampleType = null;
        // スナップ
        if (photoType.isSnap()) {
            // Values come from the current controls, not the model, so the list follows unsaved
            // edits.
            itemId = getSnapItemId();
            printType = getSnapPrintType();
            sampleType = getSnapDisplaySampleType();
        }
        // 集合
        else if (photoType.isGroup()) {
            itemId = getGroupItemId();
            printType = getGroupPrintType();
            sampleType = getGroupDisplaySampleType();
        }

        // For other photo types all three arguments reach the service as null.
        return service.getSnaOmakaseSeriesSampleItemList(itemId, printType, sampleType, photoType);
    }

    /**
     * スナップ見本品背景色リストまたは集合見本品背景色リストをサービスから取得
     * @param photoType
     * @return
     */
    private List<Type> getSampleBackgroundColorList(PhotoType photoType) {
        // スナップ
        if (photoType.isSnap()) {
            // Passes the selected sample item object, not its ID; it is null when nothing is
            // selected.
            return service.getSnaOmakaseSeriesBackgroundColorList(getSnapSampleItem(), photoType);
        }
        // 集合
        else if (photoType.isGroup()) {
            return service.getSnaOmakaseSeriesBackgroundColorList(getGroupSampleItem(), photoType);
        }

        return null;

    }

    /**
     * 冊別見本設定ボタンのアイコン管理
     * @param photoType
     */
    private void controlSubEventSettingIcon(PhotoType photoType) {
        ImageView icon;
        if (photoType.isSnap()) {
            icon = snapSubEventSettingImage;
        } else if (photoType.isGroup()) {
            icon = groupSubEventSettingImage;
        } else {
            return;
        }

        // The icon shows while the order reports per-sub-event goods settings for the type, and
        // hides after clearSubEventSetting removes them.
        icon.setVisible(order.hasSubEventGoodsSetting(photoType));
    }

    /**
     * 設定の読み込み
     */
    private void loadSetting() {
        // Groups load before snaps; within each type values are set in dependency order so every
        // list is rebuilt before its value is selected.
        GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();
        // 見本の作成有無
        setCreateSample(globalSetting.isCreateSample());
        // タイトル
        isSampleTitleBlankCheckBox.setSelected(globalSetting.isTitleBlank());
        sampleTitleTextField.setText(globalSetting.getSampleTitle());
        // 集合
        loadGroupSetting();
        // スナップ
        loadSnapSetting();

        // 見本のみのイベントでは見本の作成を必須にする
        if ((order.getMenuType().equals(MenuType.SNAPSNAP) || order.getMenuType().equals(MenuType.SNAPPARK)) && order.getEvent().getEventType().isOnlySample()) {
            // Applied after the type loads so the forced Yes overrides a saved No for only-sample
            // events.
            createSampleNoToggle.setDisable(true);
            createSampleYesToggle.setSelected(true);
        }
    }

    /**
     * スナップの設定の読み込み
     */
    private void loadSnapSetting() {
        // When sample creation is off, the display type, print type, sample item, colour and
        // paging controls keep whatever they already held.
        GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.SNAP);
        if (snapSetting != null) {
            // 基本項目
            setSnapAssembleMonitorJudge(snapSetting.isAssembleMonitorJudge());
            // Selected by ID from the list built in initComboBoxes; an ID missing from that list
            // selects null.
            setSnapItem(snapSetting.getItemId());

            // 見本有の場合のみ
            if (setting.getGlobalSetting().isCreateSample()) {
                // 配置
                setSnapDisplaySampleType(snapSetting.getDisplaySampleType());
                // 印画方法
                setSnapPrintType(snapSetting.getPrintType());
                // 仕上げ商品・背景色設定
                setSnapSampleItem(snapSetting.getSampleItemId());
                // Set after the sample item because choosing the sample item rebuilds the colour
                // list and selects its first entry, which would replace an earlier colour choice.
                setSnapSampleBackgroundColor(snapSetting.getSampleBackgroundColorId());
                // 展示見本の冊別ページング
                setSnapPagingBySubEvent(snapSetting.isPagingBySubEvent());
            }

            // 冊別アイコン制御
            controlSubEventSettingIcon(PhotoType.SNAP);
        }
    }

    /**
     * 集合の設定の読み込み
     */
    private void loadGroupSetting() {
        // Syasyoku, trimming and monitor judgement are set before the item because each, when
        // changed, rebuilds the group item list, and the item is then looked up in the rebuilt
        // list.
        GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP);
        if (groupSetting != null) {
            // 基本項目
            setGroupAssembleSyasyoku(groupSetting.isAssembleSyasyoku());
            setGroupAssembleTrimming(groupSetting.isAssembleTrimming());
            setGroupAssembleMonitorJudge(groupSetting.isAssembleMonitorJudge());
            // Selecting the item rebuilds the sample item list through itemComboBoxOnChange before
            // the sample item is set below.
            setGroupItem(groupSetting.getItemId());
            // 欠席者
            setGroupAbsenteeFrame(groupSetting.getAbsenteeFrame());
            setGroupAbsenteePosition(groupSetting.getAbsenteePosition());

            // 見本有の場合のみ
            if (setting.getGlobalSetting().isCreateSample()) {
                // 配置
                setGroupDisplaySampleType(groupSetting.getDisplaySampleType());
                // 印画方法
                setGroupPrintType(groupSetting.getPrintType());
                // 仕上げ商品・背景色設定
                setGroupSampleItem(groupSetting.getSampleItemId());
                // Comes after the sample item for the same colour-list reason as in
                // loadSnapSetting.
                setGroupSampleBackgroundColor(groupSetting.getSampleBackgroundColorId());
                // 展示見本の冊別ページング
                setGroupPagingBySubEvent(groupSetting.isPagingBySubEvent());
            }

            // 冊別アイコン制御
            controlSubEventSettingIcon(PhotoType.GROUP);
        }
    }

    /**
     * 設定内容を注文情報へ保存
     */
    private void saveToOrder() {
        // Callers rely on this to copy every control into the model before they validate, navigate
        // or handle presets; it overwrites whatever the model held.
        GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();
        // 見本の作成有無
        globalSetting.setCreateSample(getCreateSample());
        // 見本タイトル
        globalSetting.setTitleBlank(isSampleTitleBlankCheckBox.isSelected());
        globalSetting.setSampleTitle(sampleTitleTextField.getText());

        // 集合
        saveGroupSetting();
        // スナップ
        saveSnapSetting();

        // 見本を生成しない場合は、クリアする
        if (!globalSetting.isCreateSample()) {
            // With samples off, every type setting, common and per-sub-event alike, gets the fixed
            // sample item and template IDs, no paging and NONE display and print types, whatever
            // the hidden controls show.
            setting.getTypeSettingList().forEach(typeSetting -> {
                typeSetting.setSampleItemId("jpit600438"); // (見本品不要)
                typeSetting.setSampleItemTemplateId("jpdt009633"); // (見本品不要)
                typeSetting.setPagingBySubEvent(false);
                typeSetting.setDisplaySampleType(DisplaySampleType.NONE);
                typeSetting.setPrintType(PrintType.NONE);
            });
        }
    }

    /**
     * スナップの設定内容を注文情報へ登録
     */
    private void saveSnapSetting() {
        GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.SNAP);
        // No common snap setting means the order has no snap data, so nothing is saved for snaps.
        if (snapSetting == null) {
            return;
        }
        // 基本項目
        snapSetting.setAssembleMonitorJudge(getSnapAssembleMonitorJudge());
        snapSetting.setItemId(getSnapItemId());
        // モニター判定強調有り：あり の場合は許可を付ける
        snapSetting.setEnhanceAllowed(getSnapAssembleMonitorJudge());
        // 配置
        snapSetting.setDisplaySampleType(getSnapDisplaySampleType());
        // 印画方法
        snapSetting.setPrintType(getSnapPrintType());
        // 仕上げ商品・背景色設定
        snapSetting.setSampleItemId(getSnapSampleItemId());
        snapSetting.setSampleBackgroundColorId(getSnapSampleBackgroundColorId());
        // 展示見本の冊別ページング
        snapSetting.setPagingBySubEvent(getSnapPagingBySubEvent());

        // 基本項目から導かれる要素
        Item item = snapItemComboBox.getValue();
        // Without a selected item the derived syasyoku flag, template ID and Product paging reset
        // below are skipped and keep their earlier values.
        if (item == null) {
            return;
        }
        // Snap syasyoku comes from the item through the service rather than from a toggle, and
        // snap trimming is always off.
        snapSetting.setAssembleSyasyoku(service.isSnapSyasyokuItem(item));
        snapSetting.setAssembleTrimming(false);

        // 見本品仕上げ用テンプレートID
        Template template = service.getSampleItemTemplateById(getSnapSampleItemId(), getSnapDisplaySampleType(), getSnapSampleBackgroundColorId());
        // The template is looked up from sample item, display type and colour; no match stores an
        // empty string, not null.
        snapSetting.setSampleItemTemplateId(template == null ? "" : template.getId());

        // 製品の場合は冊別ページングは未使用
        if (DisplaySampleType.PRODUCT.equals(snapSetting.getDisplaySampleType())) {
            // Turns paging off for every snap setting, including per-sub-event ones, not only the
            // common one.
            setting.getTypeSettingListByPhotoType(PhotoType.SNAP)
                    .forEach(typeSetting -> typeSetting.setPagingBySubEvent(false));
        }
    }

    /**
     * 集合の設定内容を注文情報へ登録
     */
    private void saveGroupSetting() {
        GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP);
        if (groupSetting == null) {
            return;
        }
        // 基本項目
        groupSetting.setAssembleSyasyoku(getGroupAssembleSyasyoku());
        // For groups syasyoku and trimming come straight from the toggles, unlike the item-derived
        // snap values.
        groupSetting.setAssembleTrimming(getGroupAssembleTrimming());
        groupSetting.setAssembleMonitorJudge(getGroupAssembleMonitorJudge());
        groupSetting.setItemId(getGroupItemId());
        // 欠席者
        groupSetting.setAbsenteeFrame(getGroupAbsenteeFrame());
        groupSetting.setAbsenteePosition(getGroupAbsenteePosition());
        // モニター判定強調有り：あり の場合は許可を付ける
        groupSetting.setEnhanceAllowed(getGroupAssembleMonitorJudge());
        // 配置
        groupSetting.setDisplaySampleType(getGroupDisplaySampleType());
        // 印画方法
        groupSetting.setPrintType(getGroupPrintType());
        // 仕上げ商品・背景色設定
        groupSetting.setSampleItemId(getGroupSampleItemId());
        groupSetting.setSampleBackgroundColorId(getGroupSampleBackgroundColorId());
        // 展示見本の冊別ページング
        groupSetting.setPagingBySubEvent(getGroupPagingBySubEvent());

        // 見本品仕上げ用テンプレートID
        Template template = service.getSampleItemTemplateById(getGroupSampleItemId(), getGroupDisplaySampleType(), getGroupSampleBackgroundColorId());
        // As for snaps, a missing template stores an empty string.
        groupSetting.setSampleItemTemplateId(template == null ? "" : template.getId());

        // 製品の場合は冊別ページングは未使用
        if (DisplaySampleType.PRODUCT.equals(groupSetting.getDisplaySampleType())) {
            setting.getTypeSettingListByPhotoType(PhotoType.GROUP)
                    .forEach(typeSetting -> typeSetting.setPagingBySubEvent(false));
        }
    }

    @FXML
    public void snapSubEventSettingButtonOnClick(MouseEvent event) {
        subEventSettingButtonOnClick(PhotoType.SNAP);
    }

    @FXML
    public void groupSubEventSettingButtonOnClick(MouseEvent event) {
        subEventSettingButtonOnClick(PhotoType.GROUP);
    }

    /**
     * Saves first so validation reads current screen values; only the clicked photo type is
     * validated, and the sub-event screen opens for that type only when it passes.
     */
    private void subEventSettingButtonOnClick(PhotoType photoType) {
        // 設定内容を登録
        saveToOrder();

        // バリデート
        if (photoType.isSnap() && !validateRequireSelectsSnap()) {
            return;
        }
        if (photoType.isGroup() && !validateRequireSelectsGroup()) {
            return;
        }

        transitionTo(new SnaOmakaseSeriesGoodsSubEventSettingController(order, photoType));
    }

    /**
     * 設定のバリデート<br>
     * スナップ・集合の必須選択、見本タイトル、集合の面質の統一をチェックする
     * @return
     */
    private boolean validateSetting() {
        // Checks run in a fixed order and stop at the first failure, so at most one error dialog
        // appears.
        if (!validateRequireSelectsSnap()) {
            return false;
        }
        if (!validateRequireSelectsGroup()) {
            return false;
        }
        if (!validateSampleTitle()) {
            return false;
        }
        if (!validateSurface()) {
            return false;
        }
        return true;
    }

    private boolean validateSurface() {
        String tempSurface = null;
        // スナップシリーズのみ
        if (!order.getMenuType().isSnaSeries()) {
            return true;
        }
        // 集合
        for (GoodsSampleTypeSetting typeSetting : setting.getTypeSettingListByPhotoType(PhotoType.GROUP)){
            // Every group setting, common and per-sub-event, is checked and the first non-null
            // surface ID becomes the reference. Example: surfaces A, none, A pass; A then B fails
            // at B.
            Item item = service.getItemById(typeSetting.getItemId());
            if (item.getSurface() != null) {
                if (tempSurface == null) {
                    tempSurface = item.getSurface().getId();
                } else if (!tempSurface.equals(item.getSurface().getId())) {
                    showErrorDialog("異なる面質が含まれています。");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 見本出力ありの場合、見本タイトルが未入力または全角50文字を超える場合はエラー
     * @return
     */
    private boolean validateSampleTitle() {
        GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();

        // No title check when samples are off or the title is deliberately left blank.
        if (setting.getGlobalSetting().isCreateSample() && !globalSetting.isTitleBlank()) {
            if (globalSetting.getSampleTitle().isBlank()) {
                showErrorDialog("展示見本タイトル（イベント名）\nを入力してください");
                return false;
            }
            // Example: 50 full-width characters count 100 and pass, 51 count 102 and fail; 100
            // half-width letters count 100 and pass.
            if (MAX_BYTE_LENGTH_EVENT_NAME < getByteLength(globalSetting.getSampleTitle())) {
                showErrorDialog("展示見本タイトル（イベント名）は\n全角50文字（半角100文字）\n以内で入力してください");
                return false;

            }
        }
        return true;
    }

    /**
     * Counts 2 for each char whose encoding in the platform default charset takes more than one
     * byte, else 1; under UTF-8, a string of one letter and one kana counts 1 + 2 = 3.
     */
    private int getByteLength(String str) {
        int ret = 0;
        for (char c : str.toCharArray()){
            if (1 < String.valueOf(c).getBytes().length) {
                ret += 2;
            }else {
                ret += 1;
            }
        }
        return ret;
    }

    /**
     * スナップの必須選択のバリデート<br>
     * 商品種類が無い場合、見本商品情報が無い場合エラー
     * @return
     */
    private boolean validateRequireSelectsSnap() {
        // A null common setting means the order has no snap data, which passes.
        GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.SNAP);
        // スナップ
        if (snapSetting != null && snapSetting.getItemId() == null) {
            showErrorDialog("スナップ商品種情報がありません");
            return false;
        }
        GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();

        // 見本を出力しない場合、以降の設定項目はチェック不要！
        if (globalSetting.isCreateSample()) {
            // The sample item and colour are required only when samples are created.
            if (snapSetting != null && (snapSetting.getSampleItemId() == null || snapSetting.getSampleBackgroundColorId() == null)) {
                showErrorDialog("スナップ見本商品情報がありません");
                return false;
            }
        }

        return true;
    }

    /**
     * 集合の必須選択のバリデート<br>
     * 種類が無い場合、展示見本の商品情報が無い場合エラー
     */
    private boolean validateRequireSelectsGroup() {
        GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP);
        // 集合
        if (groupSetting != null && groupSetting.getItemId() == null) {
            showErrorDialog("集合商品種情報がありません");
            return false;
        }
        GoodsSampleGlobalSetting globalSetting = setting.getGlobalSetting();

        // 見本を出力しない場合、以降の設定項目はチェック不要！
        if (globalSetting.isCreateSample()) {
            if (groupSetting != null && (groupSetting.getSampleItemId() == null || groupSetting.getSampleBackgroundColorId() == null)) {
                showErrorDialog("集合見本商品情報がありません");
                return false;
            }
        }

        return true;
    }

    /**
     * 指定された写真種別のデータを持っているかどうか
     * @param photoType
     * @return
     */
    private boolean hasDataOf(PhotoType photoType) {
        // True once the order setting holds a common setting for the type, whether created here or
        // loaded with the order.
        return setting.getCommonTypeSetting(photoType) != null;
    }

    /**
     * 写真種別ごとの冊別設定のクリア。冊別設定ボタンのアイコン再設定
     * @param photoType
     */
    private void clearSubEventSetting(PhotoType photoType) {
        // Skipped while initDisplay loads values, so showing saved settings never wipes them.
        if (isIgnoreChangeEvent) {
            return;
        }

        // 設定を一旦クリア
        Iterator<GoodsSampleTypeSetting> it = setting.getTypeSettingList().iterator();
        // Removes only per-sub-event settings of the given type through the iterator; the common
        // setting and the other type's entries stay.
        while (it.hasNext()) {
            GoodsSampleTypeSetting typeSetting = it.next();
            if (!typeSetting.isCommonSetting() && typeSetting.getPhotoType().equals(photoType)) {
                it.remove();
            }
        }
        // Sub-events of the type lose their link to the removed settings, so none still points at
        // a deleted entry.
        order.getSubEventList(photoType).forEach(s -> s.setGoodsSampleTypeSettingId(null));

        // ボタンアイコンをコントロール
        controlSubEventSettingIcon(photoType);
    }

    /**
     * 取込済みのEvtのうち、写車なしの設定または写車の設定のサイズと異なるものは写車データをOrderPhotoInfoから除去する
     */
    private void deleteDifferentSizeSyasyokuData() {
        // Runs over every sub-event regardless of photo type, comparing against each sub-event's
        // own setting and its item.
        for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
            GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();

            // 注文設定の写車サイズ
            Item item = service.getItemById(subEventSetting.getItemId());

            // 写車サイズが異なる場合は削除
            for (OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
                SyasyokuData syasyokuData = photoInfo.getSyasyokuData();
                // A photo's syasyoku data is dropped by blanking its input group when the
                // sub-event no longer assembles syasyoku or the stored size name differs from the
                // item's size name.
                if (syasyokuData != null && (!subEventSetting.isAssembleSyasyoku() || !syasyokuData.getItemSizeName().equals(item.getItemSizeName()))) {
                    photoInfo.setSyasyokuInputGroup("");
                }
            }
        }
    }

    /**
     * 取込済みのEvtのうち、完全データに欠席者が含まれる場合欠席者データをOrderPhotoInfoから除去
     * @return 除去を止めた場合はfalse、それ以外はtrueを返す
     */
    private boolean deleteAbsenteeFilesFromCompleteData() {
        // Records that the user already agreed, so the dialog appears at most once per call.
        boolean confirmed = false;
        for (SubEvent subEvent : order.getSubEventList(PhotoType.GROUP)) {
            GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
            if (subEventSetting.isCompleteData() && subEvent.hasAbsenteePhoto()) {
                // 初回だけ確認ダイアログ
                if (!confirmed) {
                    ConfirmDialog dialog = new ConfirmDialog("確認", String.format("完全データに欠席者が含まれています。%s欠席者を削除しますか？", System.lineSeparator()));
                    // Declining at the first match returns false before anything is removed, and
                    // transitionToNext then stays on this screen.
                    if (!dialog.confirm()) {
                        return false;
                    }
                    confirmed = true;
                }
                // Strips absentee photo info from every photo of the matching sub-event.
                subEvent.getAllOrderPhotoInfoStream().forEach(p -> p.removeAllAbsenteePhotoInfo());
            }
        }

        return true;

    }

    /**
     * 写真種別から共通の商品設定を取得
     * @param photoType
     * @return
     */
    private GoodsSampleTypeSetting getCommonTypeSetting(PhotoType photoType) {
        return setting.getCommonTypeSetting(photoType);
    }

    /**
     * ページングを各EVTの商品種類設定にコピー
     */
    private void copyPagingBySubEvent() {
        // Copies each type's common paging flag into every sub-event's own setting, overwriting
        // whatever paging the sub-event screen stored.
        PhotoType[] photoTypes = new PhotoType[] {PhotoType.SNAP, PhotoType.GROUP};
        for (PhotoType type : photoTypes) {
            order.getSubEventList(type).stream().forEach(subEvent -> {
                GoodsSampleTypeSetting commonSetting = setting.getCommonTypeSetting(type);
                GoodsSampleTypeSetting subEventSetting = subEvent.getGoodsSampleTypeSetting();
                subEventSetting.setPagingBySubEvent(commonSetting.isPagingBySubEvent());
            });
        }
    }

    @Override
    protected String getScreenTitle() {
        return "商品・展示見本の設定";
    }

    @Override
    protected void transitionToBack() {
        // Saves without validating, so going back keeps incomplete input.
        saveToOrder();

        super.transitionToBack();
    }

    @Override
    protected void transitionToNext() {
        // Steps run as save, validate, confirm absentee removal (cancelling stops here), drop
        // mismatched syasyoku data, copy paging, then move on.
        saveToOrder();

        if (validateSetting()) {
            if (!deleteAbsenteeFilesFromCompleteData()) {
                return;
            }
            deleteDifferentSizeSyasyokuData();
            copyPagingBySubEvent();
            super.transitionToNext();
        }
    }

    @Override
    protected void save() {
        // Writes the controls into the order before the inherited save runs.
        saveToOrder();

        super.save();
    }

    /**
     * 集合の欠席者の入力項目をイネーブル切替
     */
    private void setGroupAbsenteeConfigDisable() {
        // Absentee frame and position are disabled only when both syasyoku and trimming are No;
        // either one set to Yes enables them. Their selected values stay unchanged.
        boolean isDisable = groupSyasyokuNoToggle.isSelected() && groupTrimmingNoToggle.isSelected();

        groupAbsenteeFrameEllipseToggle.setDisable(isDisable);
        groupAbsenteeFrameSquareToggle.setDisable(isDisable);
        groupAbsenteeFrameRoundCornerToggle.setDisable(isDisable);
        groupAbsenteePositionRightToLeftToggle.setDisable(isDisable);
        groupAbsenteePositionLeftToRightToggle.setDisable(isDisable);
    }

    /**
     * Linear search by ID; null when no entry matches, including a null id.
     */
    private Item getItemFromComboBoxById(ComboBox<Item> comboBox, String id) {
        return comboBox.getItems().stream()
                .filter(i -> i.getId().equals(id))
                .findFirst()
                .orElse(null);
    }

    private void setSnapItem(String id) {
        snapItemComboBox.getSelectionModel().select(getItemFromComboBoxById(snapItemComboBox, id));
    }

    private void setSnapSampleItem(String id) {
        if (id == null) {
            // No stored ID falls back to the first entry of the rebuilt list.
            snapSampleItemComboBox.getSelectionModel().selectFirst();
            return;
        }
        snapSampleItemComboBox.getSelectionModel().select(getItemFromComboBoxById(snapSampleItemComboBox, id));
    }

    private void setSnapSampleBackgroundColor(String id) {
        if (id == null) {
            snapSampleBackgroundColorComboBox.getSelectionModel().selectFirst();
            return;
        }
        // Same ID search as getItemFromComboBoxById, but over colour types.
        snapSampleBackgroundColorComboBox.getSelectionModel().select(
                snapSampleBackgroundColorComboBox.getItems().stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null)
                );
    }

    private void setGroupItem(String id) {
        groupItemComboBox.getSelectionModel().select(getItemFromComboBoxById(groupItemComboBox, id));
    }

    private void setGroupSampleItem(String id) {
        if (id == null) {
            groupSampleItemComboBox.getSelectionModel().selectFirst();
            return;
        }
        groupSampleItemComboBox.getSelectionModel().select(getItemFromComboBoxById(groupSampleItemComboBox, id));
    }

    private void setGroupSampleBackgroundColor(String id) {
        if (id == null) {
            groupSampleBackgroundColorComboBox.getSelectionModel().selectFirst();
            return;
        }
        groupSampleBackgroundColorComboBox.getSelectionModel().select(
                groupSampleBackgroundColorComboBox.getItems().stream().filter(i -> i.getId().equals(id)).findFirst().orElse(null)
                );
    }

    /**
     * Selecting one toggle deselects the other in its group and, when the selection changes, fires
     * the create-sample listener.
     */
    private void setCreateSample(boolean isCreateSample) {
        if (isCreateSample) {
            createSampleYesToggle.setSelected(true);
        } else {
            createSampleNoToggle.setSelected(true);
        }
    }

    private void setSnapAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
        if (isAssembleMonitorJudge) {
            snapMonitorJudgeYesToggle.setSelected(true);
        } else {
            snapMonitorJudgeNoToggle.setSelected(true);
        }
    }

    private void setSnapDisplaySampleType(DisplaySampleType displaySampleType) {
        // Any value other than IMPOSITION or PRODUCT, including null, shows imposition.
        if (DisplaySampleType.IMPOSITION.equals(displaySampleType)) {
            snapDisplaySampleTypeImpositionToggle.setSelected(true);
        } else if (DisplaySampleType.PRODUCT.equals(displaySampleType)) {
            snapDisplaySampleTypeProductToggle.setSelected(true);
        } else {
            // とりあえず配置
            snapDisplaySampleTypeImpositionToggle.setSelected(true);
        }
    }

    private void setSnapPrintType(PrintType printType) {
        // Any value other than SILVER_HALIDE or PRINTER, including NONE or null, shows silver
        // halide.
        if (PrintType.SILVER_HALIDE.equals(printType)) {
            snapPrintTypeSilverHalideToggle.setSelected(true);
        } else if (PrintType.PRINTER.equals(printType)) {
            snapPrintTypePrinterToggle.setSelected(true);
        } else {
            // とりあえず銀塩
            snapPrintTypeSilverHalideToggle.setSelected(true);
        }
    }

    private void setSnapPagingBySubEvent(boolean isPagingBySubEvent) {
        if (isPagingBySubEvent) {
            snapPagingBySubEventYesToggle.setSelected(true);
        } else {
            snapPagingBySubEventNoToggle.setSelected(true);
        }
    }

    private void setGroupAssembleSyasyoku(boolean isAssembleSyasyoku) {
        if (isAssembleSyasyoku) {
            groupSyasyokuYesToggle.setSelected(true);
        } else {
            groupSyasyokuNoToggle.setSelected(true);
        }
    }

    private void setGroupAssembleTrimming(boolean isAssembleTrimming) {
        if (isAssembleTrimming) {
            groupTrimmingYesToggle.setSelected(true);
        } else {
            groupTrimmingNoToggle.setSelected(true);
        }
    }

    private void setGroupAssembleMonitorJudge(boolean isAssembleMonitorJudge) {
        if (isAssembleMonitorJudge) {
            groupMonitorJudgeYesToggle.setSelected(true);
        } else {
            groupMonitorJudgeNoToggle.setSelected(true);
        }
    }

    private void setGroupAbsenteeFrame(AbsenteeFrame absenteeFrame) {
        // Any value other than ELLIPSE or SQUARE, including null, shows the rounded corner.
        if (AbsenteeFrame.ELLIPSE.equals(absenteeFrame)) {
            groupAbsenteeFrameEllipseToggle.setSelected(true);
        } else if (AbsenteeFrame.SQUARE.equals(absenteeFrame)) {
            groupAbsenteeFrameSquareToggle.setSelected(true);
        } else {
            // とりあえず角丸で
            groupAbsenteeFrameRoundCornerToggle.setSelected(true);
        }
    }

    private void setGroupAbsenteePosition(AbsenteePosition absenteePosition) {
        // Anything other than RIGHT_TO_LEFT, including null, shows left-to-right.
        if (AbsenteePosition.RIGHT_TO_LEFT.equals(absenteePosition)) {
            groupAbsenteePositionRightToLeftToggle.setSelected(true);
        } else {
            // とりあえず左から右で
            groupAbsenteePositionLeftToRightToggle.setSelected(true);
        }
    }

    private void setGroupDisplaySampleType(DisplaySampleType displaySampleType) {
        if (DisplaySampleType.IMPOSITION.equals(displaySampleType)) {
            groupDisplaySampleTypeImpositionToggle.setSelected(true);
        } else if (DisplaySampleType.PRODUCT.equals(displaySampleType)) {
            groupDisplaySampleTypeProductToggle.setSelected(true);
        } else {
            // とりあえず配置
            groupDisplaySampleTypeImpositionToggle.setSelected(true);
        }
    }

    private void setGroupPrintType(PrintType printType) {
        if (PrintType.SILVER_HALIDE.equals(printType)) {
            groupPrintTypeSilverHalideToggle.setSelected(true);
        } else if (PrintType.PRINTER.equals(printType)) {
            groupPrintTypePrinterToggle.setSelected(true);
        } else {
            // とりあえず銀塩
            groupPrintTypeSilverHalideToggle.setSelected(true);
        }
    }

    private void setGroupPagingBySubEvent(boolean isPagingBySubEvent) {
        if (isPagingBySubEvent) {
            groupPagingBySubEventYesToggle.setSelected(true);
        } else {
            groupPagingBySubEventNoToggle.setSelected(true);
        }
    }

    private Item getSnapItem() {
        return snapItemComboBox.getValue();
    }


    private String getSnapItemId() {
        // Null when nothing is selected, which validateRequireSelectsSnap reports after saving.
        return getItemObjectId(getSnapItem());
    }

    private Item getSnapSampleItem() {
        return snapSampleItemComboBox.getValue();
    }

    private String getSnapSampleItemId() {
        return getItemObjectId(getSnapSampleItem());
    }

    private Type getSnapSampleBackgroundColor() {
        return snapSampleBackgroundColorComboBox.getValue();
    }

    private String getSnapSampleBackgroundColorId() {
        return getTypeObjectId(getSnapSampleBackgroundColor());
    }

    private Item getGroupItem() {
        return groupItemComboBox.getValue();
    }

    private String getGroupItemId() {
        return getItemObjectId(getGroupItem());
    }

    private Item getGroupSampleItem() {
        return groupSampleItemComboBox.getValue();
    }

    private String getGroupSampleItemId() {
        return getItemObjectId(getGroupSampleItem());
    }

    private Type getGroupSampleBackgroundColor() {
        return groupSampleBackgroundColorComboBox.getValue();
    }

    private String getGroupSampleBackgroundColorId() {
        return getTypeObjectId(getGroupSampleBackgroundColor());
    }

    private boolean getCreateSample() {
        // Compares the group's selected toggle with Yes; any other selection reads as false.
        return createSampleToggleGroup.getSelectedToggle().equals(createSampleYesToggle);
    }

    private boolean getSnapAssembleMonitorJudge() {
        return snapMonitorJudgeToggleGroup.getSelectedToggle().equals(snapMonitorJudgeYesToggle);
    }

    private DisplaySampleType getSnapDisplaySampleType() {
        // Anything other than the imposition toggle reads as PRODUCT.
        if (snapDisplaySampleTypeToggleGroup.getSelectedToggle().equals(snapDisplaySampleTypeImpositionToggle)) {
            return DisplaySampleType.IMPOSITION;
        }
        return DisplaySampleType.PRODUCT;
    }

    private PrintType getSnapPrintType() {
        // Anything other than silver halide reads as PRINTER, which is always the case once
        // initPrintType has removed the silver halide toggle.
        if (snapPrintTypeToggleGroup.getSelectedToggle().equals(snapPrintTypeSilverHalideToggle)) {
            return PrintType.SILVER_HALIDE;
        }
        return PrintType.PRINTER;
    }

    private boolean getSnapPagingBySubEvent() {
        return snapPagingBySubEventToggleGroup.getSelectedToggle().equals(snapPagingBySubEventYesToggle);
    }

    private boolean getGroupAssembleSyasyoku() {
        return groupSyasyokuToggleGroup.getSelectedToggle().equals(groupSyasyokuYesToggle);
    }

    private boolean getGroupAssembleTrimming() {
        return groupTrimmingToggleGroup.getSelectedToggle().equals(groupTrimmingYesToggle);
    }

    private boolean getGroupAssembleMonitorJudge() {
        return groupMonitorJudgeToggleGroup.getSelectedToggle().equals(groupMonitorJudgeYesToggle);
    }

    private AbsenteeFrame getGroupAbsenteeFrame() {
        // Falls through to ROUND_CORNER when neither ellipse nor square is selected.
        if (groupAbsenteeFrameToggleGroup.getSelectedToggle().equals(groupAbsenteeFrameEllipseToggle)) {
            return AbsenteeFrame.ELLIPSE;
        } else if (groupAbsenteeFrameToggleGroup.getSelectedToggle().equals(groupAbsenteeFrameSquareToggle)) {
            return AbsenteeFrame.SQUARE;
        }
        return AbsenteeFrame.ROUND_CORNER;
    }

    private AbsenteePosition getGroupAbsenteePosition() {
        if (groupAbsenteePositionToggleGroup.getSelectedToggle().equals(groupAbsenteePositionRightToLeftToggle)) {
            return AbsenteePosition.RIGHT_TO_LEFT;
        }
        return AbsenteePosition.LEFT_TO_RIGHT;
    }

    private DisplaySampleType getGroupDisplaySampleType() {
        if (groupDisplaySampleTypeToggleGroup.getSelectedToggle().equals(groupDisplaySampleTypeImpositionToggle)) {
            return DisplaySampleType.IMPOSITION;
        }
        return DisplaySampleType.PRODUCT;
    }

    private PrintType getGroupPrintType() {
        if (groupPrintTypeToggleGroup.getSelectedToggle().equals(groupPrintTypeSilverHalideToggle)) {
            return PrintType.SILVER_HALIDE;
        }
        return PrintType.PRINTER;
    }

    private boolean getGroupPagingBySubEvent() {
        return groupPagingBySubEventToggleGroup.getSelectedToggle().equals(groupPagingBySubEventYesToggle);
    }

    /**
     * Null-tolerant ID read shared by every item combo value; getTypeObjectId does the same for
     * colours.
     */
    private String getItemObjectId(Item item) {
        if (item == null) {
            return null;
        }
        return item.getId();
    }

    private String getTypeObjectId(Type type) {
        if (type == null) {
            return null;
        }
        return type.getId();
    }

}
