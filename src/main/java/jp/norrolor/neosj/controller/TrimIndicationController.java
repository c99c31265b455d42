/*
 * Builds the step screen where, for each sub-event whose sample setting has assemble trimming, the
 * user chooses whether the lab's trimming favours the person or the background. initialize first
 * writes PERSON into every photo that has no trimming type yet. It then builds one flat master
 * list: each sub-event's header row followed by its photo rows. The table shows a filtered copy of
 * that list. Collapsing a sub-event stores its name in stashSubEventSet, and refreshTableView
 * rebuilds the table items from the master list without that sub-event's photo rows. Header
 * buttons write the chosen type to all photos of their sub-event, and each photo row's magnifier
 * opens a preview dialog.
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
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.TrimIndicationType;
import jp.norrolor.neosj.common.ui.dialog.UtilityDialog;
import jp.norrolor.neosj.controller.dialog.TrimIndicationViewImgController;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.tableView.TrimIndicationTableProperty;

/**
 ※ subEvent -> サブイベントの略.
 */
public class TrimIndicationController extends StepController
{
	@FXML
	private Button allExpandButton;

	@FXML
	private TableView<TrimIndicationTableProperty> subEventTableView;

	@FXML
	private TableColumn<TrimIndicationTableProperty, HBox> nameTableColumn;

	@FXML
	private TableColumn<TrimIndicationTableProperty, HBox> trimIndicationColumn;

	@FXML
	private TableColumn<TrimIndicationTableProperty, Label> itemNameColumn;

	@FXML
	private TableColumn<TrimIndicationTableProperty, String> toggleButtonColumn;

	/** SubEventTableView のアイテム設定用リスト */
	private List<TrimIndicationTableProperty> subEventTablePropertyList;

	/** 非表示にするサブイベント名のセット */
	private Set<String> stashSubEventSet;

	private ItemInfoService itemInfoService = new ItemInfoService();


	public TrimIndicationController(Order order)
	{
		super(order);

		// The set starts empty, so every sub-event starts expanded. Names are the key, so
		// sub-events that share a name are hidden and shown together.
		stashSubEventSet = new HashSet<>();
	}


	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		super.initialize(location, resources);

		stepHeaderController.showNameChangeButton();

		// Defaults are written into the order before any row is created from it, so photo rows are
		// built from photos that already have a type.
		setDefaultValue();

		// The master list must exist before initSubEventTable copies it into the table items.
		createSubEventTablePropertyList();
		initSubEventTable();

