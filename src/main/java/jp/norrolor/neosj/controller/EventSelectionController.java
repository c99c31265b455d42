/*
 * Screen for choosing which event an order is submitted to. On initialization it fetches the event
 * list for the order's menu type through the API, fills a searchable table, and restores the
 * event, sample number mode and event mark already in the order. Every table selection change
 * reruns refreshView, which switches between the selected and unselected panes, shows the event's
 * details and resets mode and mark to defaults, so any restore must come after selecting the row.
 * On Next the choices are written into the order, the event's status is fetched, and a resend
 * confirmation is asked when isBeforeSent is false.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import jp.norrolor.neosj.common.entity.api.eventList.ApiFetchEventListResponse;
import jp.norrolor.neosj.common.entity.api.eventStatus.ApiGetEventStatusResponse;
import jp.norrolor.neosj.common.entity.api.eventStatus.EventStatus;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.info.shop.Group;
import jp.norrolor.neosj.common.entity.info.shop.ShopInfo;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.event.EventMark;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.ui.dialog.OrderResendingConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.feature.tableView.EventTableProperty;
import jp.norrolor.neosj.feature.tableView.ResizePolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 「選択」画面コントローラー.
 */
public class EventSelectionController extends StepController {

	private static Logger logger = LoggerFactory.getLogger(EventSelectionController.class);

	@FXML
	private TextField searchTextField;

	@FXML
	private TableView<EventTableProperty> eventTableView;
	@FXML
	private TableColumn<EventTableProperty, String> idEventTableColumn;
	@FXML
	private TableColumn<EventTableProperty, String> orderStartDateEventTableColumn;
	@FXML
	private TableColumn<EventTableProperty, String> eventTitleEventTableColumn;

	@FXML
	private StackPane unSelectedPane;

	@FXML
	private SplitPane selectedPane;

	@FXML
	private Pane eventSettingPane;

	@FXML
	private VBox eventSettingBox;

	@FXML
	private ToggleGroup sampleNumberToggleGroup;

	@FXML
	private ToggleButton sampleNumberAutoToggleButton;

	@FXML
	private ToggleButton sampleNumberFileToggleButton;

	@FXML
	private Pane eventMarkPane;

	@FXML
	private ComboBox<String> eventMarkComboBox;

	@FXML
	private VBox eventInfoBox;

	@FXML
	private Text eventNameLabel;

	@FXML
	private Text eventGroupNameLabel;

	@FXML
	private Text orderStartDateLabel;

	@FXML
	private TextFlow sampleNumberInfo;

	@FXML
	private Text sampleNumberModeLabel;

	@FXML
	private TextFlow eventMarkInfo;

	@FXML
	private Text eventMarkLabel;

	@FXML
	private Label selectTitleLabel;

	// APIから取得したイベント一覧
	private List<Event> events;

	// イベントマーク一覧
	private static final List<String> EVENT_MARK_LIST = EventMark.getValueList();

	// API電文処理
	private NeosApi neosApi = new NeosApi();

	// イベント
	private Event tempEvent;
	// サンプル番号を生成するかどうかのモード
	private SampleNoMode tempSampleNoMode;
	// デフォルト設定ファイル
	private BasicDefaultConfig config;

	public EventSelectionController(Order order) {
		super(order);

		// The order's event and mode are captured at construction; config is read once here and
		// supplies the defaults used by refreshView and the event mark switch in initView.
		tempEvent = order.getEvent();
		tempSampleNoMode = order.getSampleNoMode();
		config = BasicDefaultConfig.load();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);

		// イベント一覧の読み込み
		loadEventXml();

		// The events list must already be loaded, since the table is filled from it.
		initEventTable();

		initToggleButtons();
		initEventMarkComboBox();

		initView();

