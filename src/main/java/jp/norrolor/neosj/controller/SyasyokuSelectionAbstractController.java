/*
 * Base controller for the screen where the user picks which photos to typeset, grouped under their
 * sub events. On initialize it builds one flat row list, with a sub event row followed by that sub
 * event's photo rows, for each sub event of the subclass's photo type that has assemble
 * typesetting enabled. It shows this list in the table and counts photos without typesetting data
 * to decide whether the next button is enabled. Checking a sub event row cascades to its photo
 * rows, and collapsing hides photo rows by rebuilding the table items from the full list minus the
 * sub event names held in stashSubEventSet. The input button gathers the checked rows and moves to
 * the input controller for the chosen mode, while the four-argument constructor takes a prior
 * selection and a flag that decides between pre-checking rows and highlighting them.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.controller.parts.SyasyokuInputModalController;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.tableView.SyasyokuSelectionTableProperty;

public abstract class SyasyokuSelectionAbstractController extends StepController {

  @FXML
  protected SyasyokuInputModalController syasyokuInputModalController;

  /**
   * Shared by all instances and built once from SyasyokuMode's name list; the chosen name is later
   * compared against SyasyokuMode names in inputSyasyokuButtonOnAction to pick the next
   * controller.
   */
  protected static final ObservableList<String> MODE_LIST = FXCollections.observableArrayList(SyasyokuMode.getNameList());

  @FXML
  protected CheckBox allSelectCheckBox;
  @FXML
  protected TableView<SyasyokuSelectionTableProperty> selectionTableView;
  @FXML
  protected TableColumn<SyasyokuSelectionTableProperty, CheckBox> checkBoxTableColumn;
  @FXML
  protected TableColumn<SyasyokuSelectionTableProperty, Label> nameTableColumn;
  @FXML
  protected TableColumn<SyasyokuSelectionTableProperty, HBox> syasyokuTextBoxTableColumn;
  @FXML
  protected TableColumn<SyasyokuSelectionTableProperty, HBox> buttonsTableColumn;
  @FXML
  protected ComboBox<String> modeComboBox;
  @FXML
  protected StackPane unsetSyasyokuCountBadge;
  @FXML
  protected Label unsetSyasyokuCount;

  /**
   * Every row in display order, including rows of collapsed sub events; the table items are a
   * filtered copy, and the selection getters and unset count read this full list, so hidden rows
   * still count.
   */
  protected List<SyasyokuSelectionTableProperty> selectionTablePropertyList;
  /**
   * Names of collapsed sub events; photo rows whose sub event name is here are left out of the
   * table, and since it is keyed by name, sub events sharing a name collapse together.
   */
  protected Set<String> stashSubEventSet;
  /**
   * Loaded when the controller is constructed; here only its default typesetting mode is read, to
   * preselect the combo box.
   */
  protected BasicDefaultConfig basicConfig = BasicDefaultConfig.load();
  /**
   * Used only to pre-check sub event rows, and only when isInputted is false.
   */
  protected List<SubEvent> selectedSubEventList = new ArrayList<>();
  /**
   * When isInputted is false these photos are pre-checked; when it is true they are instead
   * highlighted as already set by the row factory.
   */
  protected List<OrderPhotoInfo> selectedPhotoList = new ArrayList<>();
  /**
   * Chooses between the two uses of the prior selection lists described above.
   */
  protected boolean isInputted = false;

  /**
   * constructor
   * @param order targetOrder
   */
  public SyasyokuSelectionAbstractController(Order order) {
    super(order);
  }

  /**
   * constructor
   * @param order targetOrder
   * @param selectedSubEventList selectedSubEventList
   * @param selectedPhotoList selectedPhotoList
   * @param isInputted isInputted
   */
  public SyasyokuSelectionAbstractController(Order order,
                                             List<SubEvent> selectedSubEventList,
                                             List<OrderPhotoInfo> selectedPhotoList,
                                             boolean isInputted) {
    super(order);
    this.selectedSubEventList = selectedSubEventList;
    this.selectedPhotoList = selectedPhotoList;
    this.isInputted = isInputted;
  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    super.initialize(location, resources);
    // The order matters: initDisplay fills the table from the list loadOrder builds, and
    // updateUnsetCount counts over that same list, so calling either before loadOrder would hit a
    // null list.
    loadOrder();
    initDisplay();
    updateUnsetCount();
  }

  private void loadOrder() {
    // サービスアイテム。
    ItemInfoService itemInfoService = new ItemInfoService();

    // テーブルプロパティリストを作成。
    selectionTablePropertyList = getSubEvents().stream()
            .flatMap(subEvent -> {

              // サブイベントに対応するサービスアイテムを取得する。
              var item = itemInfoService.getServiceItemById(order.getMenuType(), subEvent.getGoodsSampleTypeSetting().getItemId(), false);

              // サブイベント行と画像行でリストを作成して返す
              var list = new ArrayList<SyasyokuSelectionTableProperty>();
              // The sub event row comes first so each header sits above its photos;
              // refreshTableView keeps this order because it filters the list rather than
              // re-sorting it.
              list.add(createSubEventRowProperty(subEvent, item));
              list.addAll(createPhotoRowProperties(subEvent));
              return list.stream();
            })
            .collect(Collectors.toList());

    // 閉じるを格納するSet
    stashSubEventSet = new HashSet<>();
  }

  /**
   * Binds the four columns to the row property's getters by name and loads every row, all
   * expanded. The built-in selection model is removed so a row click toggles its checkbox through
   * the row factory instead of selecting it. The next button starts disabled and updateUnsetCount
   * re-enables it when no photo is left without data, and focus is requested later through
   * runLater.
   */
  private void initDisplay() {
    // table
    checkBoxTableColumn.setCellValueFactory(new PropertyValueFactory<>("checkBox"));
    nameTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
    syasyokuTextBoxTableColumn.setCellValueFactory(new PropertyValueFactory<>("syasyokuTextBox"));
    buttonsTableColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
    // データ挿入
    selectionTableView.getItems().addAll(selectionTablePropertyList);
    // 行に対するカスタマイズ
    selectionTableView.setRowFactory(getSyasyokuSelectionTableRowFactory());
    // 行選択無効化
    selectionTableView.setSelectionModel(null);

    // combobox
    modeComboBox.setItems(MODE_LIST);
    // If this name matched none of the three mode names, inputSyasyokuButtonOnAction would
    // transition nowhere.
    modeComboBox.setValue(basicConfig.getSyasyokuConfig().getSyasyokuMode().getName());

    // 次画面遷移ボタン無効化
    nextButton.setDisable(true);

    // フォーカスの調整
    Platform.runLater(() -> allSelectCheckBox.requestFocus());
  }

  /**
   * Counts photo rows over the full list, collapsed ones included, whose typesetting data is null.
   * For example, 5 photos with 2 still unset shows 残り：2 and keeps next disabled, while 0 unset
   * hides the badge and enables next.
   */
  private void updateUnsetCount() {

    // 未設定枚数カウント
    var unsetCount = selectionTablePropertyList.stream()
            .filter(p -> !p.isSubEventRow())
            .map(p -> p.getOrderPhotoInfo())
            .filter(p -> p.getSyasyokuData() == null)
            .count();

    if (unsetCount == 0) {
      // 未設定枚数が0なら、バッジ非表示、次画面遷移ボタン有効化
      unsetSyasyokuCountBadge.setVisible(false);
      nextButton.setDisable(false);
    } else {
      // 残りの枚数をセット、次画面遷移ボタン無効化
      unsetSyasyokuCount.setText(String.format("残り：%s", unsetCount));
      nextButton.setDisable(true);
    }
  }

  private SyasyokuSelectionTableProperty createSubEventRowProperty(SubEvent subEvent, Item item) {
    var property = new SyasyokuSelectionTableProperty(subEvent, item);

    // 引数のこの写植インプット画面までのselectedSubEventListに含まれている場合はtrue
    if (!isInputted && selectedSubEventList.contains(subEvent)) {
      // Pre-check only for a fresh selection; when isInputted is true the prior list marks rows as
      // done instead.
      property.getCheckBox().setSelected(true);
    }

    // 各ボタンイベント設定
    addSubEventToggleButtonEvent(property);
    // The listener is attached after the pre-check, so the pre-check does not fire it; the
    // listener reads selectionTablePropertyList, which is still unassigned while loadOrder's
    // stream is collecting.
    addSubEventCheckBoxEvent(subEvent, property.getCheckBox());

    return property;
  }

  /**
   * Flips the toggle; when it now offers to open, the sub event counts as collapsed and its name
   * is stashed, otherwise the name is removed, and the table is rebuilt. Consuming the click keeps
   * it from bubbling up to the row's click handler, which would otherwise flip the row's checkbox
   * too.
   */
  protected void addSubEventToggleButtonEvent(SyasyokuSelectionTableProperty property) {
    property.getToggleButton().setOnMouseClicked(mouseEvent -> {
      property.getToggleButton().changeToggle();
      if (property.getToggleButton().isToOpen()) {
        stashSubEventSet.add(property.getSubEvent().getName());
      } else {
        stashSubEventSet.remove(property.getSubEvent().getName());
      }

      // table再構築
      refreshTableView();
      // 外部に漏らさない
      mouseEvent.consume();
    });
  }

  /**
   * Mirrors the header checkbox onto every row of the same sub event, compared by identity,
   * including the header itself, where it is a no-op because the value already matches. Unchecking
   * a single photo does not feed back to the header.
   */
  protected void addSubEventCheckBoxEvent(SubEvent subEvent, CheckBox checkBox) {
    checkBox.selectedProperty().addListener((observable, oldValue, newValue) ->
            selectionTablePropertyList.stream()
                    .filter(p -> p.getSubEvent() == subEvent)
                    .forEach(p -> p.getCheckBox().setSelected(newValue))
    );
  }

  /**
   * Builds one row per photo in the sub event's sorted order, passing each row the subclass's
   * group flag.
   */
  private List<SyasyokuSelectionTableProperty> createPhotoRowProperties(SubEvent subEvent) {

    // orderPhotoInfoStream作成
    var orderPhotoInfoStream = subEvent.getSortedOrderPhotoInfoStream();
    // サブイベント行と画像行リストを作成して返す
    var tablePropertyStream = orderPhotoInfoStream.map(orderPhotoInfo -> {
      // property作成
      var property = new SyasyokuSelectionTableProperty(subEvent, orderPhotoInfo, isGroupSyasyoku());

      // 引数のこの写植インプット画面までのselectedPhotoListに含まれている場合はtrue
      // isInputtedがtrueの場合は写植済みデータのみ引数で受け取ったselectedPhotoListになっているので、以下の条件に引っかからない
      if (!isInputted && selectedPhotoList.contains(orderPhotoInfo)) {
        property.getCheckBox().setSelected(true);
      }

      // 各ボタンイベント設定
      property.getPreviewButton().setOnAction(event -> {
        // The image is looked up when the button is clicked, so the preview shows the photo's
        // typesetting detail as it is at that moment.
        syasyokuInputModalController.showPreviewModalPane(orderPhotoInfo.getSyasyokuDataDetail().getImage());
      });
      return property;
    });
    return tablePropertyStream.collect(Collectors.toList());
  }


  /**
   * The table reuses rows as it scrolls and rebuilds, so updateIndex first strips the style
   * classes it manages and then re-adds them for the current item. Indexes outside the item range
   * belong to empty filler rows and get no class. Sub event rows get the grouping style, and when
   * isInputted is true, photos in selectedPhotoList are marked as already set.
   */
  private Callback<TableView<SyasyokuSelectionTableProperty>, TableRow<SyasyokuSelectionTableProperty>> getSyasyokuSelectionTableRowFactory() {
    return param -> {
      var tableRow = new TableRow<SyasyokuSelectionTableProperty>() {

        // 一行ごとの処理
        @Override
        public void updateIndex(int index) {
          super.updateIndex(index);

          // 行を一旦clear
          getStyleClass().removeAll("grouping-row", "clickable", "syasyoku-set-row");

          // 画像行か、サブイベント行か
          if (0 <= getIndex() && getIndex() < param.getItems().size()) {
            // サブイベント行ならstyleClassにgrouping-row, clickableを追加
            if (param.getItems().get(getIndex()).isSubEventRow()) {
              getStyleClass().addAll("grouping-row", "clickable");
            } else if (isInputted && selectedPhotoList.contains(param.getItems().get(getIndex()).getOrderPhotoInfo())) {
              getStyleClass().add("syasyoku-set-row");
            }
          }
        }
      };

      // 行クリックイベント
      tableRow.setOnMouseClicked(event -> {
        // 行アイテムがnullなら処理を終了
        if (tableRow.getItem() == null) {
          // Empty filler rows have no item, so clicks on them do nothing.
          return;
        }
        var checkBox = tableRow.getItem().getCheckBox();
        // Rows whose checkbox is hidden are not toggled by a click.
        if (checkBox.isVisible()) {
          // チェックONの場合はOFF、OFFの場合ONにする
          checkBox.setSelected(!checkBox.isSelected());
        }
      });
      return tableRow;
    };
  }

  @FXML
  private void inputSyasyokuButtonOnAction(ActionEvent event) {
    // The local selectedPhotoList below shadows the field and is read from the full row list, so
    // photos checked under collapsed sub events are included.
    var mode = modeComboBox.getValue();
    // 選択画像を取得
    var selectedPhotoList = getSelectedPhotoList();

    // 画像を選択していない場合
    if (selectedPhotoList.isEmpty()) {
      showErrorDialog("写植する対象を選択してください");
      return;
    }

    // 間違い防止。モード混在確認。
    if (hasMultipleMode(selectedPhotoList)) {
      // Only shown when selected photos already hold data in more than one mode; declining leaves
      // the screen unchanged.
      var dialog = new ConfirmDialog("確認", String.format("複数の写植モードが混在しています。%s現在の内容を破棄して編集を行いますか？", System.lineSeparator()));
      if (!dialog.confirm()) {
        return;
      }
    }

    // 選択されたサブイベントを取得
    var selectedSubEventList = getSelectedSubEventList();
    // The mode name picks the next controller, and a name matching none of the three modes does
    // nothing.
    if (SyasyokuMode.THREE_LINES_MODE.getName().equals(mode)) {
      transitionTo(new SyasyokuInput3LineController(order, selectedSubEventList, selectedPhotoList));
    } else if (SyasyokuMode.FREEDOM_MODE.getName().equals(mode)) {
      transitionTo(new SyasyokuInputFreeController(order, selectedSubEventList, selectedPhotoList));
    } else if (SyasyokuMode.IMAGE_MODE.getName().equals(mode)) {
      transitionTo(new SyasyokuInputImageController(order, selectedSubEventList, selectedPhotoList));
    }
  }

  /**
   * Photos without data are skipped, and the first mode found becomes the reference. For example,
   * [no data, three-line, free] returns true, while [three-line, no data, three-line] returns
   * false. An empty list, or one where no photo has data, returns false.
   */
  private boolean hasMultipleMode(List<OrderPhotoInfo> selectedList) {
    SyasyokuMode mode = null;
    for (var photoInfo : selectedList) {
      var data = photoInfo.getSyasyokuData();
      if (data == null) {
        continue;
      }
      if (mode == null) {
        mode = data.getSyasyokuMode();
        continue;
      }

      // 最初に選択されたものとモードが異なるものが1つでもあればtrue
      if (!mode.equals(data.getSyasyokuMode())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the full list, so checked headers of collapsed sub events are included.
   */
  private List<SubEvent> getSelectedSubEventList() {
    return selectionTablePropertyList.stream()
            .filter(p -> p.isSubEventRow())
            .filter(p -> p.isChecked())
            .map(p -> p.getSubEvent())
            .collect(Collectors.toList());
  }

  /**
   * Like getSelectedSubEventList but for photo rows; the order follows the row list.
   */
  private List<OrderPhotoInfo> getSelectedPhotoList() {
    return selectionTablePropertyList.stream()
            .filter(p -> !p.isSubEventRow())
            .filter(p -> p.isChecked())
            .map(p -> p.getOrderPhotoInfo())
            .collect(Collectors.toList());
  }

  /**
   * Sets only the header checkboxes, and each header's listener then cascades to its photos.
   * Headers are never filtered out of the table items, so every sub event is reached even while
   * collapsed.
   */
  @FXML
  private void allSelectCheckBoxOnAction(ActionEvent event) {

    // 押したチェックボックス
    var isSelected = ((CheckBox) event.getSource()).isSelected();
    // すべての行に対して一致させる
    selectionTableView.getItems().forEach(property -> {
      if (property.isSubEventRow()) {
        property.getCheckBox().setSelected(isSelected);
      }
    });
  }

  /**
   * Emptying the stash makes refreshTableView keep every photo row, and each toggle is set to the
   * not-to-open state, matching the single-toggle rule that to-open means collapsed.
   */
  @FXML
  private void allExpandButtonOnAction(ActionEvent event) {
    // クリア
    stashSubEventSet.clear();
    // ボタン表示変更
    setToggleButtonIcon(false);

    // table再構築
    refreshTableView();
  }

  @FXML
  private void allCollapseButtonOnAction(ActionEvent event) {
    // Stashes every name from the same filtered sub event list loadOrder drew rows from, so all
    // photo rows are dropped, and the toggles are set to to-open to match.
    List<String> list = getSubEvents().stream().map(SubEvent::getName).collect(Collectors.toList());
    // 全てstashSubEventSetへadd
    stashSubEventSet.addAll(list);
    // ボタン表示変更
    setToggleButtonIcon(true);

    // table再構築
    refreshTableView();
  }

  /**
   * Sub events whose goods sample setting does not enable assemble typesetting get no rows at all.
   */
  private List<SubEvent> getSubEvents() {
    return order.getSubEventList(getPhotoType()).stream()
            .filter(s -> s.getGoodsSampleTypeSetting().isAssembleSyasyoku())
            .collect(Collectors.toList());
  }

  /**
   * Applies to the header rows in the table items, which always include every header.
   */
  private void setToggleButtonIcon(boolean isToOpen) {
    selectionTableView.getItems().forEach(property -> {
      if (property.isSubEventRow()) {
        property.getToggleButton().changeToggle(isToOpen);
      }
    });
  }

  // selectionTablePropertyListからstashSubEventSetを除く画像とサブイベントをテーブルビューに追加する（再構築する）
  private void refreshTableView() {
    // Rebuilding from the full list, rather than removing rows in place, brings re-expanded photos
    // back in their original position under their header.
    var itemList = selectionTablePropertyList.stream()
            .filter(property -> {
              // サブイベント行はtrue
              if (property.isSubEventRow()) {
                return true;
              } else {
                // stashSubEventSetに含まれていないサブイベント名なら画像行もtrue
                return !stashSubEventSet.contains(property.getSubEvent().getName());
              }
            }).collect(Collectors.toList());

    // テーブルをクリアし、再構築
    ObservableList<SyasyokuSelectionTableProperty> items = selectionTableView.getItems();
    items.clear();
    items.addAll(itemList);
  }

  /**
   * 写植ターゲットとなる画像種別(集合写真 or スナップ)を返す。
   *
   * @return ターゲットの画像種別
   */
  protected abstract PhotoType getPhotoType();

  /**
   * 集合写真もしくはスナップモードを識別する。
   *
   * @return 集合写真ならtrue, そうでないならfalse
   */
  protected abstract boolean isGroupSyasyoku();
}