		// 全展開ボタンにフォーカス
		Platform.runLater(() -> {
			// Focus is deferred because during initialize the button may not yet be in a shown
			// window, where a focus request could have no effect.
			allExpandButton.requestFocus();
		});
	}


	@Override
	protected String getScreenTitle()
	{
		return "ラボで写真をトリミングするときの作業方法の指定";
	}


	/**
	 * オーダーからトリミング指定のデフォルト値を設定する.
	 */
	private void setDefaultValue()
	{
		// This walks every sub-event of the menu's photo type, including ones without assemble
		// trimming that get no rows. Existing values are kept and only null becomes PERSON.
		order.getSubEventList(getPhotoType()).stream()
				.flatMap(subEvent -> subEvent.getAllOrderPhotoInfoStream())
				.forEach(orderPhotoInfo -> {
					if (orderPhotoInfo.getTrimIndication() == null)
					{
						orderPhotoInfo.setTrimIndication(TrimIndicationType.PERSON);
					}
				});
	}


	/**
	 * TableView用のProperty一覧を作成.
	 */
	private void createSubEventTablePropertyList()
	{
		// The order is header then photos. For example, sub-event A with two photos and B with one
		// give A, A1, A2, B, B1. refreshTableView only filters this list and never reorders it, so
		// this grouping is what the table shows.
		subEventTablePropertyList =
				getTargetSubEventStream().flatMap(subEvent -> {
					List<TrimIndicationTableProperty> list = new ArrayList<>();

					// サブイベントPropertyを作成して追加
					String itemId = subEvent.getGoodsSampleTypeSetting().getItemId();
					// The header's item is looked up by the order's menu type together with the
					// item id from the sub-event's sample setting.
					list.add(createSubEventTableProperty(
							subEvent,
							itemInfoService.getServiceItemById(order.getMenuType(), itemId)));

					// サブイベント内の写真Propertyを作成して追加
					list.addAll(createSubEventTableProperties(subEvent));

					return list.stream();
				}).collect(Collectors.toList());
	}


	/**
	 * サブイベント行用のTableViewPropertyを作成.
	 *
	 * @param subEvent ※ subEvent -> サブイベントの略.
	 * @param item     ※ item -> アイテムの略.
	 * @return TableViewPropertyModel
	 * @see TrimIndicationTableProperty#TrimIndicationTableProperty(SubEvent, Item)
	 */
	private TrimIndicationTableProperty createSubEventTableProperty(SubEvent subEvent, Item item)
	{
		TrimIndicationTableProperty property = new TrimIndicationTableProperty(subEvent, item);

		// After the toggle flips, a button that now reads isToOpen means the sub-event is
		// collapsed, so its name is stashed. Consuming the event keeps the click from also
		// reaching the row.
		property.getToggleButton().setOnMouseClicked(event -> {

			// EffectButton 切り替え
			property.getToggleButton().changeToggle();

			// stashSubEventSet 切り替え
			if (property.getToggleButton().isToOpen())
			{
				stashSubEventSet.add(subEvent.getName());
			}
			else
			{
				stashSubEventSet.remove(subEvent.getName());
			}

			// TableView 再描画
			refreshTableView();

			// MouseEvent 打ち止め
			event.consume();
		});

		// setPriority changes all photos of the sub-event, including collapsed ones, but only
		// refreshes rows currently in the table items. Hidden rows are refreshed later, when
		// refreshTableView runs again, because it refreshes every photo row it checks.
		property.getPersonPriorityButton()
				.setOnAction(event -> setPriority(TrimIndicationType.PERSON, subEvent));

		property.getBackgroundPriorityButton()
				.setOnAction(
						event -> setPriority(TrimIndicationType.BACKGROUND, subEvent));

		return property;
	}


	/**
	 * サブイベントに属する写真のTrimIndicationTypeを設定. / 対応するTableProperty再描画.
	 *
	 * @param trimIndicationType
	 * @param subEvent           ※ subEvent -> サブイベントの略.
	 */
	private void setPriority(TrimIndicationType trimIndicationType, SubEvent subEvent)
	{
		// 写真に設定
		subEvent.getAllOrderPhotoInfoStream().forEach(o -> o.setTrimIndication(trimIndicationType));

		// サブイベントに属する写真Propertyを再描画
		subEventTableView.getItems().stream()
				.filter(p -> p.getSubEvent() == subEvent)
				.forEach(TrimIndicationTableProperty::refresh);
	}


	/**
	 * 写真行用のTableViewProperty一覧を作成.
	 *
	 * @param subEvent ※ subEvent -> サブイベントの略.
	 * @see TrimIndicationTableProperty#TrimIndicationTableProperty(SubEvent, OrderPhotoInfo)
	 */
	private List<TrimIndicationTableProperty> createSubEventTableProperties(SubEvent subEvent)
	{
		// The sorted stream sets the order of photo rows under each header.
		Stream<OrderPhotoInfo> orderPhotoInfoStream = subEvent.getSortedOrderPhotoInfoStream();

		Stream<TrimIndicationTableProperty> tablePropertyStream =
				orderPhotoInfoStream.map(orderPhotoInfo -> {

					// Each photo row's magnifier opens the preview for that row's own photo.
					TrimIndicationTableProperty property =
							new TrimIndicationTableProperty(subEvent, orderPhotoInfo);

					// 虫眼鏡ボタンクリック時 (写真確認ダイアログ表示)
					property.getMagGlassButton()
							.setOnMouseClicked(event ->
									showTrimIndicationViewImgDialog(property.getOrderPhotoInfo()));
					return property;
				});

		return tablePropertyStream.collect(Collectors.toList());
	}


	/**
	 * SubEventTableView の初期化をおこなう.
	 */
	private void initSubEventTable()
	{
		// Property名とTableColumn名とを結び付け
		nameTableColumn.setCellValueFactory(
				new PropertyValueFactory<>("name"));
		// The string keys must match properties of TrimIndicationTableProperty.
		// PropertyValueFactory looks up a trimIndicationProperty() method or a getTrimIndication()
		// getter, and leaves the cell empty if neither exists.
		trimIndicationColumn.setCellValueFactory(
				new PropertyValueFactory<>("trimIndication"));
		itemNameColumn.setCellValueFactory(
				new PropertyValueFactory<>("itemName"));
		toggleButtonColumn.setCellValueFactory(
				new PropertyValueFactory<>("toggleButton"));

		// リスト内の各プロパティを TableView に登録
		subEventTableView.getItems().addAll(subEventTablePropertyList);

		// フィルター設定
		subEventTableView.setRowFactory(getSubEventTableRowFactory());
	}


	/**
	 * subEvent行のTableViewRow を構築する.
	 *
	 * @return TableViewRow
	 */
	private Callback<TableView<TrimIndicationTableProperty>, TableRow<TrimIndicationTableProperty>>
	getSubEventTableRowFactory()
	{
		// The returned factory is used for every row the table creates. It marks only header rows
		// with the grouping-row style class.
		return new Callback<TableView<TrimIndicationTableProperty>,
				TableRow<TrimIndicationTableProperty>>()
		{
			@Override
			public TableRow<TrimIndicationTableProperty> call(
					TableView<TrimIndicationTableProperty> param)
			{
				TableRow<TrimIndicationTableProperty> tableRow =
						new TableRow<TrimIndicationTableProperty>() {
							@Override
							public void updateIndex(int index)
							{
								super.updateIndex(index);
								// Rows are reused for different indexes as the table scrolls and
								// refreshes. Without this removal, a row that once showed a header
								// would keep the header style on a photo row.
								getStyleClass().remove("grouping-row");
								//条件式は実行順が大事
								if ((0 <= getIndex() && getIndex() < param.getItems().size()) &&
										param.getItems().get(getIndex()).isSubEventRow())
								{
									// Filler rows below the data get index -1 or an index past the
									// end, so the bounds test must pass before get is called.
									getStyleClass().add("grouping-row");
								}
							}};
				return tableRow;
			}
		};
	}


	/**
	 * 写真確認ダイアログを表示.
	 */
	private void showTrimIndicationViewImgDialog(OrderPhotoInfo photoInfo)
	{
		// The dialog controller is given the whole table view. The photo only supplies the dialog
		// title, and the dialog is shown at 800 by 600.
		TrimIndicationViewImgController controller =
				new TrimIndicationViewImgController(subEventTableView);

		UtilityDialog<TrimIndicationViewImgController> dialog =
				new UtilityDialog<>(controller, photoInfo.getName());

		dialog.show(800.0, 600.0);
	}


	/**
	 * SubEventTableView の再描画をおこなう.
	 * 非表示設定されたサブイベントをテーブル上から削除します.
	 */
	private void refreshTableView()
	{
		// 表示するリストを作成
		List<TrimIndicationTableProperty> itemList =

				subEventTablePropertyList.stream().
						filter(property -> {

							// subEvent行は表示
							if (property.isSubEventRow())
							{
								// Header rows always stay visible, so a collapsed sub-event can
								// still be reopened from its toggle.
								return true;
							}

							// 写真行を再描画
							property.refresh();

							// サブイベント名が stashSubEventSet に含まれていない場合は true
							return !stashSubEventSet.contains(property.getSubEvent().getName());

						}).collect(Collectors.toList());

		// テーブルアイテムをクリアして
		// 表示リストを追加
		ObservableList<TrimIndicationTableProperty> items = subEventTableView.getItems();
		// Clearing and re-adding replaces the contents of the same ObservableList that setPriority
		// and changeToggleButtonIcon iterate.
		items.clear();
		items.addAll(itemList);
	}


	/**
	 * Expand all empties the stash and sets every header toggle to the not-open state before the
	 * rebuild shows all photo rows.
	 */
	@FXML
	private void allExpandButtonOnAction(ActionEvent event)
	{
		// stashSubEventSet をクリア
		stashSubEventSet.clear();

		// EffectButton の全ToggleButtonを閉じる
		changeToggleButtonIcon(false);

		// TableView 再描画
		refreshTableView();
	}


	@FXML
	private void allCollapseButtonOnAction(ActionEvent event)
	{
		// stashSubEventSet に全サブイベントを一時追加
		List<String> list =
				getTargetSubEventStream().map(SubEvent::getName).collect(Collectors.toList());
		// Only the names of target sub-events are added. Their headers remain visible, so each one
		// can be reopened on its own.
		stashSubEventSet.addAll(list);

		// EffectButton の全ToggleButtonを開く
		changeToggleButtonIcon(true);

		// TableView 再描画
		refreshTableView();
	}


	/**
	 * 各ToggleButtonのアイコンを指定された状態に変更.
	 *
	 * @param isToOpen true を指定すると、全ToggleButtonが開いた状態に変更されます.
	 */
	private void changeToggleButtonIcon(boolean isToOpen)
	{
		// Only displayed items are iterated. This still reaches every header, because headers are
		// never filtered out.
		subEventTableView.getItems().forEach(property -> {
			if (property.isSubEventRow())
			{
				property.getToggleButton().changeToggle(isToOpen);
			}
		});
	}


	/**
	 * トリミング対象のサブイベントを stream で返す.
	 *
	 * @return トリミング対象のサブイベントのStream
	 */
	private Stream<SubEvent> getTargetSubEventStream()
	{
		// This filter defines which sub-events get rows. Every method that builds or collapses
		// rows goes through it.
		return order.getSubEventList(getPhotoType()).stream()
				.filter(subEvent -> subEvent.getGoodsSampleTypeSetting().isAssembleTrimming());
	}


	/**
	 * メニューの種類に対応する PhotoType を返す.
	 *
	 * @return PhotoType
	 */
	private PhotoType getPhotoType()
	{
		// Group-photo menus use GROUP_PHOTO, and every other menu type uses GROUP.
		return order.getMenuType().isGroupPhoto() ?
				PhotoType.GROUP_PHOTO :
				PhotoType.GROUP;
	}
}
