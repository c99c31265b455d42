/*
 * Shows the service's sub-event progress rows as a read-only two-column table, name and status, in
 * a dialog that the cancel button closes. Rows flagged as sub-event rows get the "grouping-row"
 * style class so they stand apart from the rows listed under them.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;
import javafx.util.Callback;

import jp.norrolor.neosj.feature.tableView.SubEventProgressStatusTableProperty;
import jp.norrolor.neosj.feature.tableView.servise.SubEventProgressStatusTableService;

public class SubEventProgressListController extends BaseDialogController {

	@FXML
	private TitledPane titledPane;

	@FXML
	private Button cancelButton;

	@FXML
	private TableView<SubEventProgressStatusTableProperty> progressStatusTableView;

	@FXML
	private TableColumn<SubEventProgressStatusTableProperty, String> nameColumn;

	@FXML
	private TableColumn<SubEventProgressStatusTableProperty, String> statusColumn;

	private SubEventProgressStatusTableService service;

	public SubEventProgressListController(final SubEventProgressStatusTableService service) {
		this.service = service;
	}

	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
		// The table shows the service's list itself rather than a copy, so changes made to that
		// observable list appear without reloading this dialog.
		progressStatusTableView.setItems(service.getRows());

		initTable();
	}

	private void initTable() {
		// PropertyValueFactory looks up the "name" and "status" properties on each row object by
		// reflection, so those names must match the row class's accessors.
		nameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
		statusColumn.setCellValueFactory(new PropertyValueFactory<>("status"));

		progressStatusTableView.setRowFactory(getProgressStatusTableRowFactory());

		// An empty label replaces the default text the table shows when it has no rows.
		progressStatusTableView.setPlaceholder(new Label(""));
		// With no selection model, no row can be selected or highlighted.
		progressStatusTableView.setSelectionModel(null);
	}

	private Callback<TableView<SubEventProgressStatusTableProperty>, TableRow<SubEventProgressStatusTableProperty>> getProgressStatusTableRowFactory() {
		// Rows are reused for different indexes as the table scrolls or changes, so the class is
		// always removed first and re-added only when the new index holds a sub-event row. The
		// bounds check covers empty filler rows, whose index is -1 or past the last item.
		return tableView -> new TableRow<SubEventProgressStatusTableProperty>() {
			@Override
			public void updateIndex(final int index) {
				super.updateIndex(index);
				getStyleClass().remove("grouping-row");
				if ((0 <= index) && (index < tableView.getItems().size())) {
					final SubEventProgressStatusTableProperty property = tableView.getItems().get(index);
					if (property.isSubEventRow()) {
						getStyleClass().add("grouping-row");
					}
				}
			}
		};
	}

	@FXML
	private void cancelButtonOnAction(final ActionEvent event) {
		final Stage stage = (Stage) cancelButton.getScene().getWindow();
		stage.close();
	}

	@Override
	public TitledPane getRootNode() {
		return titledPane;
	}

}
