/*
 * Runs the screen where dropped photos and folders are sorted into sub-events, optionally grouped
 * under middle categories, with absentee photos attached to group order photos. Three tables share
 * selection state through their view services. Picking a sub-event refills the order-photo table
 * and thumbnails on a worker pool, and picking an order photo refills the absentee table and
 * thumbnails. Dropped files are name-checked, filtered for duplicates and sample numbers,
 * registered on the order, and counted into photoNumberMap and totalDataSize. They are then handed
 * to JPEG acceptor tasks on a thread pool, which report back through the notice methods and
 * endAcceptJpeg. Transition buttons are disabled when a task is submitted, and leaving forward is
 * refused until errors are reviewed and every sub-event holds an order photo.
 */
package jp.norrolor.neosj.controller;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import jp.norrolor.neosj.NeosThreadPoolManager;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SubEventConfig;
import jp.norrolor.neosj.common.entity.config.SubEventSortUnit;
import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;
import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderCategory;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.order.SortBy;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.common.ui.dialog.UtilityDialog;
import jp.norrolor.neosj.common.ui.node.FileDropPane;
import jp.norrolor.neosj.common.ui.node.ImageButton;
import jp.norrolor.neosj.common.ui.node.ThumbnailPane;
import jp.norrolor.neosj.common.util.DataSizeUtils;
import jp.norrolor.neosj.common.util.ListUtils;
import jp.norrolor.neosj.common.util.ValidationUtils;
import jp.norrolor.neosj.controller.dialog.MiddleCategoryNameInputDialogController;
import jp.norrolor.neosj.controller.dialog.SubEventErrorListController;
import jp.norrolor.neosj.controller.dialog.SubEventNameInputDialogController;
import jp.norrolor.neosj.controller.dialog.SubEventPhotoViewController;
import jp.norrolor.neosj.controller.dialog.SubEventProgressListController;
import jp.norrolor.neosj.feature.acceptJpeg.AbstractJpegAcceptor;
import jp.norrolor.neosj.feature.acceptJpeg.AcceptJpegTask;
import jp.norrolor.neosj.feature.acceptJpeg.AcceptProgress;
import jp.norrolor.neosj.feature.acceptJpeg.SubEventAbsenteeJpegAcceptor;
import jp.norrolor.neosj.feature.acceptJpeg.SubEventJpegAcceptor;
import jp.norrolor.neosj.feature.tableView.AbsenteePhotoTableProperty;
import jp.norrolor.neosj.feature.tableView.OrderPhotoTableProperty;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;
import jp.norrolor.neosj.feature.tableView.ResizePolicy;
import jp.norrolor.neosj.feature.tableView.SubEventTableProperty;
import jp.norrolor.neosj.feature.tableView.servise.PhotoTableViewService;
import jp.norrolor.neosj.feature.tableView.servise.SubEventProgressStatusTableService;
import jp.norrolor.neosj.feature.tableView.servise.SubEventTableViewService;

/**
 * Fields and methods used here but not declared, such as order, saveButton, backButton,
 * nextButton, stepHeaderController, showErrorDialog and showAlertDialog, come from StepController.
 */
public class SubEventController extends StepController {

	@FXML
	private VBox dropFileBox;

	@FXML
	private Label addGroupLabel;

	@FXML
	private Label dropPaneTitleLabel;
	@FXML
	private Label subEventTableTitleLabel;
	@FXML
	private Label orderPhotoListTitleLabel;
	@FXML
	private Label subEventListMessageLabel;

	@FXML
	private Label totalNumberTitleLabel;
	@FXML
	private HBox numberLabelBox;

	@FXML
	private HBox snapNumberBox;
	@FXML
	private HBox groupNumberBox;
	@FXML
	private HBox totalNumberBox;

	@FXML
	private Button addSubEventButton;
	@FXML
	private Button addMiddleCategoryButton;
	@FXML
	private Button progressButton;
	@FXML
	private Button errorButton;

	@FXML
	private ToggleButton orderListToggleButton;
	@FXML
	private ToggleButton orderImageToggleButton;

	@FXML
	private ToggleButton absenteeListToggleButton;
	@FXML
	private ToggleButton absenteeImageToggleButton;

	@FXML
	private ImageView subEventListMaskImageView;

	@FXML
	private AnchorPane subEventTableAnchorPane;
	@FXML
	private AnchorPane snapDropAnchorPane;
	@FXML
	private AnchorPane groupDropAnchorPane;
	@FXML
	private AnchorPane subEventListAnchorPane;
	@FXML
	private AnchorPane subEventListMaskAnchorPane;

	@FXML
	private AnchorPane orderPhotoListPane;

	@FXML
	private ScrollPane orderPhotoImageScrollPane;
	@FXML
	private FlowPane orderPhotoImagePane;

	@FXML
	private AnchorPane absenteePhotoListPane;

	@FXML
	private ScrollPane absenteePhotoImageScrollPane;
	@FXML
	private FlowPane absenteePhotoImagePane;

	@FXML
	private HBox progressRateBox;

	@FXML
	private Label eventNameLabel;
	@FXML
	private Label totalDataSizeLabel;
	@FXML
	private Label totalNumberLabel;
	@FXML
	private Label groupNumberLabel;
	@FXML
	private Label snapNumberLabel;
	@FXML
	private Label errorNumberLabel;
	@FXML
	private Label acceptProgressRateLabel;

	@FXML
	private SplitPane photoInfoSplitPane;
	@FXML
	private AnchorPane orderPhotoInfoAnchorPane;
	@FXML
	private AnchorPane absenteePhotoInfoAnchorPane;

	@FXML
	private AnchorPane absenteeDropFilePane;

	@FXML
	private TableView<SubEventTableProperty> subEventTableView;
	@FXML
	private TableColumn<SubEventTableProperty, String> nameSubEventTableColumn;
	@FXML
	private TableColumn<SubEventTableProperty, String> photoNumberSubEventTableColumn;
	@FXML
	private TableColumn<SubEventTableProperty, ImageView> hasAbsenteeSubEventTableColumn;
	@FXML
	private TableColumn<SubEventTableProperty, HBox> buttonSubEventTableColumn;

	@FXML
	private TableView<OrderPhotoTableProperty> orderPhotoTableView;
	@FXML
	private TableColumn<OrderPhotoTableProperty, String> nameOrderPhotoTableColumn;
	@FXML
	private TableColumn<OrderPhotoTableProperty, String> dateOrderPhotoTableColumn;
	@FXML
	private TableColumn<OrderPhotoTableProperty, String> sampleNoOrderPhotoTableColumn;
	@FXML
	private TableColumn<OrderPhotoTableProperty, Integer> absenteeNumberOrderPhotoTableColumn;
	@FXML
	private TableColumn<OrderPhotoTableProperty, HBox> buttonOrderPhotoTableColumn;
	private ImageView sortNameImageView;
	private ImageView sortDateImageView;

	@FXML
	private TableView<AbsenteePhotoTableProperty> absenteePhotoTableView;
	@FXML
	private TableColumn<AbsenteePhotoTableProperty, String> nameAbsenteePhotoTableColumn;
	@FXML
	private TableColumn<AbsenteePhotoTableProperty, HBox> buttonAbsenteePhotoTableColumn;

	/**
	 * Matched with matches() against the lower-cased name, so the whole name must end in a listed
	 * extension: "A.JPG" passes as "a.jpg", while "a.jpg.txt" does not.
	 */
	private static final Pattern IMAGE_EXTENSION_PATTERN =
			Pattern.compile(".*\\.(png|jpeg|jpg|gif|bmp|tif|tiff)");
	/**
	 * Used with find() in getSampleNoByFileName to take the first run of digits from at most the
	 * last six characters of a base name.
	 */
	private static final Pattern FILES_SAMPLE_NO_PATTERN =
			Pattern.compile("([0-9]+)");

	/**
	 * 写真の取り込み進捗
	 */
	private AcceptProgress progress = new AcceptProgress();

	/**
	 * エラーメッセージリスト
	 */
	private List<String> errorMessageList = new ArrayList<>();

	/**
	 * アラームダイアログリスト
	 */
	private List<String> errorMessageDialogList = new ArrayList<>();

	/**
	 * 注文の合計ファイルサイズ
	 */
	private long totalDataSize;

	/**
	 * 登録された写真の枚数
	 */
	private Map<PhotoType, Long> photoNumberMap = new HashMap<>();

	/**
	 * エラー件数
	 */
	private long errorNumber;

	/**
	 * エラーがあったか
	 */
	private boolean needsConfirmErrorList;

	/**
	 * Holds the sub-event table rows, including photo-type and middle-category grouping rows, and
	 * the selected row; most photo handlers check its selection before they touch the order-photo
	 * views.
	 */
	private SubEventTableViewService<SubEventTableProperty> subEventTableViewService;

	/**
	 * Holds the order-photo rows and the selected OrderPhotoInfo; its row order is kept equal to
	 * the child order of orderPhotoImagePane, which the move and sort methods rely on when they
	 * use shared indices.
	 */
	private PhotoTableViewService<OrderPhotoTableProperty, OrderPhotoInfo> orderPhotoTableViewService;

	/**
	 * Holds the absentee rows for the selected order photo; its order mirrors
	 * absenteePhotoImagePane children in the same way as the order-photo service.
	 */
	private PhotoTableViewService<AbsenteePhotoTableProperty, AbsenteePhotoInfo> absenteePhotoTableViewService;

	/**
	 * Per-sub-event and per-photo accept status, filled from the order at startup, extended in
	 * acceptFiles, updated by the notice methods and shown by progressButtonOnAction.
	 */
	private SubEventProgressStatusTableService progressStatusTableService;

	/**
	 * 取り込み設定
	 */
	private SubEventConfig config = BasicDefaultConfig.load().getSubEventConfig();

	/**
	 * Only stores the order through StepController; the views are built later in initialize, once
	 * the FXML fields are injected.
	 */
	public SubEventController(Order order) {
		super(order);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.norrolor.neosj.controller.StepController#initialize(java.net.URL ,
	 * java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Order matters: initSubEventTable creates subEventTableViewService, which
		// controlSortImages (called from initOrderPhotoTable) and initDisplay both read, and
		// initDisplay must fill the table before the progress table is built.
		super.initialize(location, resources);
		initSubEventTable();
		initOrderPhotoTable();
		initAbsenteePhotoTable();

		initDisplay();
		initProgressStatusTable();

		// 注文リストをデフォルト表示にする
		orderListToggleButton.setSelected(true);
		orderPhotoListPane.setVisible(true);
		orderImageToggleButton.setSelected(false);
		orderPhotoImagePane.setVisible(false);

		// 欠席者リストをデフォルト表示にする
		absenteeListToggleButton.setSelected(true);
		absenteePhotoListPane.setVisible(true);
		absenteeImageToggleButton.setSelected(false);
		absenteePhotoImagePane.setVisible(false);

		// The flow panes follow their scroll panes, so thumbnails wrap at the visible width and
		// the pane is at least as tall as the viewport.
		orderPhotoImagePane.prefWidthProperty()
				.bind(orderPhotoImageScrollPane.widthProperty());
		orderPhotoImagePane.minHeightProperty()
				.bind(orderPhotoImageScrollPane.heightProperty());

		absenteePhotoImagePane.prefWidthProperty()
				.bind(absenteePhotoImageScrollPane.widthProperty());
		absenteePhotoImagePane.minHeightProperty()
				.bind(orderPhotoImageScrollPane.heightProperty());

		// サブイベントの中分類にした場合に問題発生しないか確認すること

		subEventListMaskImageView.fitWidthProperty()
				.bind(subEventListMaskAnchorPane.widthProperty());
	}

