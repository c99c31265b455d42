/*
 * Shows an order's sub-events with an editable start sample number per row and numbers each
 * sub-event's photos consecutively from that start. Editing a start field or opening the screen
 * runs assignSampleNo, which rewrites every photo's sample number, flags sub-events whose number
 * ranges overlap, and reloads the photo tables for the selected sub-event. Selecting a sub-event
 * fills the order-photo table, and selecting an order photo fills the absentee-photo table, which
 * is only shown for GROUP sub-events outside quick upload. Moving forward first runs validateData
 * and stops on the first error message.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.common.ui.dialog.UtilityDialog;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.controller.dialog.SubEventNameInputDialogController;
import jp.norrolor.neosj.controller.dialog.SubEventPhotoViewController;
import jp.norrolor.neosj.feature.tableView.AbsenteePhotoTableProperty;
import jp.norrolor.neosj.feature.tableView.OrderPhotoTableProperty;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;
import jp.norrolor.neosj.feature.tableView.SampleNumConfirmSubEventTableProperty;
import jp.norrolor.neosj.feature.tableView.servise.PhotoTableViewService;
import jp.norrolor.neosj.feature.tableView.servise.SubEventTableViewService;

public class SampleNumConfirmController extends StepController {
	@FXML
	private TableView<SampleNumConfirmSubEventTableProperty> subEventTableView;

	@FXML
	private TableColumn<SampleNumConfirmSubEventTableProperty, String> nameSubEventTableColumn;

	@FXML
	private TableColumn<SampleNumConfirmSubEventTableProperty, String> photoNumberSubEventTableColumn;

	@FXML
	private TableColumn<SampleNumConfirmSubEventTableProperty, Node> startSampleNoSubEventTableColumn;

	@FXML
	private TableColumn<SampleNumConfirmSubEventTableProperty, Integer> endSampleNoSubEventTableColumn;

	@FXML
	private TableColumn<SampleNumConfirmSubEventTableProperty, HBox> buttonSubEventTableColumn;

	@FXML
	private TableView<OrderPhotoTableProperty> orderPhotoTableView;

	@FXML
	private TableColumn<OrderPhotoTableProperty, Integer> sampleNoOrderPhotoTableColumn;

	@FXML
	private TableColumn<OrderPhotoTableProperty, String> nameOrderPhotoTableColumn;

	@FXML
	private TableColumn<OrderPhotoTableProperty, HBox> buttonOrderPhotoTableColumn;

	@FXML
	private TableView<AbsenteePhotoTableProperty> absenteePhotoTableView;

	@FXML
	private TableColumn<AbsenteePhotoTableProperty, String> nameAbsenteePhotoTableColumn;

	@FXML
	private TableColumn<AbsenteePhotoTableProperty, HBox> buttonAbsenteePhotoTableColumn;

	@FXML
	public SplitPane photoTableSplitPane;

	@FXML
	private AnchorPane absenteePhotoInfoAnchorPane;

	/**
	 * Holds the sub-event selection and the full row list that assignSampleNo and validateData
	 * iterate, so it must exist before initDisplay adds rows.
	 */
	private SubEventTableViewService<SampleNumConfirmSubEventTableProperty> subEventTableViewService;

	private PhotoTableViewService<OrderPhotoTableProperty, OrderPhotoInfo> orderPhotoTableViewService;

	private PhotoTableViewService<AbsenteePhotoTableProperty, AbsenteePhotoInfo> absenteePhotoTableViewService;

    /**
     * Sample numbers may have at most this many digits, matching the 999999 upper bound given to
     * the start-number formatter.
     */
    private static final int MAX_SAMPLE_NO_LENGTH = 6;

	public SampleNumConfirmController(Order order) {
		super(order);
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The init calls run in this order because initDisplay adds rows through services created
		// by the three table setups, and assignSampleNo needs those rows to exist.
		super.initialize(location, resources);
		this.initSubEventTable();
		this.initOrderPhotoTable();
		this.initAbsenteePhotoTable();
		this.initDisplay();
		this.assignSampleNo();
	}

	@Override
	protected String getScreenTitle() {
		return "見本番号の確認";
	}

	private void initSubEventTable() {
		this.nameSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
		this.photoNumberSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("photoNumber"));
		this.startSampleNoSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("startSampleNo"));
		this.endSampleNoSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("endSampleNo"));
		this.buttonSubEventTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
		this.subEventTableView.setRowFactory(this.getSubEventTableRowFactory());
		// Row selection is routed through subEventSelectOnChange so grouping rows can be ignored
		// and the photo tables reloaded only on a real change.
		this.subEventTableView.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
			this.subEventSelectOnChange(newSelection);
		});
		this.subEventTableViewService = new SubEventTableViewService<>(this.subEventTableView);
	}

	private void initOrderPhotoTable() {
		this.sampleNoOrderPhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("sampleNo"));
		this.nameOrderPhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
		this.buttonOrderPhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
		this.orderPhotoTableViewService = new PhotoTableViewService<>(this.orderPhotoTableView);
		this.orderPhotoTableView.setPlaceholder(new Label(""));
		this.orderPhotoTableView.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
			this.orderPhotoSelectOnChange(newSelection);
		});
	}

	private void initAbsenteePhotoTable() {
		this.nameAbsenteePhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
		this.buttonAbsenteePhotoTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
		this.absenteePhotoTableViewService = new PhotoTableViewService<>(this.absenteePhotoTableView);
		this.absenteePhotoTableView.setPlaceholder(new Label(""));
		// For quick upload the absentee pane is removed here for good; the GROUP branch of
		// changeSelectedSubEvent returns before it could add it back.
		if (this.order.getMenuType().isQuickUpload()) {
			this.photoTableSplitPane.getItems().remove(this.absenteePhotoInfoAnchorPane);
		}
	}

	private void initDisplay() {
		this.subEventTableViewService.setGroupingType(1);
		this.subEventTableViewService.clear();
		List<PhotoType> photoTypeList = this.order.getAllPhotoType();
		// Photo-type grouping rows are added SNAP first, then GROUP, and only for types the order
		// contains; sub-event rows follow.
		if (photoTypeList.contains(PhotoType.SNAP)) {
			this.subEventTableViewService.addPhotoTypeGroupingRow(new SampleNumConfirmSubEventTableProperty(PhotoType.SNAP));
		}
		if (photoTypeList.contains(PhotoType.GROUP)) {
			this.subEventTableViewService.addPhotoTypeGroupingRow(new SampleNumConfirmSubEventTableProperty(PhotoType.GROUP));
		}
		this.order.getAllSubEvent().forEach(subEvent -> this.addSubEventTableRow(subEvent));
		// Passing a typed null picks the SubEvent overload; a bare null literal would be ambiguous
		// between the String and SubEvent versions.
		SubEvent subEvent = null;
		this.changeSelectedSubEvent(subEvent);
		// The focus request is queued to run later on the FX thread, after initialization has
		// returned.
		Platform.runLater(() -> {
			this.subEventTableView.requestFocus();
		});
	}

	/**
	 * Photo-type grouping rows are ignored outright, so they never become the recorded selection.
	 */
	public void subEventSelectOnChange(SampleNumConfirmSubEventTableProperty selected) {
		// グルーピング行には選択を移動させず、処理を終了する。
		if (selected != null && selected.isPhotoTypeGroupingRow()) {
			return;
		}
		SubEvent subEvent = null;
		String subEventName = null;
		// A cleared selection or a middle-category grouping row maps to a null sub-event, and is
		// dropped entirely while the service is stashing its selection.
		if (selected == null || selected.isMiddleCategoryGroupingRow()) {
			// 選択が退避中の場合は処理を終了する。
			if (this.subEventTableViewService.isStashing()) {
				return;
			}
		}
		else {
			subEvent = selected.getSubEvent();
			subEventName = subEvent.getName();
		}
		// When the service already reports this sub-event (or null) as selected, only the selected
		// row is updated and the photo tables are not rebuilt.
		if (this.subEventTableViewService.isSelected(subEvent)) {
			this.subEventTableViewService.setSelected(selected);
			return;
		}
		this.subEventTableViewService.setSelected(selected);
		this.changeSelectedSubEvent(subEvent);
	}

	public void orderPhotoSelectOnChange(OrderPhotoTableProperty selected) {
		OrderPhotoInfo photoInfo = null;
		if (selected != null) {
			photoInfo = selected.getPhotoInfo();
		}
		// Reselecting the photo already recorded does nothing, so the absentee table is not
		// rebuilt needlessly.
		if (this.orderPhotoTableViewService.isSelected(photoInfo)) {
			return;
		}
		this.orderPhotoTableViewService.setSelectedPhotoInfo(photoInfo);
		this.changeSelectedOrderPhotoInfo(photoInfo);
	}

	private void changeSelectedSubEvent(String subEventName) {
		final SubEvent subEvent = this.order.getSubEvent(subEventName);
		this.orderPhotoTableView.getItems().clear();
		this.absenteePhotoTableView.getItems().clear();
		if (subEvent == null) {
			return;
		}
		subEvent.getSortedOrderPhotoInfoStream().forEach(p -> this.addOrderPhotoTableRow(p));
		this.orderPhotoTableViewService.select(subEvent.getSortedOrderPhotoInfoStream().findFirst().orElse(null));
		if (PhotoType.SNAP.equals(subEvent.getPhotoType())) {
			if (this.photoTableSplitPane.getItems().contains(this.absenteePhotoInfoAnchorPane)) {
				this.photoTableSplitPane.getItems().remove(this.absenteePhotoInfoAnchorPane);
			}
		}
		else if (PhotoType.GROUP.equals(subEvent.getPhotoType())) {
			if (this.order.getMenuType().isQuickUpload()) {
				return;
			}
			if (!this.photoTableSplitPane.getItems().contains(this.absenteePhotoInfoAnchorPane)) {
				this.photoTableSplitPane.getItems().add(this.absenteePhotoInfoAnchorPane);
			}
		}
	}

	/**
	 * Both photo tables are cleared first, so a null sub-event leaves them empty.
	 */
	private void changeSelectedSubEvent(SubEvent subEvent) {
		this.orderPhotoTableView.getItems().clear();
		this.absenteePhotoTableView.getItems().clear();
		if (subEvent == null) {
			return;
		}
		// The sorted stream is requested twice because a Java stream can be consumed only once;
		// the second supplies the first photo, or null when there are none.
		subEvent.getSortedOrderPhotoInfoStream().forEach(p -> this.addOrderPhotoTableRow(p));
		this.orderPhotoTableViewService.select(subEvent.getSortedOrderPhotoInfoStream().findFirst().orElse(null));
		// SNAP sub-events hide the absentee pane; GROUP sub-events show it again unless the order
		// is quick upload.
		if (PhotoType.SNAP.equals(subEvent.getPhotoType())) {
			if (this.photoTableSplitPane.getItems().contains(this.absenteePhotoInfoAnchorPane)) {
				this.photoTableSplitPane.getItems().remove(this.absenteePhotoInfoAnchorPane);
			}
		}
		else if (PhotoType.GROUP.equals(subEvent.getPhotoType())) {
			if (this.order.getMenuType().isQuickUpload()) {
				return;
			}
			if (!this.photoTableSplitPane.getItems().contains(this.absenteePhotoInfoAnchorPane)) {
				this.photoTableSplitPane.getItems().add(this.absenteePhotoInfoAnchorPane);
			}
		}
	}

	private void changeSelectedOrderPhotoInfo(OrderPhotoInfo orderPhotoInfo) {
		this.absenteePhotoTableView.getItems().clear();
		if (orderPhotoInfo == null) {
			return;
		}
		// 写真の属するサブイベントが選択されていない場合は欠席者写真を表示しない
		if (!this.subEventTableViewService.isSelected(orderPhotoInfo.getSubEvent())) {
			return;
		}
		orderPhotoInfo.getReadOnlyAbsenteePhotoList().forEach(p -> this.addAbsenteePhotoTableRow(p));
	}

	private void addSubEventTableRow(SubEvent subEvent) {
		SampleNumConfirmSubEventTableProperty subEventTableProperty = new SampleNumConfirmSubEventTableProperty(subEvent);
		// The rename label opens the name dialog for this row's sub-event.
		subEventTableProperty.getRenameLabel().setOnMouseClicked(event -> this.showSubEventNameInputDialog(subEvent));
		this.setStartSampleNoTextFieldEvents(subEventTableProperty);
		this.subEventTableViewService.addRow(subEventTableProperty);
	}

	private void setStartSampleNoTextFieldEvents(SampleNumConfirmSubEventTableProperty subEventTableProperty) {
		TextField textField = subEventTableProperty.getStartSampleNoTextField();
		// The field accepts 1 to 999999 and is given assignSampleNo for both callbacks, so edits
		// renumber all sub-events.
		NumberTextFieldUtils.setNumTextFormatter(textField, 1, 999999, this::assignSampleNo, this::assignSampleNo);
		textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> arg0, final Boolean oldPropertyValue, final Boolean newPropertyValue) {
				// Gaining focus selects the field's own sub-event, so its photos are shown while
				// its start number is being edited.
				if (newPropertyValue) {
					// フォーカスを獲得した場合、このテキストフィールドの行のサブイベントを選択する。
					SampleNumConfirmController.this.subEventTableViewService.select(subEventTableProperty.getSubEvent());
				}
			}
		});
	}

	/**
	 * Renumbers all sub-events, then checks overlaps. First pass: an empty start field counts as
	 * 1, otherwise non-digits are stripped before parsing, so "1,000" gives 1000; photos are
	 * numbered upward from there in sorted order, and each duplicate flag is reset.
	 */
	private void assignSampleNo() {
		int startNo;
		for (SampleNumConfirmSubEventTableProperty property : this.subEventTableViewService.getAllPropertyList()) {
			if (property.getStartSampleNoTextField().getText().equals("")) {
				startNo = 1;
			}
			else {
				startNo = Integer.valueOf(property.getStartSampleNoTextField().getText().replaceAll("[^0-9]", ""));
			}
			AtomicInteger sampleNo = new AtomicInteger(startNo);
			property.getSubEvent().getSortedOrderPhotoInfoStream().forEach(p -> p.setSampleNo(sampleNo.getAndIncrement()));
			property.setDuplicate(false);
		}
		// Second pass compares each row only with rows after it, since fromIndex grows by one per
		// outer step, so every pair is checked once.
		int fromIndex = 1;
		List<SampleNumConfirmSubEventTableProperty> list = this.subEventTableViewService.getAllPropertyList();
		for (SampleNumConfirmSubEventTableProperty property : list) {
			int min = property.getSubEvent().getMinSampleNumber();
			int max = property.getSubEvent().getMaxSampleNumber();
			for (int i = fromIndex; i < list.size(); i++) {
				SampleNumConfirmSubEventTableProperty targetProperty = list.get(i);
				int targetMin = targetProperty.getSubEvent().getMinSampleNumber();
				int targetMax = targetProperty.getSubEvent().getMaxSampleNumber();
				// Closed ranges overlap when each starts no later than the other ends: A numbered
				// 1 to 3 and B numbered 3 to 4 give 3 <= 3 and 1 <= 4, so both are flagged.
				if (targetMin <= max && min <= targetMax) {
					property.setDuplicate(true);
					targetProperty.setDuplicate(true);
				}
			}
			// Refreshing each row lets the row factory restyle duplicates with the error class.
			property.refresh();
			fromIndex++;
		}
		// The selected sub-event's photo tables are rebuilt so the new sample numbers appear.
		SubEvent selectedSubEvent = this.subEventTableViewService.getSelectedSubEvent();
		if (selectedSubEvent != null) {
			this.changeSelectedSubEvent(selectedSubEvent);
		}
	}

	private void addOrderPhotoTableRow(OrderPhotoInfo photoInfo) {
		// Order-photo rows are built with false and absentee rows with true as the second
		// constructor argument.
		OrderPhotoTableProperty property = new OrderPhotoTableProperty(photoInfo, false);
		property.getViewButton().setOnMouseClicked(event -> this.showPhotoPreview(this.orderPhotoTableView));
		this.orderPhotoTableViewService.addRow(property);
	}

	private void addAbsenteePhotoTableRow(AbsenteePhotoInfo photoInfo) {
		AbsenteePhotoTableProperty property = new AbsenteePhotoTableProperty(photoInfo, true);
		property.getViewButton().setOnMouseClicked(event -> this.showPhotoPreview(this.absenteePhotoTableView));
		this.absenteePhotoTableViewService.addRow(property);
	}

	private void showSubEventNameInputDialog(SubEvent subEvent) {
		SubEventNameInputDialogController dialogController = new SubEventNameInputDialogController(this.order, subEvent);
		ModalDialog<SubEventNameInputDialogController> loader = new ModalDialog<>(dialogController);
		loader.show();
		// The entered name is read once show returns and applied only when the dialog reports
		// EDIT; any other result leaves the sub-event unchanged.
		String subEventName = dialogController.getName();
		if (dialogController.getResultType().equals(SubEventNameInputDialogController.ResultType.EDIT)) {
			subEvent.setName(subEventName);
			this.refreshSubEvent(subEvent);
		}
	}

	public void refreshSubEvent(SubEvent subEvent) {
		this.subEventTableViewService.refresh(subEvent);
	}

	private void showPhotoPreview(TableView<? extends PhotoInfoHolder> tableView) {
		SubEventPhotoViewController controller = new SubEventPhotoViewController(tableView, false);
		// The preview is titled with the name of the row currently selected in the given table and
		// opened at 800 by 600.
		String fileName = tableView.getSelectionModel().getSelectedItem().getPhotoInfo().getName();
		UtilityDialog<SubEventPhotoViewController> dialog = new UtilityDialog<>(controller, fileName);
		dialog.show(800.0, 600.0);
	}

	private Callback<TableView<SampleNumConfirmSubEventTableProperty>, TableRow<SampleNumConfirmSubEventTableProperty>> getSubEventTableRowFactory() {
		return new Callback<TableView<SampleNumConfirmSubEventTableProperty>, TableRow<SampleNumConfirmSubEventTableProperty>>() {
			@Override
			public TableRow<SampleNumConfirmSubEventTableProperty> call(TableView<SampleNumConfirmSubEventTableProperty> param) {
				TableRow<SampleNumConfirmSubEventTableProperty> tableRow = new TableRow<SampleNumConfirmSubEventTableProperty>() {
					@Override
					public void updateIndex(int index) {
						// Rows are reused for different indices, so the grouping-row check and the
						// style classes are recomputed on every index update.
						super.updateIndex(index);
						// グルーピング行が選択されていた場合、選択中の行を選択し直す。
						if (SampleNumConfirmController.this.subEventTableView.getSelectionModel().getSelectedItem() != null && SampleNumConfirmController.this.subEventTableView.getSelectionModel().getSelectedItem().isGroupingRow()) {
							SampleNumConfirmController.this.subEventTableViewService.selectProperty(SampleNumConfirmController.this.subEventTableViewService.getSelected());
						}

						// Both classes are removed first so a reused row does not keep the styling
						// of the item it showed before.
						this.getStyleClass().remove("grouping-row");
						this.getStyleClass().remove("sample-no-error-row");
						// The index can be -1 or past the end for empty filler rows, which get no
						// extra style class.
						if (0 <= index && index < param.getItems().size()) {
							// Grouping styling takes precedence; a duplicate flag only colors
							// ordinary sub-event rows.
							if (param.getItems().get(index).isGroupingRow()) {
								this.getStyleClass().add("grouping-row");
							} else if (param.getItems().get(index).isDuplicate()) {
								this.getStyleClass().add("sample-no-error-row");
							}
						}
					}
				};
				return tableRow;
			}

		};
	}

	/**
	 * データにエラーがないか検証する
	 * @return バリデーションエラーメッセージ。エラーがない場合はnull
	 */
	private String validateData() {
		// 最大値が6桁を超える場合
        for (SampleNumConfirmSubEventTableProperty tableProperty : this.subEventTableViewService.getAllPropertyList()) {
        	String subEventName = tableProperty.getName();
        	// The digit count of the largest sample number decides this, so a maximum of 1000000
        	// has seven digits and fails against six.
        	if (MAX_SAMPLE_NO_LENGTH < String.valueOf(tableProperty.getSubEvent().getMaxSampleNumber()).length()) {
        		return String.format("%s内に%s桁を超える見本番号があります。見本番号は%s桁以内に収まるように設定してください。", subEventName, MAX_SAMPLE_NO_LENGTH, MAX_SAMPLE_NO_LENGTH);
        	}
        }
		// 開始見本番号が0の場合
        for (SampleNumConfirmSubEventTableProperty tableProperty : this.subEventTableViewService.getAllPropertyList()) {
        	String subEventName = tableProperty.getName();
        	// The start number text is parsed as an integer here and compared against zero.
        	if (Integer.parseInt(tableProperty.getStartSampleNo()) == 0) {
        		return String.format("%s：開始見本番号に0を指定することはできません。開始見本番号には1以上を設定してください。", subEventName);
            }
        }
		// 見本番号が重複している場合
        for (SampleNumConfirmSubEventTableProperty tableProperty : this.subEventTableViewService.getAllPropertyList()) {
        	// Relies on the duplicate flags set by the last run of assignSampleNo.
        	if (tableProperty.isDuplicate()) {
        		return "見本番号が重複する箇所があります。重複する箇所を修正してください。";
            }
        }
        return null;
	}

	@Override
	protected void transitionToNext() {
		// The order is marked as sample-numbered before validation, so the flag is set even when
		// an error keeps the screen open.
		this.order.setSampleNoAssigned(true);
		String message = this.validateData();
		if (message != null) {
			this.showErrorDialog(message);
			return;
		}
		super.transitionToNext();
	}

	@Override
	protected void transitionToBack() {
		// Going back marks the order as sample-numbered without running validateData.
		this.order.setSampleNoAssigned(true);
		super.transitionToBack();
	}

}