		// Restoring runs last because selecting the order's row fires the selection listener,
		// whose refreshView would otherwise overwrite the restored mode and mark with defaults.
		loadOrder();
	}

	@Override
	protected String getScreenTitle() {
		return "入稿するイベントの選択";
	}

	/**
	 * イベント一覧のロード
	 */
	private void loadEventXml() {
		try {
			// APIでイベント一覧を読込
			ApiFetchEventListResponse response = neosApi.fetchEventList(order.getMenuType());
			// On an API error or an exception the list becomes empty rather than null, so the
			// table and search still work with no rows.
			if (response.isError()) {
				showErrorDialog(response.getDisplayErrorMessage());
				events = new ArrayList<>();
				return;
			}
			this.events = response.getResult();
		} catch (Exception e) {
			logger.error("通信時にエラーが発生しました", e);
			// ネットワークエラー
			this.showErrorDialog("通信時にエラーが発生しました");
			this.events = new ArrayList<>();
		}
	}

	private void initEventTable() {
		idEventTableColumn.setCellValueFactory(new PropertyValueFactory<EventTableProperty, String>("id"));
		orderStartDateEventTableColumn
				.setCellValueFactory(new PropertyValueFactory<EventTableProperty, String>("orderStartDate"));
		eventTitleEventTableColumn
				.setCellValueFactory(new PropertyValueFactory<EventTableProperty, String>("eventTitle"));

		// リサイズポリシーを設定
		ResizePolicy.setLastColumnResizePolicy(eventTableView);

		// An empty label replaces the default text the table shows when it has no rows.
		eventTableView.setPlaceholder(new Label(""));

		// 取得したイベントを表に反映
		eventTableView.getItems().addAll(getEventTableItems());

		// イベントの選択が変更されたら
		eventTableView
				.getSelectionModel()
				.selectedItemProperty()
				.addListener((observable, oldSelection, newSelection) -> selectedEventOnChange(
						observable,
						oldSelection,
						newSelection));
	}

	/**
	 * The group is kept from losing its selection, so getSampleNoMode normally finds one of the
	 * two buttons selected; each change updates the mode label.
	 */
	private void initToggleButtons() {
		// ToggleButtonが非選択にならないようにする
		ToggleUtils.addListenerRejectNonSelected(sampleNumberToggleGroup);

		// ToggleButtonが押されたとき
		sampleNumberToggleGroup.selectedToggleProperty().addListener(
				(observable, oldValue, newValue) -> refreshSampleNoView());
	}

	private void initEventMarkComboBox() {
		// イベントマークの選択肢をComboBoxに反映
		eventMarkComboBox.setItems(FXCollections.observableArrayList(EVENT_MARK_LIST));

		// ComboBoxが変更されたとき
		eventMarkComboBox
				.valueProperty()
				.addListener(
						(observable, oldValue, newValue) -> refreshEventMarkView());
	}

	private void initView() {
		// 保存ボタンは非表示にする
		saveButton.setVisible(false);

		// イベントマーク未使用の場合は非表示
		if (!isEventMarkUsed()) {
			// The mark pane is removed rather than hidden, so it takes no layout space; the combo
			// box still holds a mark, and saveToOrder writes it to the event.
			eventSettingBox.getChildren().remove(eventMarkPane);
		}

		// Nothing is selected yet, so this disables Next and shows the unselected pane; the focus
		// request after it is queued with Platform.runLater so it runs after initialization
		// finishes.
		refreshView();

		// 検索欄にフォーカス
		Platform.runLater(() -> searchTextField.requestFocus());
	}

	private boolean isEventMarkUsed() {
		return config.getBasicConfig().getIsEventMarkUsed();
	}

	private List<EventTableProperty> getEventTableItems() {
		return this.events
				.stream()
				.map(EventTableProperty::new)
				.collect(Collectors.toList());
	}

	private void selectedEventOnChange(
			ObservableValue<? extends EventTableProperty> observable,
			EventTableProperty oldSelection,
			EventTableProperty newSelection) {
		// 画面初期化
		refreshView();
	}

	@FXML
	private void searchTextFieldOnAction(ActionEvent event) {
		// 検索
		searchButtonOnAction(null);
	}

	@FXML
	private void searchButtonOnAction(ActionEvent event) {
		// The selection is remembered first because clearing the rows drops it and fires the
		// listener with null.
		Event tempEvent = getSelectedEvent();

		List<EventTableProperty> items = searchByConditions();

		// 検索結果を表に反映
		eventTableView.getItems().clear();
		// Re-selecting by id selects nothing when the remembered event was filtered out; when it
		// is found, the listener runs refreshView again, which resets mode and mark to their
		// defaults.
		eventTableView.getItems().addAll(items);

		// 選択状態を復元
		setSelectedEvent(tempEvent);
	}

	@FXML
	private void clearButtonOnAction(ActionEvent event) {
		searchTextField.setText("");

		// 検索
		searchButtonOnAction(event);
	}

	private List<EventTableProperty> searchByConditions() {
		Stream<Event> searchResults = events
				.stream()
				.filter(event -> {
					// The text is read for each event inside the filter; an empty text matches
					// every event, since String.contains of an empty string is true.
					String searchText = searchTextField.getText();
					// Matching is a case-sensitive substring test on id, group or name; the id is
					// used without a null check, while a null group or name simply does not match.
					boolean containsId = event.getId().contains(searchText);
					boolean containsGroup = event.getGroup() != null && event.getGroup().contains(searchText);
					boolean containsName = event.getName() != null && event.getName().contains(searchText);

					return containsId ||
							containsGroup ||
							containsName;
				});
		return searchResults
				.map(EventTableProperty::new)
				.collect(Collectors.toList());
	}

	/**
	 * イベント選択時に表示を変更.
	 */
	private void refreshView() {
		// 未選択状態
		if (getSelectedEvent() == null) {
			// 次へボタンを無効化
			nextButton.setDisable(true);

			// 未選択状態の表示
			unSelectedPane.setVisible(true);
			selectedPane.setVisible(false);
		} else {
			// 次へボタンを有効化
			nextButton.setDisable(false);

			// 選択状態の表示
			unSelectedPane.setVisible(false);
			selectedPane.setVisible(true);
			// Defaults are applied on every selection, including programmatic ones, so loadOrder
			// must set mode and mark after selecting the row.
			refreshEventInfoView();

			// イベント設定をデフォルトに戻す
			setSampleNoMode(config.getBasicConfig().getSampleNoMode());
			setEventMark(EventMark.NONE);
		}
	}

	/**
	 * イベント情報を更新.
	 */
	private void refreshEventInfoView() {
		Event event = getSelectedEvent();
		eventGroupNameLabel.setText(event.getGroup());
		eventNameLabel.setText(event.getName());
		orderStartDateLabel.setText(
				this.formatOrderStartDate(event.getOrderStartDateTime()));
	}

	/**
	 * 写真番号の付与方式を更新.
	 */
	private void refreshSampleNoView() {
		sampleNumberModeLabel.setText(this.getSampleNoMode().getLabel());
	}

	/**
	 * イベントマークを更新.
	 */
	private void refreshEventMarkView() {
		eventMarkLabel.setText(this.getEventMark().getValue());
	}

	private String formatOrderStartDate(LocalDateTime orderStartDateTime) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		// The pattern gives a four-digit year, then two-digit month and day, separated by slashes.
		return orderStartDateTime.format(formatter);
	}

	/**
	 * 「戻る」がクリックされたときの処理.
	 */
	@Override
	public void transitionToBack() {
		this.transitionToTop();
	}

	/**
	 * 「次へ」がクリックされたときの処理.
	 */
	@Override
	public void transitionToNext() {
		// The order is updated before the status check, so it keeps the new choices even if the
		// user stays here after an error or a declined resend.
		saveToOrder();

		// 入稿状況の確認
		EventStatus eventStatus = fetchEventStatus();
		// A null status means the fetch failed and an error dialog has already been shown.
		if (eventStatus == null) {
			return;
		}
		// When isBeforeSent is false, moving on requires confirming OrderResendingConfirmDialog;
		// declining keeps the user on this screen.
		if (!eventStatus.isBeforeSent()) {
			OrderResendingConfirmDialog dialog = new OrderResendingConfirmDialog();

			if (!dialog.confirm()) {
				return;
			}
		}

		// 次へ
		super.transitionToNext();
	}

	/**
	 * orderのデータを各画面に反映.
	 */
	private void loadOrder() {
		// setSelectedEvent fires refreshView, which resets the defaults, so the order's mode and
		// mark are applied only after it.
		if (order.hasEvent()) {
			setSelectedEvent(order.getEvent());
			setSampleNoMode(order.getSampleNoMode());
			setEventMark(order.getEvent().getMark());
		}
	}

	/**
	 * 各画面のデータをorderに保存.
	 */
	private void saveToOrder() {
		// イベント情報
		Event event = getSelectedEvent();

		// 注文名
		Stream<String> eventNameParts = Stream.of(event.getGroup(), event.getName());
		// Group and name are joined with a space, skipping null parts: group "G" and name "N" give
		// "G N", and a null group gives just "N".
		order.setName(eventNameParts.filter(Objects::nonNull).collect(Collectors.joining(" ")));

		// イベント情報に追加情報をセット
		order.setEvent(event);
		order.getEvent().setMark(getEventMark());
		// The eventer id is looked up from the shop info each time the order is saved.
		order.getEvent().setEventerId(findEventerId());

		// 写真番号モード
		order.setSampleNoMode(getSampleNoMode());

		// サンプルのみの場合は受付開始・終了を設定しない
		if (order.getEvent().getEventType().isOnlySample()) {
			// Sample-only events carry no order start or end date.
			order.getEvent().setOrderStartDateTime(null);
			order.getEvent().setOrderEndDate(null);
		}

		// メニューカテゴリをセットし直す必要があるため消去
		order.clearMiddleCategoryListMap();

		// 採番されるのでDefaultにしておく
		order.setSampleNoAssigned(false);
	}

	private String findEventerId() {
		// グループ一覧
		ShopInfo shopInfo = ShopInfo.load();
		// pcUseFlgの値が1のグループのID
		Group targetGroup = shopInfo.getGroup()
				.stream()
				.filter(group -> group.getPcUseFlg() == 1)
				.findFirst()
				.orElse(null);

		// The first group with pcUseFlg 1 supplies the id; if no group has it, an empty string is
		// stored.
		return Objects.isNull(targetGroup) ? "" : targetGroup.getId();
	}

	private EventStatus fetchEventStatus() {
		try {
			ApiGetEventStatusResponse response = neosApi.fetchEventStatus(order.getEvent().getId());

			if (response.isError()) {
				this.showErrorDialog(response.getDisplayErrorMessage());
				return null;
			}

			return response.getResult().getEvent().getStatus();
		} catch (Exception e) {
			// Any exception, including one raised while reading the nested result, ends in this
			// generic dialog and a null status.
			this.showErrorDialog("通信エラーが発生しました");
			return null;
		}
	}

	private void setSampleNoMode(SampleNoMode value) {
		// A null value or any other mode leaves the current toggle selection unchanged.
		if (SampleNoMode.AUTO.equals(value)) {
			sampleNumberToggleGroup.selectToggle(sampleNumberAutoToggleButton);
		} else if (SampleNoMode.FILE.equals(value)) {
			sampleNumberToggleGroup.selectToggle(sampleNumberFileToggleButton);
		}
	}

	private SampleNoMode getSampleNoMode() {
		if (sampleNumberAutoToggleButton.isSelected()) {
			return SampleNoMode.AUTO;
		}

		if (sampleNumberFileToggleButton.isSelected()) {
			return SampleNoMode.FILE;
		}

		// Null is returned only when neither button is selected.
		return null;
	}

	private void setEventMark(EventMark value) {
		// The mark is selected by its string value, matching the EVENT_MARK_LIST entries, and
		// getEventMark maps that string back with EventMark.getBy.
		eventMarkComboBox.getSelectionModel().select(value.getValue());
	}

	private EventMark getEventMark() {
		return EventMark.getBy(eventMarkComboBox.getValue());
	}

	// eventからテーブルの選択を設定
	private void setSelectedEvent(Event value) {
		if (value == null) {
			eventTableView.getSelectionModel().clearSelection();
			return;
		}

		// Matches by event id against the rows currently shown, so an event that is filtered out
		// finds no row, null is selected and nothing ends up selected.
		EventTableProperty property = eventTableView.getItems()
				.stream()
				.filter(p -> p.getEvent().getId().equals(value.getId()))
				.findFirst()
				.orElse(null);

		eventTableView.getSelectionModel().select(property);
	}

	private Event getSelectedEvent() {
		EventTableProperty property = eventTableView.getSelectionModel().getSelectedItem();
		if (property == null) {
			return null;
		}
		return property.getEvent();
	}
}