	/**
	 * 進捗状況テーブルに既存のサブイベントと注文写真を登録します。
	 */
	private void initProgressStatusTable() {
		// Each sub-event row is added before the rows of its own order photos, so existing data
		// appears grouped by sub-event in the order's order.
		progressStatusTableService = new SubEventProgressStatusTableService();

		order.getAllSubEvent().forEach(subEvent -> {
			progressStatusTableService.addSubEventRow(subEvent);
			subEvent.getAllOrderPhotoInfoStream().forEach(photoInfo ->
					progressStatusTableService.addOrderPhotoRow(photoInfo)
			);
		});
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.norrolor.neosj.controller.StepController#getScreenTitle()
	 */
	@Override
	protected String getScreenTitle() {
		return "撮影データの振り分け";
	}

	/**
	 * サブイベントテーブルの初期化
	 */
	private void initSubEventTable() {
		// fxmlで設定されている共通設定の上書き
		nameSubEventTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("name"));
		photoNumberSubEventTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("photoNumber"));
		hasAbsenteeSubEventTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("hasAbsentee"));
		buttonSubEventTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("buttons"));

		// RowFactoryの設定（サブイベントテーブルデータの背景色変更に使用）
		subEventTableView.setRowFactory(getSubEventTableRowFactory());

		// 選択変更イベントの設定
		subEventTableView.getSelectionModel().selectedItemProperty()
				.addListener((obs, oldSelection, newSelection) -> {
					subEventSelectOnChange(newSelection);
				});

		// The service wraps the table only after the row factory and selection listener are in
		// place; initDisplay then clears it and adds the grouping rows.
		subEventTableViewService = new SubEventTableViewService<>(subEventTableView);

		// Quick-upload orders hide the absentee column and give the button column a minimum width
		// of 180.
		if (order.getMenuType().isQuickUpload()) {
			buttonSubEventTableColumn.setMinWidth(180);
			hasAbsenteeSubEventTableColumn.setVisible(false);
		}
	}

	/**
	 * 注文写真テーブルの初期化
	 */
	private void initOrderPhotoTable() {
		// fxmlで設定されている共通設定の上書き
		nameOrderPhotoTableColumn.setText("");
		// The column text is cleared because the graphic label carries the title and the sort
		// icon; clicking the label cycles the selected sub-event's sort order.
		nameOrderPhotoTableColumn.setGraphic(createNameSortLabel());
		nameOrderPhotoTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("name"));

		dateOrderPhotoTableColumn.setText("");
		dateOrderPhotoTableColumn.setGraphic(createDateSortLabel());
		dateOrderPhotoTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("date"));
		// Sets both icons from the selected sub-event's SortBy; at startup nothing is selected, so
		// both show the neutral icon.
		controlSortImages();

		sampleNoOrderPhotoTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("sampleNo"));
		absenteeNumberOrderPhotoTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("absenteeNumber"));
		buttonOrderPhotoTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("buttons"));

		// RowFactoryの設定
		orderPhotoTableView.setRowFactory(getOrderPhotoTableRowFactory());
		// 空のテーブルに表示させる文字列の設定
		orderPhotoTableView.setPlaceholder(new Label(""));
		// 選択変更イベントの設定
		orderPhotoTableView.getSelectionModel().selectedItemProperty()
				.addListener((obs, oldSelection, newSelection) -> {
					orderPhotoSelectOnChange(newSelection);
				});

		// テーブル幅を列数で調整するリサイズポリシーの設定
		ResizePolicy.setSpecifyColumnResizePolicy(orderPhotoTableView, nameOrderPhotoTableColumn);

		orderPhotoTableViewService = new PhotoTableViewService<>(orderPhotoTableView);
	}

	/**
	 * The ImageView is kept in a field so controlSortImages can swap its icon later; the date
	 * label below does the same with sortDateImageView.
	 */
	private Label createNameSortLabel() {
		sortNameImageView = new ImageView();
		return createSortLabel("ファイル名", sortNameImageView, event -> sortNameOnClicked(event));
	}

	private Label createDateSortLabel() {
		sortDateImageView = new ImageView();
		return createSortLabel("撮影日", sortDateImageView, event -> sortDateOnClicked(event));
	}

	/**
	 * Builds a header label with the icon right of the text, sized into a 15 by 15 box with its
	 * ratio kept, a click handler and the "clickable" style class.
	 */
	private Label createSortLabel(String text, ImageView imageView,
			EventHandler<MouseEvent> onClickedEventHandler) {
		Label label = new Label(text);
		label.setGraphic(imageView);
		label.setContentDisplay(ContentDisplay.RIGHT);
		label.addEventHandler(MouseEvent.MOUSE_CLICKED, onClickedEventHandler);
		label.getStyleClass().add("clickable");

		imageView.setPreserveRatio(true);
		imageView.setFitWidth(15);
		imageView.setFitHeight(15);
		return label;
	}

	/**
	 * 欠席者写真テーブルの初期化
	 */
	private void initAbsenteePhotoTable() {
		// fxmlで設定されている共通設定の上書き
		nameAbsenteePhotoTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("name"));
		buttonAbsenteePhotoTableColumn
				.setCellValueFactory(new PropertyValueFactory<>("buttons"));

		// RowFactoryの設定
		absenteePhotoTableView.setRowFactory(getAbsenteePhotoTableRowFactory());

		// 空のテーブルに表示させる文字列の設定
		absenteePhotoTableView.setPlaceholder(new Label(""));

		// 選択変更イベントの設定
		absenteePhotoTableView.getSelectionModel().selectedItemProperty()
				.addListener((obs, oldSelection, newSelection) -> {
					absenteePhotoSelectOnChange(newSelection);
				});

		// テーブル幅を列数で調整するリサイズポリシーの設定
		ResizePolicy.setSpecifyColumnResizePolicy(absenteePhotoTableView, nameAbsenteePhotoTableColumn);

		absenteePhotoTableViewService = new PhotoTableViewService<>(absenteePhotoTableView);
	}

	/**
	 * ドラッグペインなどを写真種類数に応じて編集します。
	 */
	private void initDisplay() {
		// initDisplayPattern runs first because it sets the service's grouping type and drop panes
		// before any rows are added, and removes the absentee pane when absentee photos are
		// unused.
		initDisplayPattern();

		// The sample-number column is shown only when numbers come from file names
		// (SampleNoMode.FILE); otherwise preAssignSampleNo numbers photos at transition.
		sampleNoOrderPhotoTableColumn.setVisible(SampleNoMode.FILE.equals(order.getSampleNoMode()));

		// サブイベントテーブルの初期化
		subEventTableViewService.clear();
		// Two photo-type grouping rows are always added, SNAP then GROUP; subEventSelectOnChange
		// ignores selections of these header rows.
		subEventTableViewService.addPhotoTypeGroupingRow(new SubEventTableProperty(PhotoType.SNAP));
		subEventTableViewService.addPhotoTypeGroupingRow(new SubEventTableProperty(PhotoType.GROUP));

		// The table starts hidden behind the mask and its instructions; each addSubEventTableRow
		// call shows it again, and the remove methods restore the mask when no data row is left.
		subEventTableView.setVisible(false);
		subEventListMaskAnchorPane.setVisible(true);

		addSubEventButton.setVisible(true);
		addMiddleCategoryButton.setVisible(false);
		// With middle categories their grouping rows are added before the sub-events, and new
		// sub-events are created from a category's own add button, so the plain add button is
		// hidden.
		if (order.isMiddleCategoryUsed()) {
			order.getAllMiddleCategoryStream()
					.forEach(middleCategory -> addSubEventTableRow(middleCategory));
			addSubEventButton.setVisible(false);
			addMiddleCategoryButton.setVisible(true);
		}
		order.getAllSubEvent().forEach(subEvent -> addSubEventTableRow(subEvent));
		// Null leaves no sub-event selected, so the photo panes start empty until the user picks a
		// row.
		subEventTableViewService.select(null);

		progressRateBox.setVisible(false);

		// Counts are rebuilt from the order: each middle category adds the number of every photo
		// info in its sub-events to its photo type, e.g. two sub-events with 3 and 4 photos add 7.
		totalDataSize = 0;
		order.getAllMiddleCategoryStream()
				.forEach(middleCategory -> addPhotoNumber(middleCategory.getPhotoType(),
						middleCategory.getSubEventList().stream()
								.flatMap(subEvent -> subEvent.getAllPhotoInfoStream()).count()));
		errorNumber = 0;
		errorNumberLabel.setVisible(false);

		// totalDataSize is the sum of File.length() of each photo's original file, read from disk
		// at this point.
		order.getAllSubEvent()
				.flatMap(subEvent -> subEvent.getAllPhotoInfoStream())
				.forEach(photoInfo -> totalDataSize += photoInfo.getOrigFile().length());
		refreshNumberLabels();
	}

	/**
	 * 写真種類数に応じてドラッグペインを編集します。
	 *
	 * パターン： ・写真種類が２種類以上 → スナップと集合写真のドラッグペインを表示 ・
	 * 写真種類が１種類 → 該当する写真種類のグループ追加ドラッグペインを表示
	 *
	 */
	private void initDisplayPattern() {
		String text;

		// 写真種類が２種類以上
		// → スナップと集合写真のドラッグペインを表示
		if (1 < order.getPhotoTypeList().size()) {
			// With two or more photo types there is one drop pane for SNAP and one for GROUP; each
			// drop creates new sub-events of that type.
			dropFileBox.getChildren().add(new FileDropPane("スナップ",
					createFileDroppedHandler(PhotoType.SNAP)));

			dropFileBox.getChildren().add(new FileDropPane("集合",
					createFileDroppedHandler(PhotoType.GROUP)));

			if (order.isMiddleCategoryUsed()) {
				// Grouping type 2 is used with middle categories and 1 without; type 0, set in the
				// single-type branch, makes the sub-event row drop handler skip clamping the
				// target index.
				subEventTableViewService.setGroupingType(2);
			} else {
				subEventTableViewService.setGroupingType(1);
			}

			text = "サブイベント";
		} else {
			// With one photo type a single drop pane adds groups of that type, which is the first
			// entry of getPhotoTypeList.
			dropFileBox.getChildren().add(new FileDropPane("グループ" + "追加",
					createFileDroppedHandler(order.getPhotoTypeList().get(0))));
			subEventTableViewService.setGroupingType(0);

			// スナップと集合の看板を削除して合計枚数、グループ、スナップはラベル表示のみにする。
			numberLabelBox.getChildren().remove(0, 2);
			totalNumberTitleLabel.setText("写真合計：");
			totalNumberTitleLabel.setPrefWidth(70);

			text = "グループ";
		}

		// The chosen word, sub-event or group, is put into every title, the add button and the
		// instruction message.
		dropPaneTitleLabel.setText(String.format("%sを追加", text));
		subEventTableTitleLabel.setText(String.format("%s一覧", text));
		orderPhotoListTitleLabel.setText(String.format("%sの画像", text));
		subEventListMessageLabel.setText(String
				.format("左側のフォルダイラストへ\r\n入稿したい画像をドラッグ＆ドロップして\r\n%sを追加します。", text));
		addSubEventButton.setText(String.format("%s追加", text));
		// When absentee photos are unused the absentee column and pane are removed here;
		// changeSelectedSubEvent puts them back only for GROUP sub-events while isAbsenteeUsed is
		// true.
		if (!isAbsenteeUsed()) {
			// 欠席者写真を利用しない場合は欠席者写真関連の設定を無効化する
			absenteeNumberOrderPhotoTableColumn.setVisible(false);

			if (photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
				photoInfoSplitPane.getItems().remove(absenteePhotoInfoAnchorPane);
			}
		} else {
			// Drops on this pane go to absenteePhotoListOnDragDropped, which still needs a
			// selected order photo to attach the files to.
			FileDropPane pane = new FileDropPane("欠席者写真",
					event -> absenteePhotoListOnDragDropped(event), false);
			AnchorPane.setTopAnchor(pane, 0.0);
			AnchorPane.setLeftAnchor(pane, 0.0);
			AnchorPane.setRightAnchor(pane, 0.0);
			AnchorPane.setBottomAnchor(pane, 0.0);
			absenteeDropFilePane.getChildren().add(pane);

			// Re-evaluated whenever the absentee items change, so the drop pane shows only while
			// the table is empty: visible with 0 rows, hidden after the first absentee photo is
			// added.
			absenteeDropFilePane.visibleProperty().bind(
					Bindings.createBooleanBinding(() -> {
						boolean hasRow = 0 < absenteePhotoTableView.getItems().size();
						return !hasRow;
					}, absenteePhotoTableView.getItems())
			);
		}

		// VBoxの場合Paneは大きさに差がつくため、VBoxの大きさⅠ：１になる設定をする。
		for (Node node : dropFileBox.getChildren()) {
			VBox.setVgrow(node, Priority.ALWAYS);
		}
	}

	/**
	 * 欠席者が利用できるか判定（集合写真のみ）
	 *
	 * @return
	 */
	private boolean isAbsenteeUsed() {
		// False when the order has no sub-event list for both GROUP and GROUP_PHOTO, when middle
		// categories are used, or for complete-data orders; otherwise true. It is read at startup
		// and on every sub-event selection.
		if (order.getSubEventList(PhotoType.GROUP) == null
				&& order.getSubEventList(PhotoType.GROUP_PHOTO) == null) {
			return false;
		} else if (order.isMiddleCategoryUsed()) {
			// 中分類利用時は欠席者写真を利用しない。
			// ★改善するとしたら透過で表示しないものを追加しない
			return false;
		} else if (OrderCategory.COMPLETE_DATA.equals(order.getOrderCategory())) {
			// 完データの場合は欠席者写真を利用しない。
			return false;
		}

		return true;
	}

	/**
	 * 選択した写真種類を引数にとり写真を取り込むファイルドロップイベントハンドラを返します。
	 *
	 * @param photoType
	 * @return
	 */
	private EventHandler<DragEvent> createFileDroppedHandler(PhotoType photoType) {
		// Drops on the type panes always ask for new sub-events with no middle category given;
		// processDroppedFiles picks the category and its result tells the drag source whether the
		// drop completed.
		return event -> {
			boolean isSuccess = false;
			isSuccess = processDroppedFiles(event.getDragboard(), photoType, null, true);
			event.setDropCompleted(isSuccess);
			event.consume();
		};
	}

	/**
	 * グループ追加ボタンのon action <br>
	 * サブイベント名入力ダイアログを表示させてサブイベントを追加する。
	 *
	 * @param event
	 * @throws IOException
	 */
	@FXML
	public void addSubEventButtonOnAction(ActionEvent event) throws IOException {
		// Null sub-event and category open the dialog in add mode; addSubEvent then chooses or
		// creates the middle category.
		showSubEventNameInputDialog(null, null);
	}

	/**
	 * 中分類以下のグループ追加ボタンのon action<br>
	 * 中分類名入力ダイアログを表示させる
	 *
	 * @param event
	 * @throws IOException
	 */
	@FXML
	public void addMiddleCategoryButtonOnAction(ActionEvent event) throws IOException {
		// Null opens the middle-category dialog in add mode rather than rename mode.
		showMiddleCategoryNameInputDialog(null);
	}

	/**
	 * 進捗ボタンのon action <br>
	 * 進捗状況を確認するダイアログを表示させる。
	 *
	 * @param event
	 */
	@FXML
	public void progressButtonOnAction(ActionEvent event) {
		// The dialog gets the same progressStatusTableService instance the accept callbacks
		// update.
		SubEventProgressListController controller = new SubEventProgressListController(progressStatusTableService);
		UtilityDialog<SubEventProgressListController> dialog = new UtilityDialog<>(controller);
		dialog.show();
	}

	/**
	 * エラー件数ボタンのon action <br>
	 * エラーリストを表示させる。
	 *
	 * @param event
	 */
	@FXML
	public void errorButtonOnAction(ActionEvent event) {
		// The dialog receives errorMessageList itself; opening it clears needsConfirmErrorList,
		// which is what lets validateData pass its first check.
		SubEventErrorListController controller = new SubEventErrorListController(errorMessageList);
		UtilityDialog<SubEventErrorListController> dialog = new UtilityDialog<>(controller);
		dialog.show();
		needsConfirmErrorList = false;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.norrolor.neosj.controller.StepController#transitionToNext()
	 */
	@Override
	protected void transitionToNext() {
		// 次画面に進むときの共通処理
		// ⅰ．メンバ変数にデータがあるかチェックし、ない場合エラーとする（サブイベントがあること、写真が一枚以上あること）
		String message = validateData();
		// Any message stops the transition with the order unchanged.
		if (message != null) {
			showErrorDialog(message);
			return;
		}

		// Sample numbers are assigned before the cleanups below and before StepController moves
		// on.
		preAssignSampleNo();

		// 空の中分類を取り除く
		if (order.isMiddleCategoryUsed()) {
			// Middle categories left without sub-events are removed through the iterator, so the
			// list can be changed while it is walked.
			order.getPhotoTypeList().forEach(photoType -> {
				Iterator<MiddleCategory> ite = order.getMiddleCategoryList(photoType).iterator();
				while (ite.hasNext()) {
					MiddleCategory middleCategory = ite.next();
					if (middleCategory.getSubEventList().size() == 0) {
						ite.remove();
					}
				}
			});
		}

		// 見本設定に不要なデータが出来ていないか確認して削除する。
		if (order.getGoodsSampleSetting() != null) {
			// A common goods-sample setting is removed for each photo type that has no sub-events,
			// so no sample setting is kept for a type without photos.
			order.getPhotoTypeList().forEach(photoType -> {
				GoodsSampleTypeSetting commonTypeSetting = order.getGoodsSampleSetting().getCommonTypeSetting(photoType);
				if (order.getSubEventList(photoType).size() == 0
						&& commonTypeSetting != null) {
					order.getGoodsSampleSetting().getTypeSettingList().remove(commonTypeSetting);
				}
			});
		}

		super.transitionToNext();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see jp.norrolor.neosj.controller.StepController#transitionToBack()
	 */
	@Override
	protected void transitionToBack() {
		// Confirmation is asked only when some sub-event exists; declining returns with all data
		// kept.
		if (order.getAllSubEvent().count() > 0L) {
			ConfirmDialog confirmDialog = new ConfirmDialog(
					"確認",
					"「入稿するイベントの選択画面」に戻ります。\n撮影データが登録されている場合は破棄されます。");
			if (!confirmDialog.confirm()) {
				return;
			}
		}

		// Every sub-event goes through removeSubEvent, so the table rows, photo counts and total
		// size are reduced along with the model.
		order.getPhotoTypeList().forEach(photoType -> {
			Iterator<SubEvent> ite = order.getSubEventList(photoType).iterator();
			while (ite.hasNext()) {
				SubEvent subEvent = ite.next();
				removeSubEvent(subEvent);
			}
		});

		// With all sub-events removed, the numbering pass finds no photos; the category and
		// sample-setting cleanups then run as on the forward path.
		preAssignSampleNo();

		// 空の中分類を取り除く
		if (order.isMiddleCategoryUsed()) {
			order.getPhotoTypeList().forEach(photoType -> {
				Iterator<MiddleCategory> ite = order.getMiddleCategoryList(photoType).iterator();
				while (ite.hasNext()) {
					MiddleCategory middleCategory = ite.next();
					if (middleCategory.getSubEventList().size() == 0) {
						ite.remove();
					}
				}
			});
		}

		// 見本設定に不要なデータが出来ていないか確認して削除する。
		if (order.getGoodsSampleSetting() != null) {
			order.getPhotoTypeList().forEach(photoType -> {
				GoodsSampleTypeSetting commonTypeSetting = order.getGoodsSampleSetting().getCommonTypeSetting(photoType);
				if (order.getSubEventList(photoType).size() == 0
						&& commonTypeSetting != null) {
					order.getGoodsSampleSetting().getTypeSettingList().remove(commonTypeSetting);
				}
			});
		}
		// 前画面に戻るときの共通処理
		super.transitionToBack();
	}

	/**
	 * 次画面へ進めるかの確認
	 *
	 * @return
	 */
	private String validateData() {
		// The first failing check wins: unreviewed errors, no sub-events, a sub-event without
		// order photos (named in the message), then a duplicate middle-category name reported by
		// the order. Null means the data may go forward.
		if (needsConfirmErrorList) {
			return "エラーを確認してください。";
		}

		if (order.getAllSubEvent().count() == 0) {
			return "写真が登録されていません。";
		}

		for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
			if (subEvent.getAllOrderPhotoInfoStream().count() == 0) {
				return String.format("%sに写真が登録されていません。", subEvent.getName());
			}
		}

		// 中分類の重複チェック
		String duplicatMess = null;
		duplicatMess = order.duplicateMiddleCategor();

		if (duplicatMess != null) {
			return duplicatMess + "が重複しています。";
		}

		return null;
	}

	/**
	 * ファイル指定以外の場合のサンプル番号を自動採番します。
	 */
	private void preAssignSampleNo() {
		// ファイル指定の場合は何もしない
		// 既に採番済みの場合は何もしない
		if (order.getSampleNoMode().isFile() || order.isSampleNoAssigned()) {
			return;
		}

		// Numbers start at 1 and run on across sub-events in the order's sequence, following each
		// sub-event's sorted photos; e.g. sub-events with 3 and 2 photos get 1 to 3 and 4 to 5.
		// AtomicInteger lets the lambda change the counter.
		AtomicInteger sampleNo = new AtomicInteger(1);

		order.getAllSubEvent().flatMap(s -> s.getSortedOrderPhotoInfoStream())
				.forEach(p -> p.setSampleNo(sampleNo.getAndIncrement()));
	}

	/**
	 * 注文リストの件数ラベルをクリックするとテーブルが表示されるように
	 *
	 * @param event
	 */
	@FXML
	public void orderListToggleButtonOnAction(ActionEvent event) {
		// The two toggle buttons act as a pair: one is selected and only its pane is visible.
		orderListToggleButton.setSelected(true);
		orderPhotoListPane.setVisible(true);
		orderImageToggleButton.setSelected(false);
		orderPhotoImagePane.setVisible(false);
	}

	/**
	 * 注文画像の件数ラベルをクリックすると画像が表示されるように
	 *
	 * @param event
	 */
	@FXML
	public void orderImageToggleButtonOnAction(ActionEvent event) {
		orderListToggleButton.setSelected(false);
		orderPhotoListPane.setVisible(false);
		orderImageToggleButton.setSelected(true);
		orderPhotoImagePane.setVisible(true);
	}

	/**
	 * 欠席者リストの件数ラベルをクリックするとテーブルが表示されるように
	 *
	 * @param event
	 */
	@FXML
	public void absenteeListToggleButtonOnAction(ActionEvent event) {
		// Same pairing as the order-photo toggles, for the absentee list and image panes.
		absenteeListToggleButton.setSelected(true);
		absenteePhotoListPane.setVisible(true);
		absenteeImageToggleButton.setSelected(false);
		absenteePhotoImagePane.setVisible(false);
	}

	/**
	 * 欠席者画像の件数ラベルをクリックすると画像が表示されるように
	 *
	 * @param event
	 */
	@FXML
	public void absenteeImageToggleButtonOnAction(ActionEvent event) {
		absenteeListToggleButton.setSelected(false);
		absenteePhotoListPane.setVisible(false);
		absenteeImageToggleButton.setSelected(true);
		absenteePhotoImagePane.setVisible(true);
	}

	/**
	 * ファイル名のソートを受けて注文写真テーブルを並べ替える
	 *
	 * @param event
	 */
	private void sortNameOnClicked(MouseEvent event) {
		// Does nothing without a selected sub-event. Clicks cycle NAME_ASC, NAME_DESC, NONE; any
		// other state, including a date sort, starts at NAME_ASC, so the name and date sorts
		// replace each other.
		if (!subEventTableViewService.isAnySelected()) {
			return;
		}
		SubEvent subEvent = subEventTableViewService.getSelectedSubEvent();

		SortBy nowSort = subEvent.getSortBy();

		if (nowSort.equals(SortBy.NAME_ASC)) {
			subEvent.setSortBy(SortBy.NAME_DESC);
		} else if (nowSort.equals(SortBy.NAME_DESC)) {
			subEvent.setSortBy(SortBy.NONE);
		} else {
			subEvent.setSortBy(SortBy.NAME_ASC);
		}

		// Icons are updated first, then the table and thumbnails are rebuilt from the sub-event's
		// sorted stream.
		controlSortImages();
		sortOrderPhotoTable();
	}

	/**
	 * 撮影日のソートを受けて注文写真テーブルを並べ替える
	 *
	 * @param event
	 */
	private void sortDateOnClicked(MouseEvent event) {
		// Same cycle as the name sort, through DATE_ASC, DATE_DESC and NONE; any non-date state
		// starts at DATE_ASC.
		if (!subEventTableViewService.isAnySelected()) {
			return;
		}
		SubEvent subEvent = subEventTableViewService.getSelectedSubEvent();

		SortBy nowSort = subEvent.getSortBy();

		if (nowSort.equals(SortBy.DATE_ASC)) {
			subEvent.setSortBy(SortBy.DATE_DESC);
		} else if (nowSort.equals(SortBy.DATE_DESC)) {
			subEvent.setSortBy(SortBy.NONE);
		} else {
			subEvent.setSortBy(SortBy.DATE_ASC);
		}

		controlSortImages();
		sortOrderPhotoTable();
	}

	/**
	 *
	 * @param event
	 */
	@FXML
	public void orderPhotoListOnDragOver(DragEvent event) {
		// Files are offered for copy only while a sub-event is selected, since they will be added
		// to that sub-event.
		Dragboard dragboard = event.getDragboard();
		if (dragboard.hasFiles() && subEventTableViewService.isAnySelected()) {
			event.acceptTransferModes(TransferMode.COPY);
		}
		event.consume();
	}

	/**
	 *
	 * @param event
	 */
	@FXML
	public void absenteePhotoListOnDragOver(DragEvent event) {
		Dragboard dragboard = event.getDragboard();
		// Absentee files need a selected order photo to be attached to.
		if (dragboard.hasFiles() && orderPhotoTableViewService.isAnySelected()) {
			event.acceptTransferModes(TransferMode.COPY);
		}
		event.consume();
	}

	/**
	 *
	 * @param event
	 */
	@FXML
	public void orderPhotoImagePaneOnDragOver(DragEvent event) {
		// A string payload, as put by setDragDetectedHandlerMovableRow, is a move inside this
		// screen and is accepted as MOVE; files still need a selected sub-event.
		Dragboard dragboard = event.getDragboard();
		if (dragboard.hasFiles() && subEventTableViewService.isAnySelected()) {
			event.acceptTransferModes(TransferMode.COPY);
		} else if (dragboard.hasString()) {
			event.acceptTransferModes(TransferMode.MOVE);
		}
		event.consume();
	}

	/**
	 *
	 * @param event
	 */
	@FXML
	public void absenteePhotoImagePaneOnDragOver(DragEvent event) {
		Dragboard dragboard = event.getDragboard();
		if (dragboard.hasFiles() && orderPhotoTableViewService.isAnySelected()) {
			event.acceptTransferModes(TransferMode.COPY);
		} else if (dragboard.hasString()) {
			event.acceptTransferModes(TransferMode.MOVE);
		}
		event.consume();
	}

	/**
	 *
	 * @param event
	 */
	@FXML
	public void orderPhotoListOnDragDropped(DragEvent event) {
		// Files join the selected sub-event (isNewSubEvent false), so processDroppedFiles rejects
		// folders on this path. When the condition fails the event is neither completed nor
		// consumed.
		boolean isSuccess = false;
		Dragboard dragboard = event.getDragboard();
		if (dragboard.hasFiles() && subEventTableViewService.isAnySelected()) {
			// The photo type comes from the selected sub-event, so added photos count toward its
			// type.
			PhotoType type = subEventTableViewService.getSelectedSubEvent().getPhotoType();
			isSuccess = processDroppedFiles(dragboard, type, null, false);
			event.setDropCompleted(isSuccess);
			event.consume();
		}
	}

	/**
	 *
	 * @param event
	 */
	@FXML
	public void absenteePhotoListOnDragDropped(DragEvent event) {
		// Files become absentee photos of the selected order photo; folders are rejected by
		// processDroppedFilesForAbsentee.
		boolean isSuccess = false;
		Dragboard dragboard = event.getDragboard();
		if (dragboard.hasFiles() && orderPhotoTableViewService.isAnySelected()) {
			isSuccess = processDroppedFilesForAbsentee(dragboard);
			event.setDropCompleted(isSuccess);
			event.consume();
		}
	}

	/**
	 *
	 * @param event
	 */
	@FXML
	public void orderPhotoImagePaneOnDragDropped(DragEvent event) {
		// Files go to the selected sub-event as in the table drop; a string payload matching a
		// thumbnail moves it.
		boolean isSuccess = false;
		Dragboard dragboard = event.getDragboard();
		if (dragboard.hasFiles() && subEventTableViewService.isAnySelected()) {
			PhotoType type = subEventTableViewService.getSelectedSubEvent().getPhotoType();

			isSuccess = processDroppedFiles(dragboard, type, null, false);
			event.setDropCompleted(isSuccess);
			event.consume();
		} else if (dragboard.hasString()) {
			// A drop on the pane's free area moves the dragged thumbnail to the end by passing the
			// child count as the target, e.g. 5 for 5 children. A negative index means nothing
			// matched, so nothing moves.
			List<Node> list = orderPhotoImagePane.getChildren();
			int fromIndex = getDraggedItemIndex(dragboard, list);

			if (0 <= fromIndex) {
				int toIndex = list.size();
				moveOrderPhotoList(fromIndex, toIndex);
			}
			event.consume();
		}
	}

	/**
	 *
	 * @param event
	 */
	@FXML
	public void absenteePhotoImagePaneOnDragDropped(DragEvent event) {
		// Mirrors the order-photo pane drop for absentee thumbnails: files attach to the selected
		// order photo, and a matched thumbnail moves to the end.
		boolean isSuccess = false;
		Dragboard dragboard = event.getDragboard();
		if (dragboard.hasFiles() && orderPhotoTableViewService.isAnySelected()) {
			isSuccess = processDroppedFilesForAbsentee(dragboard);
			event.setDropCompleted(isSuccess);
			event.consume();
		} else if (dragboard.hasString()) {
			List<Node> list = absenteePhotoImagePane.getChildren();
			int fromIndex = getDraggedItemIndex(dragboard, list);

			if (0 <= fromIndex) {
				int toIndex = list.size();
				moveAbsenteePhotoList(fromIndex, toIndex);
			}
			event.consume();
		}
	}

	/**
	 * テーブルで写真グループを選択するとそのグループの写真リストを表示
	 */
	public void subEventSelectOnChange(SubEventTableProperty selected) {
		// Photo-type header rows are not selectable in effect; the row factory's updateIndex
		// re-applies the stored selection when one is picked.
		if (selected != null && selected.isPhotoTypeGroupingRow()) {
			return;
		}

		SubEvent subEvent = null;
		String subEventName = null;
		MiddleCategory middleCategory = null;
		// A sub-event row supplies its sub-event, name and category. A middle-category row or a
		// cleared selection is ignored while the service is stashing; otherwise it goes on with
		// nulls, which clears the photo views.
		if (selected != null && !selected.isMiddleCategoryGroupingRow()) {
			subEvent = selected.getSubEvent();
			subEventName = subEvent.getName();
			middleCategory = subEvent.getMiddleCategory();
		} else if (subEventTableViewService.isStashing()) {
			return;
		}

		// Choosing the sub-event already shown only stores the new row, so the photo views are not
		// reloaded.
		if (subEventTableViewService.isSelected(subEvent)) {
			subEventTableViewService.setSelected(selected);

			return;
		}
		subEventTableViewService.setSelected(selected);
		changeSelectedSubEvent(subEventName, subEvent, middleCategory);
	}

	/**
	 * テーブルで注文写真を選択すると欠席者写真リストを表示
	 */
	public void orderPhotoSelectOnChange(OrderPhotoTableProperty selected) {
		// A cleared selection is passed on as null and empties the absentee views; choosing the
		// photo already held does nothing.
		OrderPhotoInfo photoInfo = null;
		if (selected != null) {
			photoInfo = selected.getPhotoInfo();
		}

		if (orderPhotoTableViewService.isSelected(photoInfo)) {
			return;
		}
		orderPhotoTableViewService.setSelectedPhotoInfo(photoInfo);
		changeSelectedOrderPhotoInfo(photoInfo);
	}

	/**
	 * テーブルで欠席者写真を選択するとそのサムネイルを選択状態にする
	 */
	public void absenteePhotoSelectOnChange(AbsenteePhotoTableProperty selected) {
		// A cleared selection is stored as null but leaves the thumbnail highlight as it was.
		AbsenteePhotoInfo photoInfo = null;
		if (selected != null) {
			photoInfo = selected.getPhotoInfo();
		}

		if (absenteePhotoTableViewService.isSelected(photoInfo)) {
			return;
		}
		absenteePhotoTableViewService.setSelectedPhotoInfo(photoInfo);
		changeSelectedAbsenteePhotoInfo(photoInfo);
	}

	/**
	 * 写真種別ごとに、ドロップされたファイルまたはフォルダを取り込みます。
	 *
	 * @param dragBord
	 * @param photoType
	 * @param middleCategory
	 * @param isNewSubEvent
	 */
	private boolean processDroppedFiles(Dragboard dragBord, PhotoType photoType, MiddleCategory middleCategory,
			boolean isNewSubEvent) {
		// Returns false with no change when there are no files, when files and folders are mixed,
		// or when folders target an existing sub-event; name failures are also counted as errors.
		// On success the sample-number flag is reset so numbers are reassigned at transition.
		boolean isSuccess = false;
		if (!dragBord.hasFiles()) {
			return isSuccess;// 撮影データが認識されない
		}
		List<File> droppedFileList = dragBord.getFiles();
		// Both flags look only at the top level of the drop; folder contents are checked in
		// validateDropFiles and acceptDirectories.
		boolean hasFile = droppedFileList.stream().anyMatch(f -> f.isFile());
		boolean hasDir = droppedFileList.stream().anyMatch(f -> f.isDirectory());
		// 混合状態（写真とフォルダが混在しているか）は処理を終了します。
		if (hasDir && hasFile) {
			return isSuccess;

		}
		// サブイベントに写真を追加する場合、フォルダはドロップできないようにします。
		if (!isNewSubEvent && hasDir) {
			return isSuccess;
		}

		// ドロップされたファイルのバリデーションチェックをします。
		String message = validateDropFiles(droppedFileList, isNewSubEvent, middleCategory);
		if (message != null) {
			showAndAddError(message);
			return isSuccess;
		}

		// ドロップされたファイルまたはフォルダから取り込みます。
		if (hasDir) {
			// Folders each become new sub-events named from the folder; loose files become one new
			// sub-event or join the selected one.
			acceptDirectories(droppedFileList, photoType, middleCategory, isNewSubEvent);
		} else {
			acceptFiles(droppedFileList, photoType, middleCategory, isNewSubEvent);
		}
		isSuccess = true;
		// Any successful drop marks numbers unassigned, so preAssignSampleNo renumbers all photos
		// on the next transition.
		order.setSampleNoAssigned(false);

		return isSuccess;
	}

	/**
	 * ドロップされたサブイベント（撮影フォルダ）単位のフォルダを取り込みます。
	 *
	 * @param directoryList
	 * @param photoType
	 * @param middleCategory
	 * @param isNewSubEvent
	 */
	private void acceptDirectories(List<File> directoryList, PhotoType photoType, MiddleCategory middleCategory,
			boolean isNewSubEvent) {
		// True when any dropped folder contains a folder; with middle categories and no target
		// category this selects the two-level layout below.
		boolean hasSubDir = directoryList.stream().filter(f -> f.isDirectory())
				.flatMap(f -> Stream.of(f.listFiles())).anyMatch(f -> f.isDirectory());

		// Folders are taken in String order of their names, e.g. "b", "a10", "a2" become "a10",
		// "a2", "b".
		List<File> sortedList = directoryList.stream().sorted((f1, f2) -> f1.getName().compareTo(f2.getName()))
				.collect(Collectors.toList());
		// Two-level layout: each top folder becomes a middle category named after it in NFC form,
		// and each subfolder inside, in Arrays.sort order, becomes a sub-event named from the
		// subfolder. Plain files directly inside a top folder are not imported.
		if (order.isMiddleCategoryUsed() && middleCategory == null && hasSubDir) {
			if (order.isMiddleCategoryUsed() && middleCategory == null) {
				for (File file : sortedList) {
					String middleName =
							Normalizer.normalize(file.getName(), Normalizer.Form.NFC);
					middleCategory = order.addMiddleCategory(photoType, middleName);
					addSubEventTableRow(middleCategory);
					File[] files = file.listFiles();
					// フォルダ内のファイルを名前順に並び替え
					Arrays.sort(files);
					for (File subFile : files) {
						if (subFile.isDirectory()) {
							acceptFiles(Arrays.asList(subFile.listFiles()), photoType, middleCategory, isNewSubEvent, subFile.getName());
						}
					}
				}
			}
		} else {
			// One-level layout: with middle categories and no target, one new category with a
			// generated name receives all dropped folders; each folder's image files then become
			// one sub-event named from the folder.
			if (order.isMiddleCategoryUsed() && middleCategory == null) {
				middleCategory = order.addMiddleCategory(photoType, generateMiddleCategoryName(photoType));
				addSubEventTableRow(middleCategory);
			}

			for (File file : sortedList) {
				acceptFiles(Arrays.asList(file.listFiles()), photoType, middleCategory, isNewSubEvent, file.getName());
			}
		}
	}

	/**
	 * 欠席者写真専用のファイルドロップ。 ドロップされたファイルを対象の欠席者写真として取り込みます。
	 *
	 * @param dragBord
	 */
	private boolean processDroppedFilesForAbsentee(Dragboard dragBord) {
		// Any folder in the drop rejects it whole. Names are checked as for files added to an
		// existing sub-event. Unlike processDroppedFiles, the sample-number flag is left as it is.
		boolean isSuccess = false;
		if (!dragBord.hasFiles()) {
			return isSuccess;
		}
		List<File> droppedFileList = dragBord.getFiles();
		// 欠席者写真はフォルダ対応は不要です。
		boolean hasDir = droppedFileList.stream().anyMatch(f -> f.isDirectory());
		if (hasDir) {
			return isSuccess;
		}

		// ドロップされたファイルのバリデーションチェックをします。
		String message = validateDropFiles(droppedFileList, false, null);
		if (message != null) {
			showAndAddError(message);
			return isSuccess;
		}

		acceptFilesForAbsentee(droppedFileList);
		isSuccess = true;

		return isSuccess;
	}

	/**
	 * 引数のファイルリストを注文写真として追加する TODO:
	 * 画像の取得から分離してレスポンスを上げるようにする。まずは画像を追加しフォルダ選択を有効にしてから画像のデータなどを取得する。
	 *
	 * @param fileList
	 * @param type
	 * @param middleCategory
	 * @param isNewSubEvent
	 */
	private SubEvent acceptFiles(List<File> fileList, PhotoType type, MiddleCategory middleCategory,
			boolean isNewSubEvent) {
		// A null base name makes generateSubEventName start from the first accepted file's name.
		return acceptFiles(fileList, type, middleCategory, isNewSubEvent, null);
	}

	private SubEvent acceptFiles(List<File> fileList, PhotoType type, MiddleCategory middleCategory,
			boolean isNewSubEvent, String baseName) {
		// The category name is passed on so duplicate checks can tell apart sub-events with the
		// same name in different categories.
		String middleCategroyName;
		if (middleCategory != null) {
			middleCategroyName = middleCategory.getName();
		} else {
			middleCategroyName = null;
		}
		// Accepted files are ordered by name, ascending or descending per config, unless the sort
		// unit is NONE; then every pair compares equal and the stable sort keeps the pick order.
		List<File> targetFileList =
				pickAcceptTargetFile(fileList, isNewSubEvent, baseName, middleCategroyName)
						.stream().sorted((f1, f2) -> {
							// 設定がソート無しの場合
							if (SubEventSortUnit.NONE.equals(config.getSortUnit())) {
								return 0;
							}
							int asc = config.getIsAsc() ? 1 : -1;
							return f1.getName().compareTo(f2.getName()) * asc;
						}).collect(Collectors.toList());

		// When no file survives, any messages still queued are shown and cleared and nothing is
		// created, so an all-duplicate drop adds no empty sub-event.
		if (targetFileList.isEmpty()) {
			if (0 < errorMessageDialogList.size()) {
				showAlertDialog(errorMessageDialogList);
				errorMessageDialogList.clear();
			}

			return null;
		}
		if (isNewSubEvent) {
			/*
			 * 引数のファイルリストの重複を許可しないため注文写真を追加せずにサブイベントが追加できる可能性があるため先にサブイベントを作成します。
			 * ★サブイベントの作成も別スレッドで処理する。
			 */
			String subEventName = generateSubEventName(targetFileList, baseName);

			// The new sub-event is selected before photos are added, because the loop below adds
			// to whichever sub-event the service holds as selected.
			SubEvent subEvent = addSubEvent(type, middleCategory, subEventName);
			subEventTableViewService.select(subEvent);
			progressStatusTableService.addSubEventRow(subEvent);
		}

		SubEvent subEvent = subEventTableViewService.getSelectedSubEvent();

		// OrderPhotoInfoにファイル数分のデータの領域を確保します。
		for (File file : targetFileList) {
			// Each photo is registered on the model at once; image information is read afterwards
			// by the task started below. In FILE mode the number is taken from the name, already
			// checked by pickAcceptTargetFile.
			OrderPhotoInfo photoInfo = subEvent.addPhoto(file);
			if (SampleNoMode.FILE.equals(order.getSampleNoMode())) {
				photoInfo.setSampleNo(getSampleNoByFileName(file.getName()));
			}
			progressStatusTableService.addOrderPhotoRow(photoInfo);
		}

		// Counts and sizes grow before the task runs; files the task rejects are subtracted again
		// through removeOrderPhotoInfo in noticeRejectInvalidFile.
		targetFileList.stream().forEach(f -> totalDataSize += f.length());
		addPhotoNumber(type, targetFileList.size());
		refreshNumberLabels();

		refreshSubEvent(subEvent);

		// 画像情報取得処理
		startAcceptThread(targetFileList, subEvent);

		return subEvent;
	}

	/**
	 * 引数のファイルリストを対象の欠席者写真として取り込む
	 *
	 * @param fileList
	 */
	private OrderPhotoInfo acceptFilesForAbsentee(List<File> fileList) {
		String baseName = null;
		String middleCategroyName = null;
		// Same picking rules with isNewSubEvent false and no base or category name, so only the
		// selected sub-event's name is used in duplicate checks.
		List<File> targetFileList = pickAcceptTargetFile(fileList, false, true, baseName, middleCategroyName);

		if (targetFileList.isEmpty()) {
			return null;
		}

		// The drop handlers check that an order photo is selected before this runs.
		OrderPhotoInfo photoInfo = orderPhotoTableViewService.getSelectedPhotoInfo();
		for (File file : targetFileList) {
			AbsenteePhotoInfo absenteePhotoInfo = photoInfo.addAbsenteePhoto(file);
			addAbsenteePhotoView(absenteePhotoInfo);
		}

		targetFileList.stream().forEach(f -> totalDataSize += f.length());
		// Absentee photos count toward the photo type of their order photo's sub-event.
		addPhotoNumber(photoInfo.getSubEvent().getPhotoType(), targetFileList.size());
		refreshNumberLabels();

		// The parent photo's row and thumbnail are refreshed, e.g. for its absentee count, and
		// then its sub-event row.
		refreshOrderPhotoInfo(photoInfo.getSubEvent(), photoInfo.getOrigFile());
		refreshSubEvent(photoInfo.getSubEvent());

		// 画像情報取得処理
		startAcceptThreadForAbsentee(targetFileList, photoInfo);

		return photoInfo;
	}

	/**
	 * @param photoType
	 * @param additional
	 */
	private void addPhotoNumber(PhotoType photoType, long additional) {
		// Adds a signed amount per type; removals pass negative values, so an entry can fall to 0
		// but stays in the map. E.g. GROUP at 5 with -2 becomes 3.
		if (photoNumberMap.containsKey(photoType)) {
			photoNumberMap.put(photoType, photoNumberMap.get(photoType) + additional);
		} else {
			photoNumberMap.put(photoType, additional);
		}
	}

	/**
	 * 選択されたファイルがサブイベントを追加可能か確認を行います。
	 *
	 * @param files
	 * @param isNewSubEvent
	 * @param middleCategory
	 * @return
	 */
	private String validateDropFiles(List<File> files, boolean isNewSubEvent, MiddleCategory middleCategory) {
		// Returns the first message found or null. The two-level branch checks top folder names
		// alone, then each subfolder with its image files; the other branch checks each dropped
		// item, plus the length of image files inside dropped folders.
		String message = null;
		boolean hasSubDir = files.stream().filter(f -> f.isDirectory())
				.flatMap(f -> Stream.of(f.listFiles())).anyMatch(f -> f.isDirectory());

		if (order.isMiddleCategoryUsed() && middleCategory == null && hasSubDir) {
			List<File> sortedList = files.stream().sorted((f1, f2) -> f1.getName().compareTo(f2.getName()))
					.collect(Collectors.toList());
			// 中分類時
			for (File file : files) {
				// subCheck is false because files directly inside top folders are not imported in
				// the two-level layout.
				message = validateFileNameLength(file, false);
				if (message != null) {
					break;
				}
				message = validateFileNameProhibitedChar(file);
				if (message != null) {
					break;
				}
				message = validateFileNameblanc(file);
				if (message != null) {
					break;
				}
			}

			if (message != null) {
				return message;
			}

			for (File file : sortedList) {
				for (File subFile : file.listFiles()) {
					if (subFile.isDirectory()) {
						message = validateFileNameLength(subFile, true);
						if (message != null) {
							break;
						}
						message = validateFileNameProhibitedChar(subFile);
						if (message != null) {
							break;
						}

						message = validateFileNameblanc(subFile);
						if (message != null) {
							break;
						}
					}
				}
				if (message != null) {
					break;
				}
			}

			return message;
		} else {
			for (File file : files) {
				message = validateFileNameLength(file, true);
				if (message != null) {
					break;
				}
				message = validateFileNameProhibitedChar(file);
				if (message != null) {
					break;
				}

				message = validateFileNameblanc(file);
				if (message != null) {
					break;
				}
			}
		}

		return message;
	}

	/**
	 * ファイル名で禁止文字を使用していないか確認を行います。
	 *
	 * @param file
	 * @return
	 */
	private String validateFileNameProhibitedChar(File file) {
		// An empty Optional from ValidationUtils becomes null, meaning the name passed.
		return ValidationUtils.validateProhibited(file.getName()).orElse(null);
	}

	/**
	 * フォルダ名・ファイル名の文字数を確認します。
	 *
	 * @param file
	 * @param subCheck
	 *            フォルダ内の画像ファイル名も確認するか
	 * @return
	 */
	private String validateFileNameLength(File file, boolean subCheck) {
		// Names over 48 characters fail; 48 passes. For a folder with subCheck its image files are
		// checked too, and one file message is added at most, e.g. a long folder name plus a long
		// file name yields both messages joined by CRLF.
		String message = null;

		if (file.isDirectory()) {
			// ★定数化「48」
			if (48 < file.getName().length()) {
				message = "フォルダ名は４８文字以内にしてください。";
			}

			if (subCheck) {
				List<File> fileList = Arrays.asList(file.listFiles());
				List<File> imageFileList = fileList.stream().filter(f -> f.isFile()).filter(
						f -> IMAGE_EXTENSION_PATTERN.matcher(f.getName().toLowerCase()).matches())
						.collect(Collectors.toList());
				for (File imageFile : imageFileList) {
					if (48 < imageFile.getName().length()) {
						if (message == null) {
							message = "ファイル名（拡張子含む）は４８文字以内にしてください。";

						} else {
							message += "\r\nファイル名（拡張子含む）は４８文字以内にしてください。";

						}

						break;
					}
				}
			}
		} else {
			// ★定数化「48」
			if (48 < file.getName().length()) {
				message = "ファイル名（拡張子含む）は４８文字以内にしてください。";
			}
		}

		return message;
	}

	/**
	 * @param file
	 * @return
	 */
	private String validateFileNameblanc(File file) {
		String message = null;
		// strip() removes leading and trailing Character.isWhitespace characters, so a name made
		// only of such characters fails.
		if (file.getName().strip().isEmpty()) {
			message = "サブイベント名を入力してください。";
		}

		return message;
	}

	/**
	 * @param type
	 * @return
	 */
	private String generateMiddleCategoryName(PhotoType type) {
		// Tries the type's display name followed by 1, 2, and so on, and returns the first name
		// not used by a category of that type, e.g. the third when the first two exist. The
		// counter stops at 9999.
		List<String> nameList = order.getMiddleCategoryList(type).stream().map(m -> m.getName())
				.collect(Collectors.toList());

		String name = "";
		for (int i = 1; i < 10000; i++) {
			name = type.getDisplayName() + i;
			if (!nameList.contains(name)) {
				break;
			}
		}
		return name;
	}

	/**
	 * サブイベントを新規に追加する場合にサブイベントの名前を生成します。
	 *
	 * フォルダをドロップした場合はフォルダ名、写真をドロップした場合は先頭のファイル名を利用します。
	 *
	 * サブイベント名が重複しそうな場合は採番した名称にします。（ループ回数を1万回に設定して無限ループ回避）
	 *
	 * @param targetFileList
	 * @param baseName
	 * @return
	 */
	private String generateSubEventName(List<File> targetFileList, String baseName) {
		// With a base name (folder drops) and a non-quick-upload order, numbers are appended while
		// the name exists and is at most 48 characters, e.g. "trip", then "trip1", "trip2".
		// Quick-upload orders keep the folder name unchanged.
		String subEventName = baseName;

		if (baseName != null && order.getMenuType() != MenuType.QUICK_UPLOAD) {
			for (int i = 1; subEventName.length() <= 48
					&& order.existsSubEvent(subEventName); subEventName = baseName + i++) {
			}
		}

		// File drops start from the first file's full name, extension included, cut to 48
		// characters; on a clash a counter is appended, and when that passes 48 the base loses its
		// last character, e.g. 48 characters plus "1" becomes 47 plus "1".
		if (baseName == null) { // 写真のみドロップ(新規追加の場合)の場合はファイル名を利用する
			subEventName = targetFileList.get(0).getName();
			// ★定数化「48」(UTF8?)
			if (48 < subEventName.length()) {
				subEventName = subEventName.substring(0, 48);
			}
			baseName = subEventName;

			int i = 1;
			for (; i < 10000 && order.existsSubEvent(subEventName); i++) {

				subEventName = baseName + i;
				// ★定数化「48」(UTF8?)
				if (48 < subEventName.length()) {
					// 48文字を超える場合は末尾を1文字削って採番する。
					baseName = baseName.substring(0, baseName.length() - 1);
					subEventName = baseName + i;
				}
			}
			if (i == 10000) {
				subEventName = null;
			}
		}
		// NFC form stores names with decomposed characters in composed form, so they compare equal
		// to composed input.
		return Normalizer.normalize(subEventName, Normalizer.Form.NFC);
	}

	/**
	 * @param targetFileList
	 * @param subEvent
	 */
	private void startAcceptThread(List<File> targetFileList, SubEvent subEvent) {
		// The acceptor receives the shared progress object, the files and this controller together
		// with the target sub-event.
		executeAcceptJpegTask(new SubEventJpegAcceptor(progress, targetFileList, this, subEvent));
	}

	/**
	 * @param targetFileList
	 * @param orderPhotoInfo
	 */
	private void startAcceptThreadForAbsentee(List<File> targetFileList, OrderPhotoInfo orderPhotoInfo) {
		executeAcceptJpegTask(new SubEventAbsenteeJpegAcceptor(progress, targetFileList, this, orderPhotoInfo));
	}

	/**
	 * Transitions are disabled before submitting and come back in endAcceptJpeg once progress
	 * reports no remaining work.
	 */
	private void executeAcceptJpegTask(AbstractJpegAcceptor acceptor) {
		disableTransitionButtons();

		AcceptJpegTask task = new AcceptJpegTask(acceptor);

		// submitでスレッドプールに登録
		NeosThreadPoolManager.getInstance().getFileAcceptThreadPool().submit(task);
	}

	/**
	 * 画像の取り込みが終わった後に呼び出されます。
	 *
	 * 未処理の写真が無ければ画面遷移ボタンを有効にします。
	 */
	public void endAcceptJpeg() {
		// Buttons come back and the table is re-sorted only while progress.getTotal() is 0; queued
		// dialog messages are shown either way.
		if (progress.getTotal() == 0) {
			enableTransitionButtons();
			sortOrderPhotoTable();
		}

		// エラーメッセージがあれば表示
		if (0 < errorMessageDialogList.size()) {
			showAlertDialog(errorMessageDialogList);
			errorMessageDialogList.clear();
		}
	}

	/**
	 * 次画面や前画面に戻るボタンを操作可能にします。
	 */
	private void enableTransitionButtons() {
		controlTransitionButtons(false);
	}

	/**
	 * 次画面や前画面に戻るボタンを操作不可にします。
	 */
	private void disableTransitionButtons() {
		controlTransitionButtons(true);
	}

	/**
	 *
	 * @param isDisable
	 */
	private void controlTransitionButtons(boolean isDisable) {
		// トップに戻る・表示設定変更ボタンの操作可否を切り替えます。
		stepHeaderController.getReturnToTopButton().setDisable(isDisable);
		stepHeaderController.getConfigureButton().setDisable(isDisable);

		// 保存・戻る・次へボタンの操作可否を切り替えます。
		saveButton.setDisable(isDisable);
		backButton.setDisable(isDisable);
		nextButton.setDisable(isDisable);
	}

	/**
	 * 注文写真として取り込むファイルを確定します。
	 *
	 * @param files
	 * @param isNewSubEvent
	 * @param baseName
	 * @param middleCategroyName
	 * @return
	 */
	private List<File> pickAcceptTargetFile(List<File> files, boolean isNewSubEvent, String baseName,
			String middleCategroyName) {
		// Non-absentee variant; passes isAbsentee false.
		return pickAcceptTargetFile(files, isNewSubEvent, false, baseName, middleCategroyName);
	}

	/**
	 * 取り込むファイル名を確定します。 主にファイル名の重複などで取り込めないものがないかをチェックします。
	 *
	 * ・既に入稿したファイルがすでに追加されてことがないか(入稿ファイル間の重複) ・元ファイル名あたりにある連番のファイル名でサンプル名を取得（制限付き）
	 *
	 * @param files
	 *            取り込むファイルのリスト
	 * @param isNewSubEvent
	 *            新しいサブイベントにファイルを取り込むかのフラグ
	 * @param isAbsentee
	 *            欠席者写真の取り込みか（未使用）
	 * @param baseName
	 *            新しく追加するサブイベントの名前
	 * @param middleCategroyName
	 *            中分類名
	 *
	 * @return 検査結果でOKとなったファイル
	 *
	 *         ★startAcceptThreadの処理をthreadpoolで分ける
	 */
	private List<File> pickAcceptTargetFile(List<File> files, boolean isNewSubEvent, boolean isAbsentee, String baseName,
			String middleCategroyName) {
		// ①画像拡張子以外はドロップされても無視する。
		List<File> imageFileList = files.stream().filter(f1 -> f1.isFile())
				.filter(f1 -> IMAGE_EXTENSION_PATTERN.matcher(f1.getName().toLowerCase()).matches())
				.collect(Collectors.toList());

		// Numbers taken by accepted files are added to this list, so two files in one drop with
		// the same number are also caught.
		List<Integer> sampleNoList = order.getSampleNoList();
		List<File> targetFileList = new ArrayList<>(); // 取り込むファイル
		// Each file runs the checks below in turn; continue fileLoop skips to the next file and
		// leaves this one out.
		fileLoop: for (File f : imageFileList) {
			String fileName = f.getName();

			// ②既に入稿したファイルがすでに登録されていないか確認します。
			for (SubEvent subEvent : order.getAllSubEvent().collect(Collectors.toList())) {
				// A match means some sub-event already holds an original file with this name. In
				// AUTO mode it is rejected only in the matching sub-event: the new name, with a
				// category name also the same category, or the selected sub-event's name. In FILE
				// mode any match is rejected.
				if (hasSameOrigFile(subEvent, isNewSubEvent, f)) {
					if (SampleNoMode.AUTO.equals(order.getSampleNoMode())) {
						// サブイベントを新規追加する時はbaseNameでチェック
						// 既存サブイベントへ追加する場合は選択中のサブイベントと同名かでチェック
						if (baseName != null) {
							// 中分類を使用しているときは中分類が異なる場合はOKにする。
							if (baseName.equals(subEvent.getName())
									&& (middleCategroyName == null
											|| middleCategroyName.equals(subEvent.getMiddleCategory().getName()))) {
								showAndAddAlert(fileName + "は登録済みです", false);
								continue fileLoop;
							}
						} else if (!isNewSubEvent && subEventTableViewService.getSelected().getSubEvent().getName()
								.equals(subEvent.getName())) {
							if (!subEvent.getOrder().getMenuType().equals(MenuType.QUICK_UPLOAD)) {
								showAndAddAlert(fileName + "は登録済みです", false);
								continue fileLoop;
							}
							// クイックアップロードの場合は中分類も考慮した判断をする。
							if (subEventTableViewService.getSelected().getMiddleCategory().getName()
									.equals(subEvent.getMiddleCategory().getName())) {
								showAndAddAlert(fileName + "は登録済みです", false);
								continue fileLoop;
							}
						}
					}

					if (SampleNoMode.FILE.equals(order.getSampleNoMode())) {
						showAndAddAlert(fileName + "は登録済みです", false);
						continue fileLoop;
					}
				}
			}

			// ③写真の元ファイル名からサンプル番号を取得し、バリデーション処理を行う。
			if (SampleNoMode.FILE.equals(order.getSampleNoMode())) {
				// 注文管理に登録される数字の部分を取得する。
				Integer sampleNo = getSampleNoByFileName(fileName);

				// In FILE mode a file with no usable number or with a number already used is left
				// out and counted as an error rather than an alert; both messages wait for the
				// dialog below.
				if (sampleNo == null) {
					showAndAddError(fileName + "から、見本番号を採番できません", false);
					continue;
				}

				if (sampleNoList.contains(sampleNo)) {
					showAndAddError(fileName + "から、取得した見本番号が重複します", false);
					continue;
				}

				sampleNoList.add(sampleNo);
			}

			// ④上記項目で問題なければ取り込みOKとし、取り込み対象リストに追加。
			targetFileList.add(f);
		}

		// バリデーションでエラーとなったデータがあればダイアログで結果通知する。
		if (0 < errorMessageDialogList.size()) {
			String.join(System.getProperty("line.separator"), errorMessageDialogList);
			// 自動採番なら重複エラーがあっても追加しないというレベルなので、ダイアログでお知らせする。
			if (SampleNoMode.AUTO.equals(order.getSampleNoMode())) {
				// Queued messages are shown together in one dialog in AUTO or FILE mode, then
				// cleared in every mode.
				showAlertDialog(errorMessageDialogList);
			}
			// ファイル指定の場合も警告ダイアログで通知する。
			if (SampleNoMode.FILE.equals(order.getSampleNoMode())) {
				showAlertDialog(errorMessageDialogList);
			}

			errorMessageDialogList.clear();
		}

		return targetFileList;
	}

	/**
	 * サブイベントに同名の元ファイルが登録済みか判定します。
	 *
	 * @param subEvent
	 * @param isNewSubEvent
	 * @param photoFile
	 * @return
	 */
	private boolean hasSameOrigFile(SubEvent subEvent, boolean isNewSubEvent, File photoFile) {
		// A null sub-event never matches; isNewSubEvent is not consulted.
		if (subEvent != null) {
			return subEvent.hasSameOrigFileName(photoFile);
		}

		return false;
	}

	/**
	 * ファイル名から取得できる数字を取得します。取得できない場合はnullを返します。
	 *
	 * @param fileName
	 * @return 取得できない場合は null
	 */
	private Integer getSampleNoByFileName(String fileName) {
		// Returns null when there is no dot past the first character. Otherwise the extension is
		// dropped, the last six characters kept and the first digit run parsed, e.g.
		// "IMG_0123.jpg" gives "G_0123", then 123; 0 gives null. Six digits at most cannot
		// overflow an int.
		int extIndex = fileName.lastIndexOf(".");
		String name = fileName;
		if (0 < extIndex) {
			name = fileName.substring(0, extIndex); // 拡張子を抜いたファイル名です。
			if (6 < name.length()) {
				name = name.substring(name.length() - 6);
			}
			Matcher m = FILES_SAMPLE_NO_PATTERN.matcher(name);

			if (m.find()) {
				Integer sampleNo = Integer.parseInt(m.group());
				if (sampleNo != 0) {
					return sampleNo;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * サブイベントを追加します。
	 *
	 * 中分類が未指定の場合、中分類を使う場合は中分類を新たに追加し、使わない場合は先頭の中分類に追加します。
	 *
	 * @param type
	 * @param middleCategory
	 * @param subEventName
	 */
	private SubEvent addSubEvent(PhotoType type, MiddleCategory middleCategory, String subEventName) {
		// Without a target category, middle-category orders get a new generated category and row;
		// other orders use the type's first category, so that list must not be empty.
		if (middleCategory == null) {
			if (order.isMiddleCategoryUsed()) {
				middleCategory = order.addMiddleCategory(type, generateMiddleCategoryName(type));
				addSubEventTableRow(middleCategory);

			} else {
				middleCategory = order.getMiddleCategoryList(type).get(0);
			}
		}

		return addSubEvent(middleCategory, subEventName);
	}

	/**
	 * サブイベントを追加します。
	 *
	 * @param middleCategory
	 * @param subEventName
	 * @return
	 */
	private SubEvent addSubEvent(MiddleCategory middleCategory, String subEventName) {
		// The model sub-event is created and named before its row is built from it.
		SubEvent subEvent = middleCategory.addSubEvent();
		subEvent.setName(subEventName);
		addSubEventTableRow(subEvent);

		return subEvent;
	}

	/**
	 * 中分類をテーブルに追加します。
	 *
	 * @param middleCategory
	 *            追加する中分類
	 */
	private void addSubEventTableRow(MiddleCategory middleCategory) {
		// The row's add, rename and delete controls act on this category; deleting asks for
		// confirmation and also removes its sub-events. Adding any row shows the table and hides
		// the mask.
		SubEventTableProperty property = new SubEventTableProperty(middleCategory);

		property.getAddSubEventButton()
				.setOnMouseClicked(event -> showSubEventNameInputDialog(null, middleCategory));
		property.getRenameLabel()
				.setOnMouseClicked(event -> showMiddleCategoryNameInputDialog(middleCategory));

		// 削除ボタンで中分類を削除するように
		property.getDeleteButton().setOnMouseClicked(event -> {
			ConfirmDialog dialog =
					new ConfirmDialog("削除確認", middleCategory.getName() + "を削除しますか？");
			if (dialog.confirm()) {
				removeMiddleCategory(middleCategory);
			}
		});

		subEventTableViewService.addMiddleGroupingRow(property);

		subEventTableView.setVisible(true);
		subEventListMaskAnchorPane.setVisible(false);
	}

	/**
	 * サブイベントをテーブルに追加します。
	 *
	 * @param subEvent
	 */
	private void addSubEventTableRow(SubEvent subEvent) {
		// With middle categories the row is flagged and refreshed before it is added to the
		// service.
		SubEventTableProperty property = new SubEventTableProperty(subEvent);

		if (order.isMiddleCategoryUsed()) {
			property.setHasMiddleCategory(true);
			property.refresh();
		}

		// Rename opens the name dialog in edit mode for this sub-event.
		property.getRenameLabel().setOnMouseClicked(event ->
				showSubEventNameInputDialog(subEvent, null));

		// 削除ボタンでサブイベントを削除するように
		property.getDeleteButton().setOnMouseClicked(event -> {
			ConfirmDialog dialog =
					new ConfirmDialog("削除確認", subEvent.getName() + "を削除しますか？");
			if (dialog.confirm()) {
				removeSubEvent(subEvent);
			}
		});

		subEventTableViewService.addRow(property);

		subEventTableView.setVisible(true);
		subEventListMaskAnchorPane.setVisible(false);
	}

	/**
	 * 注文写真リストに注文写真情報を追加します。
	 *
	 * @param photoInfo
	 *            追加する注文写真情報
	 */
	private void addOrderPhotoView(OrderPhotoInfo photoInfo) {
		// Called from add-table workers and accept-task notices. The row and thumbnail are built
		// on the calling thread, but added on the FX thread only if the photo's sub-event is still
		// selected then, so loads for a sub-event left in the meantime are dropped.
		progressRateBox.setVisible(true);
		OrderPhotoTableProperty property = createOrderPhotoTableProperty(photoInfo);
		ThumbnailPane thumbnailPane = createOrderPhotoThumbnailPane(photoInfo);

		// 背景スレッドから呼ばれるため「Platform.runLater」でGUIを更新する
		Platform.runLater(() -> {
			if (subEventTableViewService.isSelected(property.getPhotoInfo().getSubEvent())) {
				orderPhotoTableViewService.addRow(property);
				orderPhotoImagePane.getChildren().add(thumbnailPane);
			}
		});

	}

	/**
	 * @param photoInfo
	 * @return
	 */
	private OrderPhotoTableProperty createOrderPhotoTableProperty(OrderPhotoInfo photoInfo) {
		// Deleting resets the sample-number flag so numbers are reassigned at the next transition.
		OrderPhotoTableProperty property = new OrderPhotoTableProperty(photoInfo, true);

		property.getViewButton().setOnMouseClicked(event -> showPhotoPreview(orderPhotoTableView));

		property.getDeleteButton().setOnMouseClicked(event -> {
			ConfirmDialog dialog =
					new ConfirmDialog("削除確認", photoInfo.getName() + "を削除しますか？");
			if (dialog.confirm()) {
				order.setSampleNoAssigned(false); // 一応、リセットする。
				removeOrderPhotoInfo(photoInfo.getSubEvent(), photoInfo.getOrigFile());
			}
		});

		return property;
	}

	/**
	 * @param photoInfo
	 * @return
	 */
	private ThumbnailPane createOrderPhotoThumbnailPane(OrderPhotoInfo photoInfo) {
		ThumbnailPane thumbnailPane = new ThumbnailPane(photoInfo.getThumbnailImage(), photoInfo.getName(),
				createPhotoInfoRowButtonsNode(orderPhotoTableView, photoInfo));

		// Pressing a thumbnail selects the matching table row, which then runs
		// orderPhotoSelectOnChange.
		thumbnailPane.setOnMousePressed(event -> orderPhotoTableViewService.select(photoInfo));

		setDragDroppedHandlerOrderPhotoThumbnail(thumbnailPane);

		return thumbnailPane;
	}

	/**
	 * 欠席者写真情報をテーブルと画像ペインに追加します。
	 *
	 * @param photoInfo
	 */
	private void addAbsenteePhotoView(AbsenteePhotoInfo photoInfo) {
		addAbsenteePhotoTableRow(photoInfo);
		addAbsenteePhotoThumbnail(photoInfo);
	}

	/**
	 * @param photoInfo
	 */
	private void addAbsenteePhotoTableRow(AbsenteePhotoInfo photoInfo) {
		// Deleting removes the photo from its order photo and subtracts its size and count.
		AbsenteePhotoTableProperty property = new AbsenteePhotoTableProperty(photoInfo, true);

		property.getViewButton().setOnMouseClicked(event -> showPhotoPreview(absenteePhotoTableView));
		property.getDeleteButton().setOnMouseClicked(event -> {
			ConfirmDialog dialog =
					new ConfirmDialog("削除確認", photoInfo.getName() + "を削除しますか？");
			if (dialog.confirm()) {
				removeAbsenteePhotoInfo(photoInfo.getOrderPhotoInfo(), photoInfo.getOrigFile());
			}
		});

		absenteePhotoTableViewService.addRow(property);
	}

	/**
	 * @param photoInfo
	 */
	private void addAbsenteePhotoThumbnail(AbsenteePhotoInfo photoInfo) {
		ThumbnailPane thumbnailPane =
				new ThumbnailPane(photoInfo.getThumbnailImage(), photoInfo.getName(),
						createPhotoInfoRowButtonsNode(absenteePhotoTableView, photoInfo));

		thumbnailPane
				.setOnMousePressed(event -> absenteePhotoTableViewService.select(photoInfo));
		setDragDroppedHandlerAbsenteePhotoThumbnail(thumbnailPane);
		// The thumbnail goes to the end of the pane, matching the row just added to the table.
		absenteePhotoImagePane.getChildren().add(thumbnailPane);
	}

	/**
	 * サムネイル用の写真表示・削除ボタンを作成します。
	 *
	 * @param tableView
	 * @param photoInfo
	 * @return
	 */
	protected Node createPhotoInfoRowButtonsNode(TableView<? extends PhotoInfoHolder> tableView,
			AbstractPhotoInfo photoInfo) {
		// The view button previews the given table's selected row; delete asks for confirmation,
		// then removePhotoInfo picks the order or absentee path by the photo's type.
		ImageButton viewButton = new ImageButton(Images.OPEN_VIEW_ICON);

		ImageButton deleteButton = new ImageButton(Images.CLOSE_REDCIRCLE_ICON);

		viewButton.setOnMouseClicked(event -> showPhotoPreview(tableView));

		deleteButton.setOnMouseClicked(event -> {
			ConfirmDialog dialog =
					new ConfirmDialog("削除確認", photoInfo.getName() + "を削除しますか？");
			if (dialog.confirm()) {
				removePhotoInfo(photoInfo);
			}
		});

		HBox box = new HBox(8, viewButton, deleteButton);
		box.setMaxWidth(0);
		box.setMaxHeight(0);

		return box;
	}

	/**
	 * 選択したサブイベントが変更されます。 注文写真・欠席者写真テーブルの内容はサブイベント選択時に編集されます。
	 *
	 * @param subEventName
	 */
	private void changeSelectedSubEvent(String subEventName) {
		// Looks the sub-event up by name only, then runs the same steps as the other overloads.
		SubEvent subEvent = order.getSubEvent(subEventName);

		NeosThreadPoolManager.getInstance().stopAddTableThreadPool();
		orderPhotoTableView.getItems().clear();
		orderPhotoImagePane.getChildren().clear();
		absenteePhotoTableView.getItems().clear();
		absenteePhotoImagePane.getChildren().clear();

		if (subEvent == null) {
			return;
		}

		ExecutorService executor = NeosThreadPoolManager.getInstance().getAddTableThreadPool();
		subEvent.getSortedOrderPhotoInfoStream()
				.forEach(p -> CompletableFuture.supplyAsync(() -> p, executor)
						.thenAcceptAsync(v -> addOrderPhotoView(v), executor));

		// 先頭の写真を選択する。
		orderPhotoTableViewService
				.select(subEvent.getSortedOrderPhotoInfoStream().findFirst().orElse(null));

		if (PhotoType.SNAP.equals(subEvent.getPhotoType())) {
			absenteeNumberOrderPhotoTableColumn.setVisible(false);

			// スナップ写真は欠席者写真の表示登録を行わない。
			if (photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
				photoInfoSplitPane.getItems().remove(absenteePhotoInfoAnchorPane);
			}
		} else if (PhotoType.GROUP.equals(subEvent.getPhotoType()) && isAbsenteeUsed()) {
			absenteeNumberOrderPhotoTableColumn.setVisible(true);

			if (!photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
				photoInfoSplitPane.getItems().add(absenteePhotoInfoAnchorPane);
				photoInfoSplitPane.setDividerPosition(0, 0.65);
			}
		}

		controlSortImages();
	}

	private void changeSelectedSubEvent(String subEventName, SubEvent selected, MiddleCategory middleCategory) {
		SubEvent subEvent;
		// 名前のある中分類に属する場合は引数のサブイベントをそのまま使う。
		if (middleCategory == null) {
			subEvent = order.getSubEvent(subEventName);
		} else if (middleCategory.getName() == null) {
			subEvent = order.getSubEvent(subEventName);
		} else {
			subEvent = selected;
		}

		// Pending thumbnail loads for the previous sub-event are stopped and all four views
		// cleared before the new ones are queued.
		NeosThreadPoolManager.getInstance().stopAddTableThreadPool();
		orderPhotoTableView.getItems().clear();
		orderPhotoImagePane.getChildren().clear();
		absenteePhotoTableView.getItems().clear();
		absenteePhotoImagePane.getChildren().clear();

		if (subEvent == null) {
			return;
		}

		// Each photo is queued on the add-table pool; addOrderPhotoView then posts its row and
		// thumbnail to the FX thread.
		ExecutorService executor = NeosThreadPoolManager.getInstance().getAddTableThreadPool();
		subEvent.getSortedOrderPhotoInfoStream()
				.forEach(p -> CompletableFuture.supplyAsync(() -> p, executor)
						.thenAcceptAsync(v -> addOrderPhotoView(v), executor));

		// 先頭の写真を選択する。
		orderPhotoTableViewService
				.select(subEvent.getSortedOrderPhotoInfoStream().findFirst().orElse(null));

		// SNAP sub-events hide the absentee column and pane; GROUP ones show them when
		// isAbsenteeUsed, re-adding the pane with the divider at 65%. Other types keep the layout
		// left by the previous selection.
		if (PhotoType.SNAP.equals(subEvent.getPhotoType())) {
			absenteeNumberOrderPhotoTableColumn.setVisible(false);

			// スナップ写真は欠席者写真の表示登録を行わない。
			if (photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
				photoInfoSplitPane.getItems().remove(absenteePhotoInfoAnchorPane);
			}
		} else if (PhotoType.GROUP.equals(subEvent.getPhotoType()) && isAbsenteeUsed()) {
			absenteeNumberOrderPhotoTableColumn.setVisible(true);

			if (!photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
				photoInfoSplitPane.getItems().add(absenteePhotoInfoAnchorPane);
				photoInfoSplitPane.setDividerPosition(0, 0.65);
			}
		}

		controlSortImages();
	}

	private void changeSelectedSubEvent(SubEvent subEvent) {
		// Same steps as the name-based overload but uses the given object directly.
		NeosThreadPoolManager.getInstance().stopAddTableThreadPool();
		orderPhotoTableView.getItems().clear();
		orderPhotoImagePane.getChildren().clear();
		absenteePhotoTableView.getItems().clear();
		absenteePhotoImagePane.getChildren().clear();

		if (subEvent == null) {
			return;
		}

		ExecutorService executor = NeosThreadPoolManager.getInstance().getAddTableThreadPool();
		subEvent.getSortedOrderPhotoInfoStream()
				.forEach(p -> CompletableFuture.supplyAsync(() -> p, executor)
						.thenAcceptAsync(v -> addOrderPhotoView(v), executor));

		// 先頭の写真を選択する。
		orderPhotoTableViewService
				.select(subEvent.getSortedOrderPhotoInfoStream().findFirst().orElse(null));

		if (PhotoType.SNAP.equals(subEvent.getPhotoType())) {
			absenteeNumberOrderPhotoTableColumn.setVisible(false);

			// スナップ写真は欠席者写真の表示登録を行わない。
			if (photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
				photoInfoSplitPane.getItems().remove(absenteePhotoInfoAnchorPane);
			}
		} else if (PhotoType.GROUP.equals(subEvent.getPhotoType()) && isAbsenteeUsed()) {
			absenteeNumberOrderPhotoTableColumn.setVisible(true);

			if (!photoInfoSplitPane.getItems().contains(absenteePhotoInfoAnchorPane)) {
				photoInfoSplitPane.getItems().add(absenteePhotoInfoAnchorPane);
				photoInfoSplitPane.setDividerPosition(0, 0.65);
			}
		}

		controlSortImages();
	}

	/**
	 * 選択した注文写真にひもづく欠席者写真テーブルを表示します。
	 *
	 * @param orderPhotoInfo
	 */
	private void changeSelectedOrderPhotoInfo(OrderPhotoInfo orderPhotoInfo) {
		// Absentee views are cleared first, so a null photo or one outside the selected sub-event
		// leaves them empty.
		absenteePhotoTableView.getItems().clear();
		absenteePhotoImagePane.getChildren().clear();

		if (orderPhotoInfo == null) {
			return;
		}
		// 選択中のサブイベントに属さない注文写真の場合は処理しない。
		if (!subEventTableViewService.isSelected(orderPhotoInfo.getSubEvent())) {
			return;
		}

		// 写真のサムネイルを選択状態
		for (Node node : orderPhotoImagePane.getChildren()) {
			// Every child of the pane is a ThumbnailPane, matched by file name to move the
			// highlight; the absentee photos are then added in their stored order.
			ThumbnailPane thumbnailPane = (ThumbnailPane) node;
			if (thumbnailPane.getFileName().equals(orderPhotoInfo.getName())) {
				thumbnailPane.select();
			} else {
				thumbnailPane.unselect();
			}
		}

		orderPhotoInfo.getReadOnlyAbsenteePhotoList()
				.forEach(p -> addAbsenteePhotoView(p));
	}

	/**
	 * 選択した欠席者写真が変更されます。
	 *
	 * @param absenteePhotoInfo
	 */
	private void changeSelectedAbsenteePhotoInfo(AbsenteePhotoInfo absenteePhotoInfo) {
		// A null selection leaves the current highlight unchanged.
		if (absenteePhotoInfo == null) {
			return;
		}

		// 写真のサムネイルを選択状態
		for (Node node : absenteePhotoImagePane.getChildren()) {
			ThumbnailPane thumbnailPane = (ThumbnailPane) node;
			if (thumbnailPane.getFileName().equals(absenteePhotoInfo.getName())) {
				thumbnailPane.select();
			} else {
				thumbnailPane.unselect();
			}
		}
	}

	/**
	 * 中分類ラインを除外します。
	 *
	 * @param middleCategory
	 */
	private void removeMiddleCategory(MiddleCategory middleCategory) {
		// 中分類に属するサブイベントを除外する。
		Iterator<SubEvent> ite = middleCategory.getSubEventList().iterator();
		// Each sub-event also goes through removeSubEvent so counts, sizes and rows follow; then
		// the category leaves the order and its row is removed, and the mask returns when no data
		// row is left.
		while (ite.hasNext()) {
			SubEvent subevent = ite.next();
			ite.remove(); // 先に中分類のサブイベントリストから取り除く
			removeSubEvent(subevent);
		}

		order.getMiddleCategoryList(middleCategory.getPhotoType()).remove(middleCategory);
		subEventTableViewService.removeMiddleCategoryGroupingRow(middleCategory);

		if (!subEventTableViewService.hasDataRow()) {
			// テーブルにデータが無い場合の処理
			subEventTableView.setVisible(false);
			subEventListMaskAnchorPane.setVisible(true);
		}
	}

	/**
	 * サブイベントを削除します。
	 *
	 * @param subEvent
	 */
	private void removeSubEvent(SubEvent subEvent) {
		// The model changes first, then the row. Counts and sizes drop by every photo info of the
		// sub-event, e.g. 3 photos of 4 MB each lower its type by 3 and the total by 12 MB.
		order.removeSubEvent(subEvent);

		subEventTableViewService.removeSubEventRow(subEvent);

		if (!subEventTableViewService.hasDataRow()) {
			// テーブルにデータが無い場合の処理
			subEventTableView.setVisible(false);
			subEventListMaskAnchorPane.setVisible(true);
		}

		PhotoType type = subEvent.getPhotoType();

		List<AbstractPhotoInfo> photoList = subEvent.getAllPhotoInfoStream().collect(Collectors.toList());

		photoList.stream().map(photoInfo -> photoInfo.getOrigFile())
				.forEach(f -> totalDataSize -= f.length());

		addPhotoNumber(type, photoList.size() * -1);

		refreshNumberLabels();
	}

	/**
	 * 写真情報の種類に応じて注文写真または欠席者写真を除去します。
	 *
	 * @param photoInfo
	 */
	public void removePhotoInfo(AbstractPhotoInfo photoInfo) {
		// Other AbstractPhotoInfo subtypes are ignored.
		if (photoInfo instanceof OrderPhotoInfo) {
			OrderPhotoInfo orderPhotoInfo = (OrderPhotoInfo) photoInfo;
			removeOrderPhotoInfo(orderPhotoInfo.getSubEvent(), orderPhotoInfo.getOrigFile());
		} else if (photoInfo instanceof AbsenteePhotoInfo) {
			AbsenteePhotoInfo absenteePhotoInfo = (AbsenteePhotoInfo) photoInfo;
			removeAbsenteePhotoInfo(absenteePhotoInfo.getOrderPhotoInfo(),
					absenteePhotoInfo.getOrigFile());
		}
	}

	/**
	 * サブイベントから特定のファイルに一致する注文写真をリストとサムネイル表示から除外します。
	 *
	 * @param subEvent
	 * @param file
	 */
	public void removeOrderPhotoInfo(SubEvent subEvent, File file) {
		// The model always loses the photo; the visible row and thumbnail are removed only while
		// its sub-event is selected. Its absentee photos are subtracted too, e.g. one photo with 2
		// absentee photos lowers the count by 3.
		OrderPhotoInfo orderPhotoInfo = subEvent.getOrderPhotoInfo(file);

		// リストから当該写真注文情報を除去する
		subEvent.removeOrderPhotoInfo(orderPhotoInfo);

		// 選択中の注文写真とサムネイルから当該写真注文情報を除去する
		if (subEventTableViewService.isSelected(subEvent)) {
			orderPhotoTableViewService.removeRow(orderPhotoInfo);
			Iterator<Node> it = orderPhotoImagePane.getChildren().iterator();
			while (it.hasNext()) {
				if (((ThumbnailPane) it.next()).getFileName().equals(orderPhotoInfo.getName())) {
					// remove後のnextはエラーになるためループを抜ける。
					it.remove();
					break;
				}
			}
		}

		totalDataSize -= file.length();
		addPhotoNumber(subEvent.getPhotoType(), -1);

		// ひもづく欠席者写真の分もサイズと枚数から差し引く
		List<AbsenteePhotoInfo> photoList = orderPhotoInfo.getReadOnlyAbsenteePhotoList();

		photoList.stream().map(photoInfo -> photoInfo.getOrigFile())
				.forEach(f -> totalDataSize -= f.length());

		addPhotoNumber(subEvent.getPhotoType(), photoList.size() * -1);

		refreshNumberLabels();

		refreshSubEvent(subEvent);
	}

	/**
	 * 注文写真にひもづく欠席者写真をリストとサムネイル表示から除外します。
	 *
	 * @param orderPhotoInfo
	 * @param file
	 */
	public void removeAbsenteePhotoInfo(OrderPhotoInfo orderPhotoInfo, File file) {
		// The parent row is refreshed, e.g. for its absentee count; visible absentee views change
		// only while the parent photo is selected.
		AbsenteePhotoInfo absenteePhotoInfo = orderPhotoInfo.getAbsenteePhotoInfo(file);

		orderPhotoInfo.removeAbsenteePhotoInfo(absenteePhotoInfo);
		orderPhotoTableViewService.refresh(orderPhotoInfo.getOrigFile());

		// 選択中の欠席者写真とサムネイルから当該写真注文情報を除去する
		if (orderPhotoTableViewService.isSelected(orderPhotoInfo)) {
			absenteePhotoTableViewService.removeRow(absenteePhotoInfo);
			Iterator<Node> it = absenteePhotoImagePane.getChildren().iterator();
			while (it.hasNext()) {
				if (((ThumbnailPane) it.next()).getFileName().equals(absenteePhotoInfo.getName())) {
					// remove後のnextはエラーになるためループを抜ける。
					it.remove();
					break;
				}
			}
		}

		totalDataSize -= file.length();
		addPhotoNumber(orderPhotoInfo.getSubEvent().getPhotoType(), -1);

		refreshNumberLabels();

		refreshSubEvent(orderPhotoInfo.getSubEvent());
	}

	public void refreshProgressRateLabel() {
		// Rounds the rate to a whole percent, e.g. 66.5 shows as 67%.
		long progressRate = Math.round(progress.getProgressRate());
		acceptProgressRateLabel.setText(String.valueOf(progressRate) + "%");
	}

	/**
	 * 件数情報のラベルを作成
	 */
	private void refreshNumberLabels() {
		// The total sums every type in photoNumberMap, while only GROUP and SNAP get their own
		// labels; a missing type shows 0.
		long totalNumber = photoNumberMap.values().stream().mapToLong(n -> n).sum();
		long groupNumber = photoNumberMap.containsKey(PhotoType.GROUP)
				? photoNumberMap.get(PhotoType.GROUP) : 0L;
		long snapNumber = photoNumberMap.containsKey(PhotoType.SNAP)
				? photoNumberMap.get(PhotoType.SNAP) : 0L;

		totalNumberLabel.setText(String.valueOf(totalNumber));
		groupNumberLabel.setText(String.valueOf(groupNumber));
		snapNumberLabel.setText(String.valueOf(snapNumber));
		totalDataSizeLabel.setText(DataSizeUtils.getSizeWithMetricPrefixStr(totalDataSize));
	}

	/**
	 * 当該中分類の行を更新します。
	 *
	 * @param middleCategory
	 *            更新対象の中分類
	 */
	public void refreshMiddleCategory(MiddleCategory middleCategory) {
		subEventTableViewService.refreshMiddleCategoryRow(middleCategory);
	}

	/**
	 * 当該サブイベントを更新します。
	 *
	 * @param subEvent
	 *            更新対象のサブイベント
	 */
	public void refreshSubEvent(SubEvent subEvent) {
		subEventTableViewService.refresh(subEvent);
	}

	/**
	 * 当該注文写真情報を更新します。
	 *
	 * @param subEvent
	 * @param file
	 *            更新対象の注文写真のファイル情報
	 */
	private void refreshOrderPhotoInfo(SubEvent subEvent, File file) {
		// Only the selected sub-event has visible rows and thumbnails to update.
		if (subEventTableViewService.isSelected(subEvent)) {
			orderPhotoTableViewService.refresh(file);
			reloadOrderPhotoThumbNail(subEvent, file);
		}
	}

	/**
	 * 当該注文写真のサムネイルを更新します。
	 *
	 * @param subEvent
	 * @param file
	 *            更新対象の注文写真のファイル情報
	 */
	private void reloadOrderPhotoThumbNail(SubEvent subEvent, File file) {
		// Thumbnails are matched by file name and only the first match is updated.
		for (Node node : orderPhotoImagePane.getChildren()) {
			ThumbnailPane thumbnailPane = (ThumbnailPane) node;
			if (thumbnailPane.getFileName().equals(file.getName())) {
				thumbnailPane.setImage(subEvent.getOrderPhotoInfo(file).getThumbnailImage());
				break;
			}
		}
	}

	/**
	 * 当該欠席者写真情報を更新します。
	 *
	 * @param orderPhotoInfo
	 * @param file
	 *            更新対象の欠席者写真のファイル情報
	 */
	public void refreshAbsenteePhotoInfo(OrderPhotoInfo orderPhotoInfo, File file) {
		if (orderPhotoTableViewService.isSelected(orderPhotoInfo)) {
			reloadAbsenteePhotoThumbNail(orderPhotoInfo, file);
		}
	}

	/**
	 * 当該欠席者写真のサムネイルを更新します。
	 *
	 * @param orderPhotoInfo
	 * @param file
	 *            更新対象の欠席者写真のファイル情報
	 */
	private void reloadAbsenteePhotoThumbNail(OrderPhotoInfo orderPhotoInfo, File file) {
		for (Node node : absenteePhotoImagePane.getChildren()) {
			ThumbnailPane thumbnailPane = (ThumbnailPane) node;
			if (thumbnailPane.getFileName().equals(file.getName())) {
				thumbnailPane
						.setImage(orderPhotoInfo.getAbsenteePhotoInfo(file).getThumbnailImage());
				break;
			}
		}
	}

	/**
	 * 中分類入力ダイアログを表示させます。
	 *
	 * @param middleCategory
	 */
	private void showMiddleCategoryNameInputDialog(MiddleCategory middleCategory) {
		// Results are read right after show returns: ADD creates a category with the chosen type
		// and name, EDIT renames the given one, and any other result changes nothing.
		MiddleCategoryNameInputDialogController dialogController = new MiddleCategoryNameInputDialogController(order,
				middleCategory);

		ModalDialog<SubEventNameInputDialogController> loader = new ModalDialog<>(dialogController);
		loader.show();

		String name = dialogController.getName();

		if (dialogController.getResultType().equals(SubEventNameInputDialogController.ResultType.ADD)) {
			middleCategory = order.addMiddleCategory(dialogController.getPhotoType(), name);
			addSubEventTableRow(middleCategory);
		} else if (dialogController.getResultType().equals(SubEventNameInputDialogController.ResultType.EDIT)) {
			middleCategory.setName(name);
			refreshMiddleCategory(middleCategory);
		}
	}

	/**
	 * サブイベント名入力ダイアログを表示させます。
	 *
	 * @param subEvent
	 *            名前を変更するサブイベント（追加時は null）
	 * @param middleCategory
	 *            追加先の中分類
	 */
	private void showSubEventNameInputDialog(SubEvent subEvent, MiddleCategory middleCategory) {
		// With a target category the dialog also gets its photo type. ADD creates and selects a
		// new sub-event; EDIT renames the given one; any other result changes nothing.
		SubEventNameInputDialogController dialogController;

		// ★サブイベントの重複チェックも改善ができるはず
		if (middleCategory == null) {
			dialogController = new SubEventNameInputDialogController(order, subEvent);
		} else {
			dialogController = new SubEventNameInputDialogController(order, subEvent,
					middleCategory.getPhotoType());
		}
		UtilityDialog<SubEventNameInputDialogController> loader = new UtilityDialog<>(dialogController);
		loader.show();

		String name = dialogController.getName();

		if (dialogController.getResultType().equals(SubEventNameInputDialogController.ResultType.ADD)) {
			subEvent = addSubEvent(dialogController.getPhotoType(), middleCategory, name);
			subEventTableViewService.select(subEvent);
		} else if (dialogController.getResultType().equals(SubEventNameInputDialogController.ResultType.EDIT)) {
			subEvent.setName(name);
			refreshSubEvent(subEvent);
		}
	}

	/**
	 * 写真の詳細ダイアログを表示させます。
	 *
	 * @param tableView
	 */
	private void showPhotoPreview(TableView<? extends PhotoInfoHolder> tableView) {
		// Needs a selected row, whose photo name titles the 800 by 600 dialog. A delete target
		// reported by the dialog is then removed as by the delete buttons.
		SubEventPhotoViewController controller = new SubEventPhotoViewController(tableView, true);
		String fileName = tableView.getSelectionModel().getSelectedItem()
				.getPhotoInfo().getName();
		UtilityDialog<SubEventPhotoViewController> dialog = new UtilityDialog<>(controller, fileName);

		dialog.show(800, 600);
		if (controller.getDeleteTarget() != null) {
			removePhotoInfo(controller.getDeleteTarget());
		}
	}

	/**
	 * エラー件数を加算しつつエラーダイアログを表示します。
	 *
	 * @param message
	 */
	public void showAndAddError(String message) {
		showAndAddError(message, true);
	}

	/**
	 * エラー件数を加算しつつエラーダイアログを表示します。 画面処理と別スレッド中の処理から呼び出すときはshowFlagをfalseにしてダイアログを後から表示するようにしてください。
	 *
	 * @param message
	 * @param showFlag
	 */
	public void showAndAddError(String message, boolean showFlag) {
		// Every error raises the counter, shows the error label, blocks transitions until the list
		// is viewed and is kept for the error list. With showFlag false the message waits in
		// errorMessageDialogList for a later dialog.
		errorNumber++;
		errorNumberLabel.setText(String.valueOf(errorNumber));
		errorNumberLabel.setVisible(true);
		needsConfirmErrorList = true;
		errorMessageList.add(message);

		if (showFlag) {
			showErrorDialog(message);
		} else {
			errorMessageDialogList.add(message);
		}

	}

	/**
	 * エラー件数を加算しつつ警告ダイアログを表示します。
	 *
	 * @param message
	 */
	public void showAndAddAlert(String message) {
		showAndAddAlert(message, true);
	}

	/**
	 * エラー件数を加算しつつ警告ダイアログを表示します。
	 *
	 * @param message
	 * @param showFlag
	 */
	public void showAndAddAlert(String message, boolean showFlag) {
		// Same bookkeeping as showAndAddError, but immediate display passes the whole
		// errorMessageList to the alert dialog, not only this message.
		errorNumber++;
		errorNumberLabel.setText(String.valueOf(errorNumber));
		errorNumberLabel.setVisible(true);
		needsConfirmErrorList = true;
		errorMessageList.add(message);

		if (showFlag) {
			showAlertDialog(errorMessageList);
		} else {
			errorMessageDialogList.add(message);
		}
	}

	/**
	 * ソートイメージを表示変更を行う。
	 */
	private void controlSortImages() {
		// Each SortBy lights one column's icon and resets the other to the neutral icon.
		SortBy nowSort = SortBy.NONE;

		if (subEventTableViewService.isAnySelected()) {
			nowSort = subEventTableViewService.getSelectedSubEvent().getSortBy();
		}

		switch (nowSort) {
		case NAME_ASC:
			sortNameImageView.setImage(Images.SORT_ASC_ICON);
			sortDateImageView.setImage(Images.SORT_NONE_ICON);
			break;
		case NAME_DESC:
			sortNameImageView.setImage(Images.SORT_DESC_ICON);
			sortDateImageView.setImage(Images.SORT_NONE_ICON);
			break;
		case DATE_ASC:
			sortNameImageView.setImage(Images.SORT_NONE_ICON);
			sortDateImageView.setImage(Images.SORT_ASC_ICON);
			break;
		case DATE_DESC:
			sortNameImageView.setImage(Images.SORT_NONE_ICON);
			sortDateImageView.setImage(Images.SORT_DESC_ICON);
			break;
		case NONE:
		default:
			sortNameImageView.setImage(Images.SORT_NONE_ICON);
			sortDateImageView.setImage(Images.SORT_NONE_ICON);
			break;
		}

	}

	/**
	 * 注文写真テーブルの並び変えを行います。
	 */
	private void sortOrderPhotoTable() {
		// Rebuilds the items from the sub-event's sorted stream, reusing each photo's existing row
		// property from the service, then reorders the thumbnails to match.
		if (!subEventTableViewService.isAnySelected()) {
			return;
		}

		Stream<OrderPhotoTableProperty> stream = subEventTableViewService.getSelectedSubEvent()
				.getSortedOrderPhotoInfoStream()
				.map(p -> orderPhotoTableViewService.getProperty(p));

		orderPhotoTableView.setItems(stream
				.collect(Collectors.toCollection(FXCollections::observableArrayList)));

		sortOrderPhotoImagePane();
	}

	/**
	 * 注文写真イメージの入れ替えを行います。
	 */
	private void sortOrderPhotoImagePane() {
		// For each row in order, the matching thumbnail is searched from position to onward and
		// moved there, e.g. rows [b, a] with thumbnails [a, b]: b moves from 1 to 0 and a is
		// already at 1. A row with no thumbnail still advances to.
		List<Node> list = orderPhotoImagePane.getChildren();

		int to = 0;
		for (OrderPhotoTableProperty property : orderPhotoTableViewService.getAllPropertyList()) {
			for (int i = to; i < list.size(); i++) {
				ThumbnailPane node = (ThumbnailPane) list.get(i);
				if (property.getName().equals(node.getFileName())) {
					if (i != to) {
						ListUtils.moveIndex(list, i, to);
					}
					break;
				}
			}

			to++;
		}
	}

	/**
	 * テーブル行のドラッグアンドドロップハンドラーの設定をします。
	 *
	 * @param tableRow
	 */
	protected void setTableRowMoveHandlersSubEvent(TableRow<SubEventTableProperty> tableRow, boolean isDraggable,
			boolean isAcceptable) {
		// Rows are reused for different items, so the handlers are set again on each update:
		// draggable rows can start moves and acceptable rows take file drops.
		if (isDraggable) {
			setDragDetectedHandlerMovableRow(tableRow);
		} else {
			tableRow.setOnDragDetected(null);
		}
		setDragOverHandlerMovableRow(tableRow, isAcceptable);
		setDragEnteredHandlerMovableRow(tableRow, isAcceptable);
		setDragExitedHandlerMovableRow(tableRow, isAcceptable);
		setDragDroppedHandlerSubEventRow(tableRow, isAcceptable);
	}

	/**
	 * テーブル行のドラッグアンドドロップハンドラーの設定をします。
	 *
	 * @param tableRow
	 */
	protected void setTableRowMoveHandlersOrderPhoto(TableRow<OrderPhotoTableProperty> tableRow) {
		// Order-photo rows can always be dragged and never accept file drops themselves.
		setDragDetectedHandlerMovableRow(tableRow);
		setDragOverHandlerMovableRow(tableRow, false);
		setDragEnteredHandlerMovableRow(tableRow, false);
		setDragExitedHandlerMovableRow(tableRow, false);
		setDragDroppedHandlerOrderTableRow(tableRow);
	}

	/**
	 * テーブル行のドラッグアンドドロップハンドラーの設定をします。
	 *
	 * @param tableRow
	 */
	protected void setTableRowMoveHandlersAbsenteePhoto(TableRow<AbsenteePhotoTableProperty> tableRow) {
		setDragDetectedHandlerMovableRow(tableRow);
		setDragOverHandlerMovableRow(tableRow, false);
		setDragEnteredHandlerMovableRow(tableRow, false);
		setDragExitedHandlerMovableRow(tableRow, false);
		setDragDroppedHandlerAbsenteeTableRow(tableRow);
	}

	/**
	 * @param tableRow
	 */
	private <T> void setDragDetectedHandlerMovableRow(TableRow<T> tableRow) {
		tableRow.setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// The item's toString is the payload; getDraggedItemIndex finds the source by
				// comparing each element's toString with it, taking the first equal one.
				T item = tableRow.getItem();
				if (item == null) {
					// 空の行はドラッグしない。
					event.consume();
					return;
				}
				ClipboardContent content = new ClipboardContent();
				content.putString(item.toString());
				Dragboard dragboard = tableRow.startDragAndDrop(TransferMode.MOVE);
				dragboard.setContent(content);
				event.consume();
			}
		});
	}

	/**
	 * @param tableRow
	 * @param isAcceptable
	 */
	private <T> void setDragOverHandlerMovableRow(TableRow<T> tableRow, boolean isAcceptable) {
		tableRow.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();

				// Files are accepted as copies only on rows that take them; string drags only when
				// the payload matches an item in this row's own table.
				if (dragboard.hasFiles() && isAcceptable) {
					event.acceptTransferModes(TransferMode.COPY);
				} else if (isInnerTableMove(dragboard, tableRow)) {
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
		});
	}

	/**
	 * @param tableRow
	 * @param isAcceptable
	 */
	private <T> void setDragEnteredHandlerMovableRow(TableRow<T> tableRow, boolean isAcceptable) {
		tableRow.setOnDragEntered(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();

				// Style classes swap so CSS can mark the row: drag-select for file drops,
				// drag-over for moves, and drag-exit once the pointer leaves.
				if (dragboard.hasFiles() && isAcceptable) {
					tableRow.getStyleClass().remove("move-row-drag-exit");
					tableRow.getStyleClass().add("move-row-drag-select");
				} else if (isInnerTableMove(dragboard, tableRow)) {
					tableRow.getStyleClass().remove("move-row-drag-exit");
					tableRow.getStyleClass().add("move-row-drag-over");
				}
			}
		});
	}

	/**
	 * @param tableRow
	 * @param isAcceptable
	 */
	private <T> void setDragExitedHandlerMovableRow(TableRow<T> tableRow, boolean isAcceptable) {
		tableRow.setOnDragExited(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();

				if (dragboard.hasFiles() && isAcceptable) {
					tableRow.getStyleClass().remove("move-row-drag-select");
					tableRow.getStyleClass().add("move-row-drag-exit");
				} else if (isInnerTableMove(dragboard, tableRow)) {
					tableRow.getStyleClass().remove("move-row-drag-over");
					tableRow.getStyleClass().add("move-row-drag-exit");
				}
			}
		});
	}

	/**
	 * @param tableRow
	 * @param isAcceptable
	 */
	private void setDragDroppedHandlerSubEventRow(TableRow<SubEventTableProperty> tableRow, boolean isAcceptable) {
		tableRow.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();
				boolean isSuccess = false;

				// The target row is selected first, because acceptFiles adds to the selected
				// sub-event: a category row gets a new sub-event in that category, a sub-event row
				// receives the files. Photo-type header rows take nothing.
				if (dragboard.hasFiles()) {
					SubEventTableProperty property = tableRow.getItem();
					// ドロップ先の行を選択する。
					tableRow.getTableView().getSelectionModel().select(property);

					if (property.isMiddleCategoryGroupingRow()) {
						isSuccess = processDroppedFiles(dragboard, property.getPhotoType(), property.getMiddleCategory(),
								true);
					} else if (property.isSubEventRow()) {
						isSuccess = processDroppedFiles(dragboard, property.getPhotoType(), property.getMiddleCategory(),
								false);
					}

				} else if (isInnerTableMove(dragboard, tableRow)) {
					List<SubEventTableProperty> list = tableRow.getTableView().getItems();
					// ドロップ元のインデックスとドロップ先のインデックスを取得し入れ替える。
					int fromIndex = getDraggedItemIndex(dragboard, list);
					int toIndex = tableRow.getIndex();

					// 移動できる範囲を設定する。
					SubEventTableProperty item = list.get(fromIndex);
					PhotoType photoType = item.getSubEvent().getPhotoType();
					// The target is clamped to the rows of the dragged sub-event's type, after its
					// header and any leading category row, e.g. a GROUP header at 4 gives a
					// minimum of 5, or 6 if row 5 is a category. Grouping type 0 has no type
					// sections and no clamp.
					int minIndex = subEventTableViewService.getGroupingRowIndex(photoType) + 1;
					// 先頭が中分類行の場合はその次の行からにする。
					if (list.get(minIndex).isMiddleCategoryGroupingRow()) {
						minIndex++;
					}

					int maxIndex = subEventTableViewService.getLastIndexOfPhotoType(photoType) + 1;

					// 集合・スナップ分けている時に領域外の処理をしないようにする。
					if (0 != subEventTableViewService.getGroupingType()) {
						if (toIndex < minIndex) {
							toIndex = minIndex;
						} else if (maxIndex < toIndex) {
							toIndex = maxIndex;
						}
					}
					moveSubEventList(fromIndex, toIndex);
					isSuccess = true;
				}

				event.setDropCompleted(isSuccess);
				event.consume();
			}
		});
	}

	/**
	 * @param tableRow
	 */
	private void setDragDroppedHandlerOrderTableRow(TableRow<OrderPhotoTableProperty> tableRow) {
		tableRow.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();
				// Empty rows past the data have indices above the item count, so the target is
				// clamped to the count, placing the moved row last.
				List<OrderPhotoTableProperty> list = tableRow.getTableView().getItems();
				// ドロップ元のインデックスとドロップ先のインデックスを取得し入れ替える。
				int fromIndex = getDraggedItemIndex(dragboard, list);
				// ドロップした場所に行があるときはその行を、ないときは最終行を返す。
				if (0 <= fromIndex) {
					int toIndex = tableRow.getIndex();
					if (list.size() < toIndex) {
						toIndex = list.size();
					}

					moveOrderPhotoList(fromIndex, toIndex);
					event.setDropCompleted(true);
				}
			}
		});
	}

	/**
	 * @param tableRow
	 */
	private void setDragDroppedHandlerAbsenteeTableRow(TableRow<AbsenteePhotoTableProperty> tableRow) {
		tableRow.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();
				List<AbsenteePhotoTableProperty> list = tableRow.getTableView().getItems();
				// ドロップ元のインデックスとドロップ先のインデックスを取得し入れ替える。
				int fromIndex = getDraggedItemIndex(dragboard, list);
				// ドロップした場所に行があるときはその行を、ないときは最終行を返す。
				if (0 <= fromIndex) {
					int toIndex = tableRow.getIndex();
					if (list.size() < toIndex) {
						toIndex = list.size();
					}

					moveAbsenteePhotoList(fromIndex, toIndex);
					event.setDropCompleted(true);
				}
			}
		});
	}

	/**
	 * @param pane
	 */
	private void setDragDroppedHandlerOrderPhotoThumbnail(ThumbnailPane pane) {
		pane.setLeftOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();
				List<Node> list = orderPhotoImagePane.getChildren();
				// ドロップ元のインデックスとドロップ先のインデックスを取得し入れ替える。
				int fromIndex = getDraggedItemIndex(dragboard, list);
				if (0 <= fromIndex) {
					// The left half of a thumbnail inserts before it and the right half after it,
					// e.g. a drop on the right of index 2 targets 3.
					int toIndex = list.indexOf(pane);
					if (list.size() < toIndex) {
						toIndex = list.size();
					}

					moveOrderPhotoList(fromIndex, toIndex);
					event.setDropCompleted(true);
				}
			}

		});

		pane.setRightOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();
				List<Node> list = orderPhotoImagePane.getChildren();
				// ドロップ元のインデックスとドロップ先のインデックスを取得し入れ替える。
				int fromIndex = getDraggedItemIndex(dragboard, list);
				if (0 <= fromIndex) {
					// One past the target's index puts the dragged thumbnail after it; the clamp
					// keeps the index within the child count.
					int toIndex = list.indexOf(pane) + 1;
					if (list.size() < toIndex) {
						toIndex = list.size();
					}

					moveOrderPhotoList(fromIndex, toIndex);
					event.setDropCompleted(true);
				}
			}

		});
	}

	/**
	 * @param pane
	 */
	private void setDragDroppedHandlerAbsenteePhotoThumbnail(ThumbnailPane pane) {
		pane.setLeftOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();
				List<Node> list = absenteePhotoImagePane.getChildren();
				// ドロップ元のインデックスとドロップ先のインデックスを取得し入れ替える。
				int fromIndex = getDraggedItemIndex(dragboard, list);
				if (0 <= fromIndex) {
					int toIndex = list.indexOf(pane);
					if (list.size() < toIndex) {
						toIndex = list.size();
					}

					moveAbsenteePhotoList(fromIndex, toIndex);
					event.setDropCompleted(true);
				}
			}

		});

		pane.setRightOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(DragEvent event) {
				Dragboard dragboard = event.getDragboard();
				List<Node> list = absenteePhotoImagePane.getChildren();
				// ドロップ元のインデックスとドロップ先のインデックスを取得し入れ替える。
				int fromIndex = getDraggedItemIndex(dragboard, list);
				if (0 <= fromIndex) {
					int toIndex = list.indexOf(pane) + 1;
					if (list.size() < toIndex) {
						toIndex = list.size();
					}

					moveAbsenteePhotoList(fromIndex, toIndex);
					event.setDropCompleted(true);
				}
			}

		});
	}

	/**
	 * サブイベント行をドラッグアンドドロップの後に呼び出され、order及びTable表示の変更をします。
	 *
	 * @param fromIndex
	 *            移動元のサブイベント行のインデックス
	 * @param toIndex
	 *            移動先のサブイベント行のインデックス
	 */
	private void moveSubEventList(int fromIndex, int toIndex) {
		// Table indices include grouping rows. The row above the target gives the destination
		// category, and its grouping-row index plus one is subtracted from both indices, e.g. a
		// category at 3 turns a move from 5 to 7 into 1 to 3. The table moves first, then the
		// model.
		SubEvent subEvent = subEventTableViewService.getSubEvent(fromIndex);
		MiddleCategory fromMiddleCategory = subEventTableViewService.getMiddleCategoryOf(fromIndex);

		// 中分類行を含んでいるので1行前を取得
		MiddleCategory toMiddleCategory = subEventTableViewService.getMiddleCategoryOf(toIndex - 1);

		int subtraction = subEventTableViewService.getGroupingRowIndex(toMiddleCategory) + 1;

		subEventTableViewService.moveIndex(fromIndex, toIndex);
		subEventTableViewService.select(subEvent);

		fromIndex -= subtraction; // 中分類を含むインデックスから中分類の階層を除いたインデックスに変換
		toIndex -= subtraction;

		if (fromMiddleCategory == toMiddleCategory) {
			subEvent.getMiddleCategory().moveSubEventIndex(fromIndex, toIndex);
		} else {
			fromMiddleCategory.getSubEventList().remove(subEvent);
			toMiddleCategory.addSubEvent(toIndex, subEvent);
			subEventTableViewService.refresh(subEvent);
		}
	}

	/**
	 * 注文写真行をドラッグアンドドロップの後に呼び出され、order及びTable表示の変更をします。
	 *
	 * 変更内容は注文管理と画像表の入れ替えを行います。
	 *
	 * @param fromIndex
	 *            移動元の注文写真行のインデックス
	 * @param toIndex
	 *            移動先の注文写真行のインデックス
	 */
	private void moveOrderPhotoList(int fromIndex, int toIndex) {
		// Table, thumbnails and model list are moved with the same indices, which holds because
		// all three are kept in the same order.
		OrderPhotoInfo photoInfo = orderPhotoTableViewService.getPhotoInfo(fromIndex);

		orderPhotoTableViewService.moveIndex(fromIndex, toIndex);
		ListUtils.moveIndex(orderPhotoImagePane.getChildren(), fromIndex, toIndex);

		photoInfo.getSubEvent().moveOrderPhotoIndex(fromIndex, toIndex);

		orderPhotoTableViewService.select(photoInfo);
	}

	/**
	 * 欠席者写真行をドラッグアンドドロップの後に呼び出され、order及びTable表示の変更をします。
	 *
	 * 変更内容は注文管理と画像表の入れ替えを行います。
	 *
	 * @param fromIndex
	 *            移動元の欠席者写真行のインデックス
	 * @param toIndex
	 *            移動先の欠席者写真行のインデックス
	 */
	private void moveAbsenteePhotoList(int fromIndex, int toIndex) {
		AbsenteePhotoInfo photoInfo = absenteePhotoTableViewService.getPhotoInfo(fromIndex);

		absenteePhotoTableViewService.moveIndex(fromIndex, toIndex);
		ListUtils.moveIndex(absenteePhotoImagePane.getChildren(), fromIndex, toIndex);

		photoInfo.getOrderPhotoInfo().moveAbsenteePhotoIndex(fromIndex, toIndex);

		absenteePhotoTableViewService.select(photoInfo);
	}

	/**
	 * @param dragboard
	 * @param tableRow
	 * @return
	 */
	private <T> boolean isInnerTableMove(Dragboard dragboard, TableRow<T> tableRow) {
		// True only for string drags whose payload matches an item in the row's own table, so
		// drags from another table are not treated as moves here.
		return dragboard.hasString() &&
				0 <= getDraggedItemIndex(dragboard, tableRow.getTableView().getItems());
	}

	/**
	 * @param dragboard
	 * @param list
	 * @return
	 */
	private <T> int getDraggedItemIndex(Dragboard dragboard, List<T> list) {
		// Returns the position of the first element whose toString equals the dragboard string, or
		// -1 when there is no string or no match.
		if (dragboard.hasString()) {
			int draggedIndex = 0;
			for (T item : list) {
				if (item.toString().equals(dragboard.getString())) {
					return draggedIndex;
				}

				draggedIndex++;
			}
		}

		return -1;
	}

	/**
	 * テーブル行のドラッグアンドドロップ、色の変更ハンドラーを設定します。
	 *
	 * @return 行のハンドラー
	 */
	private Callback<TableView<SubEventTableProperty>, TableRow<SubEventTableProperty>> getSubEventTableRowFactory() {
		return new Callback<TableView<SubEventTableProperty>, TableRow<SubEventTableProperty>>() {
			@Override
			public TableRow<SubEventTableProperty> call(TableView<SubEventTableProperty> param) {

				TableRow<SubEventTableProperty> tableRow = new TableRow<>() {
					@Override
					public void updateIndex(int i) {
						// If a photo-type header is selected when a row's index changes, the
						// service's stored selection is re-applied. The grouping-row style is
						// removed and added back only for header indices, since rows are reused.
						super.updateIndex(i);
						if (subEventTableView.getSelectionModel().getSelectedItem() != null &&
								subEventTableView.getSelectionModel().getSelectedItem().isPhotoTypeGroupingRow()) {
							subEventTableViewService.selectProperty(subEventTableViewService.getSelected());
						}
						getStyleClass().remove("grouping-row");
						if (0 <= getIndex() && getIndex() < param.getItems().size() &&
								param.getItems().get(getIndex()).isPhotoTypeGroupingRow()) {

							getStyleClass().add("grouping-row");
						}

					}

					@Override
					protected void updateItem(SubEventTableProperty item, boolean empty) {
						super.updateItem(item, empty);
						// Empty rows get no drag start and accept nothing; grouping rows cannot be
						// dragged, and photo-type headers refuse drops.
						if (empty) {
							setTableRowMoveHandlersSubEvent(this, false, false);
						} else {
							setTableRowMoveHandlersSubEvent(this, !item.isGroupingRow(), !item.isPhotoTypeGroupingRow());
						}
					}

				};

				return tableRow;
			}
		};
	}

	/**
	 * テーブル行のドラッグアンドドロップハンドラーを設定します。
	 *
	 * @return 行のハンドラー
	 */
	private Callback<TableView<OrderPhotoTableProperty>, TableRow<OrderPhotoTableProperty>> getOrderPhotoTableRowFactory() {
		return new Callback<TableView<OrderPhotoTableProperty>, TableRow<OrderPhotoTableProperty>>() {
			@Override
			public TableRow<OrderPhotoTableProperty> call(TableView<OrderPhotoTableProperty> param) {
				// A plain row suffices because its handlers read the row's item when an event
				// fires.
				TableRow<OrderPhotoTableProperty> tableRow = new TableRow<>();

				setTableRowMoveHandlersOrderPhoto(tableRow);

				return tableRow;
			}
		};
	}

	/**
	 * テーブル行のドラッグアンドドロップハンドラーを設定します。
	 *
	 * @return 行のハンドラー
	 */
	private Callback<TableView<AbsenteePhotoTableProperty>, TableRow<AbsenteePhotoTableProperty>> getAbsenteePhotoTableRowFactory() {
		return new Callback<TableView<AbsenteePhotoTableProperty>, TableRow<AbsenteePhotoTableProperty>>() {
			@Override
			public TableRow<AbsenteePhotoTableProperty> call(TableView<AbsenteePhotoTableProperty> param) {
				TableRow<AbsenteePhotoTableProperty> tableRow = new TableRow<>();

				setTableRowMoveHandlersAbsenteePhoto(tableRow);

				return tableRow;
			}
		};
	}

	/**
	 * 注文写真情報が追加されたら呼ばれます。このメソッドは背景スレッドで実行されるため 直接fxを更新してはいけません。
	 *
	 * @param photoInfo
	 *            追加された注文写真
	 */
	public void noticeAddOrderPhotoInfo(OrderPhotoInfo photoInfo) {
		// Runs on a worker thread; addOrderPhotoView posts the UI changes to the FX thread.
		addOrderPhotoView(photoInfo);
	}

	/**
	 * 画像の追加が完了したら呼ばれます。
	 */
	public void noticeCompleteAddOrderPhotoInfo() {
		// Puts the visible photos into the sub-event's sorted order once the additions are done.
		sortOrderPhotoTable();
	}

	/**
	 * サブイベントへの写真の登録が完了後に、有効な写真として認識されたときの通知を受けてGUIを更新する。
	 *
	 * @param file
	 *            写真登録が完了したファイル
	 */
	public void noticeAcceptValidFile(SubEvent targetSubEvent, File file) {
		// Marks the photo as accepted in the progress table, then refreshes its row and thumbnail
		// if its sub-event is shown.
		progressStatusTableService.updateStatus(targetSubEvent.getOrderPhotoInfo(file), true);

		refreshOrderPhotoInfo(targetSubEvent, file);
	}

	/**
	 * サブイベントへの写真の登録時に、無効の写真として認識されたときの通知を受けてGUIを更新する。
	 *
	 * @param file
	 *            エラーにより拒否された写真のファイル情報
	 * @param message
	 *            エラーメッセージ
	 */
	public void noticeRejectInvalidFile(SubEvent targetSubEvent, File file, String message) {
		// The status is set before removal because the lookup needs the photo still registered;
		// removal then subtracts its counts, and the alert waits in the queue for a later dialog.
		progressStatusTableService.updateStatus(targetSubEvent.getOrderPhotoInfo(file), false);

		removeOrderPhotoInfo(targetSubEvent, file);

		showAndAddAlert(message, false);
	}

	/**
	 * 欠席者写真の登録が完了後に、有効な写真として認識されたときの通知を受けてGUIを更新する。
	 *
	 * @param orderPhotoInfo
	 *            親の注文写真の情報
	 * @param file
	 *            写真登録が完了したファイル
	 */
	public void noticeAcceptValidFileAbsentee(OrderPhotoInfo orderPhotoInfo, File file) {
		// Only the thumbnail is refreshed, and only while the parent order photo is selected.
		refreshAbsenteePhotoInfo(orderPhotoInfo, file);
	}

	/**
	 * 欠席者写真の登録時に、無効の写真として認識されたときの通知を受けてGUIを更新する。
	 *
	 * @param orderPhotoInfo
	 *            親の注文写真の情報
	 * @param file
	 *            登録が無効となったファイル
	 * @param message
	 *            エラーメッセージ
	 */
	public void noticeRejectInvalidFileAbsentee(OrderPhotoInfo orderPhotoInfo, File file, String message) {
		// Only the absentee photo is removed and its counts subtracted; no status entry or alert
		// is recorded for absentee rejections.
		removeAbsenteePhotoInfo(orderPhotoInfo, file);
	}
}
