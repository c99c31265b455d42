/*
 * Builds the order-quantity entry table for an order: for each sub-event of the order it makes one
 * grouping row, which has a collapse toggle and an apply button, followed by one row per photo of
 * that sub-event. The complete row list is kept in subEventTablePropertyList. The table only ever
 * shows a filtered copy of it, in which photo rows are hidden when their sub-event name is in
 * stashSubEventSet, and refreshTableView rebuilds that copy after every change. When moving to the
 * next step, quantities are validated and then copied into each OrderPhotoInfo before the parent
 * controller's transition runs.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.dialog.UtilityDialog;
import jp.norrolor.neosj.common.ui.node.ToggleArrowButton;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.controller.dialog.SubEventPhotoViewController;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.tableView.OrderQuantityTableProperty;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;

public class OrderQuantityController extends StepController {

	@FXML
	private Button allExpandButton;
	@FXML
	private TextField allApplyQualityField;

	/* --- SubEventテーブル --- */
	@FXML
	private TableView<OrderQuantityTableProperty> subEventTableView;
	@FXML
	private TableColumn<OrderQuantityTableProperty, HBox> nameTableColumn;
	@FXML
	private TableColumn<OrderQuantityTableProperty, Label> itemNameColumn;
	@FXML
	private TableColumn<OrderQuantityTableProperty, HBox> quantityColumn;
	@FXML
	private TableColumn<OrderQuantityTableProperty, ToggleArrowButton> toggleButtonColumn;;

	/** SubEventテーブルに設定されている内容 */
	private List<OrderQuantityTableProperty> subEventTablePropertyList;

	/** 折り畳まれているsubEvent名のset */
	private Set<String> stashSubEventSet;

	private ItemInfoService itemInfoService = new ItemInfoService();

	public OrderQuantityController(Order order) {
		super(order);
		this.stashSubEventSet = new HashSet<String>();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);

		stepHeaderController.showNameChangeButton();

		// The list must be built before initSubEventTable, which adds it to the table; reversing
		// these two calls would pass a null list.
		createSubEventTablePropertyList();
		initSubEventTable();

		// Focus is requested on a later turn of the FX thread, after initialize has returned.
		Platform.runLater(() -> allExpandButton.requestFocus());
	}

	@Override
	protected String getScreenTitle() {
		return "注文枚数の入力";
	}

	/**
	 * subEventTableに格納するTablePropertyリストを生成して、フィールドに保持する。
	 */
	private void createSubEventTablePropertyList() {
		// Each sub-event yields its grouping row first and then its photo rows, so a grouping row
		// always directly precedes its photos; refreshTableView's filter keeps this order.
		this.subEventTablePropertyList = getTargetSubEventStream().flatMap(subEvent -> {
			List<OrderQuantityTableProperty> list = new ArrayList<>();
			String itemId = subEvent.getGoodsSampleTypeSetting().getItemId();
			// The item is looked up by the order's menu type and the item id from the sub-event's
			// goods sample type setting.
			list.add(createSubEventTableProperty(subEvent, itemInfoService.getServiceItemById(
					order.getMenuType(), itemId)));
			list.addAll(createSubEventTableProperties(subEvent));
			return list.stream();
		}).collect(Collectors.toList());
	}

	/**
	 * order画像グループ行用のtablePropertyを生成する。
	 *
	 * @param subEvent
	 * @param item
	 * @return
	 */
	private OrderQuantityTableProperty createSubEventTableProperty(SubEvent subEvent, Item item) {
		OrderQuantityTableProperty property = new OrderQuantityTableProperty(subEvent,item);

		property.getToggleButton().setOnMouseClicked(mouseEvent -> {
			property.getToggleButton().changeToggle();

			// changeToggle has already flipped the state, so isToOpen being true here means the
			// row has just been collapsed and now shows the open arrow.
			if (property.getToggleButton().isToOpen()) {
				// 行折り畳み時：非表示set対象に追加
				this.stashSubEventSet.add(subEvent.getName());
			} else {
				// 行展開時：非表示にしてたsubEventを削除
				this.stashSubEventSet.remove(subEvent.getName());
			}
			refreshTableView();
			// mouseEventが親に伝搬するとselectするため、子要素で処理を消費する
			mouseEvent.consume();
		});
		property.getApplyButton().setOnAction(event -> {
			// The grouping row's entered value goes to every photo row of this sub-event,
			// including hidden ones, and the input is then cleared; an empty input sets them all
			// to null.
			applyQuantity(property.getQuantity(), property.getSubEvent());
			property.setQuantity(null);
		});

		return property;
	}

	/**
	 * 指定subEventに属する全写真行に注文枚数を適用する。
	 *
	 * @param quantity
	 * @param subEvent
	 */
	private void applyQuantity(Integer quantity, SubEvent subEvent) {
		this.subEventTablePropertyList.stream().forEach(p -> {
			// The identity check matches only rows built from this same SubEvent instance, and the
			// grouping row itself is skipped.
			if (p.getSubEvent() == subEvent && !p.isSubEventRow()) {
				p.setQuantity(quantity);
			}
		});
		refreshTableView();
	}

	/**
	 * 注文画像枚数入力TableProperty
	 *
	 * @param subEvent
	 * @return
	 */
	private List<OrderQuantityTableProperty> createSubEventTableProperties(SubEvent subEvent) {
		Stream<OrderPhotoInfo> orderPhotoInfoStream = subEvent.getAllOrderPhotoInfoStream();
		Stream<OrderQuantityTableProperty> tablePropertyStream = orderPhotoInfoStream.map(orderPhotoInfo -> {
			OrderQuantityTableProperty property = new OrderQuantityTableProperty(subEvent, orderPhotoInfo);

			// The preview reads the table's selected row, not this property directly.
			property.getViewButton().setOnMouseClicked(mouseEvent -> showPhotoPreview(subEventTableView));

			return property;
		});
		return tablePropertyStream.collect(Collectors.toList());
	}

	/**
	 * 写真をプレビュー表示する。
	 */
	private void showPhotoPreview(TableView<? extends PhotoInfoHolder> tableView) {
		SubEventPhotoViewController controller = new SubEventPhotoViewController(
				tableView, false, true);

		// The dialog title is the file name from the selected row's photo info.
		String fileName = tableView.getSelectionModel().getSelectedItem()
				.getPhotoInfo().getName();
		UtilityDialog<SubEventPhotoViewController> dialog = new UtilityDialog<SubEventPhotoViewController>(
				controller, fileName);
		dialog.show(800, 600);
	}

	/**
	 * SubEventテーブルを初期化
	 */
	private void initSubEventTable() {
		nameTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
		itemNameColumn.setCellValueFactory(new PropertyValueFactory<>("itemName"));
		quantityColumn.setCellValueFactory(new PropertyValueFactory<>("quantity"));
		toggleButtonColumn.setCellValueFactory(new PropertyValueFactory<>("toggleButton"));
		// All rows are shown at first because stashSubEventSet starts empty in the constructor.
		subEventTableView.getItems().addAll(subEventTablePropertyList);
		// 行のスタイル
		subEventTableView.setRowFactory(getSubEventTableRowFactory());
	}

	/**
	 * subEventテーブルのrowFactoryを設定する。
	 *
	 * @return
	 */
	private Callback<TableView<OrderQuantityTableProperty>, TableRow<OrderQuantityTableProperty>> getSubEventTableRowFactory() {
		return new Callback<TableView<OrderQuantityTableProperty>, TableRow<OrderQuantityTableProperty>>() {

			@Override
			public TableRow<OrderQuantityTableProperty> call(final TableView<OrderQuantityTableProperty> param) {
				final TableRow<OrderQuantityTableProperty> tableRow = new TableRow<OrderQuantityTableProperty>() {

					@Override
					public void updateIndex(int i) {
						super.updateIndex(i);
						// Rows are reused for different indices, so the class is removed first;
						// otherwise a recycled row that moves from a grouping row to a photo row
						// would keep the grouping style.
						getStyleClass().remove("grouping-row");
						// Empty filler rows have an index outside the item list, so the range
						// check keeps get() in bounds.
						if (0 <= getIndex() && getIndex() < param.getItems().size()) {
							if (param.getItems().get(getIndex()).isSubEventRow()) {
								getStyleClass().add("grouping-row");
							}
						}
					}
				};
				return tableRow;
			}
		};
	}

	/**
	 * subEventのテーブルを更新
	 */
	private void refreshTableView() {
		// Grouping rows always pass so a collapsed sub-event can be expanded again. For example,
		// with A (2 photos) and B (3 photos) and B collapsed, the 7 rows become 4: A, A's two
		// photos, and B.
		List<OrderQuantityTableProperty> itemList = this.subEventTablePropertyList
				.stream().filter(property -> {
					if (property.isSubEventRow()) {
						return true;
					}
					return !stashSubEventSet
							.contains(property.getSubEvent().getName());
				}).collect(Collectors.toList());

		ObservableList<OrderQuantityTableProperty> items = subEventTableView.getItems();
		// Clearing and re-adding the items also makes the cells re-read quantities changed by the
		// apply actions.
		items.clear();
		items.addAll(itemList);
	}

	/**
	 * すべて展開ボタンの処理
	 *
	 * @param event
	 */
	@FXML
	private void allExpandButtonOnAction(ActionEvent event) {
		// 全subEvent・photo表示
		this.stashSubEventSet.clear();
		// Every grouping row is always visible, so updating only the current items reaches every
		// toggle; collapse-all passes true instead.
		changeToggleButtonIcon(false);
		refreshTableView();
	}

	/**
	 * すべて折り畳みボタンの処理。
	 *
	 * @param event
	 */
	@FXML
	private void allCollapseButtonOnAction(ActionEvent event) {
		// 全subEvent・photo非表示
		List<String> list = getTargetSubEventStream().map(SubEvent::getName)
				.collect(Collectors.toList());
		// Being a set, it ignores names that are already collapsed.
		this.stashSubEventSet.addAll(list);
		changeToggleButtonIcon(true);
		refreshTableView();
	}

	/**
	 * 全て適用ボタンの処理。
	 *
	 * @param actionEvent
	 */
	@FXML
	private void allApplyButtonOnAction(ActionEvent actionEvent) {
		this.subEventTablePropertyList.stream().forEach(p -> {
			if (!p.isSubEventRow()) {
				// The same value goes to every photo row, including rows hidden under collapsed
				// sub-events.
				p.setQuantity(NumberTextFieldUtils.getTextAsInteger(allApplyQualityField));
			}
		});
		refreshTableView();
		allApplyQualityField.setText("");
	}

	/**
	 * orderの全てのsubEventのStreamを取得する。
	 *
	 * @return
	 */
	private Stream<SubEvent> getTargetSubEventStream() {
		// The single source of sub-events, used both for building the rows and for collapse-all.
		return order.getAllSubEvent();
	}

	/**
	 * トグルボタンのアイコン変更
	 *
	 * @param isToOpen
	 */
	private void changeToggleButtonIcon(boolean isToOpen) {
		subEventTableView.getItems().forEach(property -> {
			if (property.isSubEventRow()) {
				property.getToggleButton().changeToggle(isToOpen);
			}
		});
	}

	/**
	 * バリデーション (注文枚数の入力チェック)
	 *
	 * @return
	 */
	private boolean validate() {

		// 枚数未入力
		OrderQuantityTableProperty quantityEmptyProperty = this.subEventTablePropertyList.stream().filter(p -> !p.isSubEventRow()).filter(p -> p.getQuantity() == null).findFirst().orElse(null);
		// Reports the first photo row in list order whose quantity is still null, using that
		// photo's name.
		if (quantityEmptyProperty != null) {
			showErrorDialog(String.format("%sの枚数が未入力です。", quantityEmptyProperty.getOrderPhotoInfo().getName()));
			return false;
		}

		// 枚数が0
		if (isAllZero()) {
			showErrorDialog("合計注文枚数が0枚です。");
			return false;
		}
		return true;
	}

	/**
	 * 編集対象の全注文枚数が0枚かどうか判定。
	 *
	 * @return 0枚のときtrue
	 */
	private boolean isAllZero() {
		// Sums the quantities of photo rows only; for example, quantities 0, 0 and 0 give true,
		// while 0 and 2 give false.
		return 0 == this.subEventTablePropertyList.stream().filter(p -> !p.isSubEventRow()).mapToInt(p -> p.getQuantity()).sum();
	}

	/**
	 * テーブルの入力内容をorderに保存
	 */
	private void saveToOrder() {
		// テーブルView→order
		this.subEventTablePropertyList.stream().filter(p -> !p.isSubEventRow()).forEach(p -> p.getOrderPhotoInfo()
				.setQuantity(p.getQuantity()));
	}

	@Override
	protected void transitionToNext() {

		// If validation fails, the error dialog has been shown and the screen stays where it is,
		// with nothing written to the order.
		if (validate()) {
			saveToOrder();
			// Saving happens first so that the next step sees the quantities on the order.
			super.transitionToNext();
		}
	}

}
