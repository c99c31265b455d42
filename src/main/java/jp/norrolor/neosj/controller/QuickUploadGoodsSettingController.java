/*
 * Lets the user pick one product item for snap photos and one for group photos, stored as the
 * common type settings of the order's goods-sample setting. On initialize it makes sure the order
 * has that setting and adds a common type setting for each photo type that has sub-events. It
 * removes the pane of any photo type without sub-events, fills the combo boxes from the service,
 * then selects the stored item ids. Selections reach the order only through saveToOrder, which
 * runs before preset actions, opening the sub-event screen, going back, going next and saving. A
 * user change of an item selection deletes that photo type's per-sub-event settings, and moving
 * next also requires validateSetting to pass.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SplitPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.event.EventItem;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.entity.order.goods.PrintType;
import jp.norrolor.neosj.controller.parts.goods.PresetControlButtonsController;
import jp.norrolor.neosj.feature.goodsSample.GoodsSampleSettingService;

public class QuickUploadGoodsSettingController extends StepController {
  @FXML private PresetControlButtonsController presetControlButtonsController;
  @FXML private SplitPane splitPane;
  @FXML private AnchorPane snapAnchorPane;
  @FXML private AnchorPane groupAnchorPane;

  @FXML private ComboBox<Item> snapItemComboBox;
  @FXML private ComboBox<Item> groupItemComboBox;

  @FXML private Button groupSubEventSettingButton;
  @FXML private ImageView groupSubEventSettingImage;

  private GoodsSampleSettingService service;
  private GoodsSampleSetting setting;
  /**
   * True only while initialize selects the stored items, so the selection listeners do not clear
   * per-sub-event settings; clearSubEventSetting is the only place that reads it.
   */
  private boolean isIgnoreChangeEvent;

  public QuickUploadGoodsSettingController(Order order) {
    super(order);
    this.service = new GoodsSampleSettingService(order);
  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    super.initialize(location, resources);
    initPresetButtons();
    initGoodsSampleData();
    initComboBoxes();
    // loadSetting selects items programmatically, which fires the combo box listeners; the flag
    // keeps those selections from wiping sub-event settings. The loadSetting call after a preset
    // load runs without the flag, so a changed selection there does clear them.
    isIgnoreChangeEvent = true;
    initDisplay();
    isIgnoreChangeEvent = false;
  }

  private void initPresetButtons() {
    presetControlButtonsController
        .getLoadPresetButton()
        .setOnAction(
            event -> {
              // The current selections are pushed into the order before the preset action; only a
              // successful load re-reads the combo boxes from the settings.
              saveToOrder();
              if (presetControlButtonsController.loadPreset()) {
                loadSetting();
              }
            });
    presetControlButtonsController
        .getSavePresetButton()
        .setOnAction(
            event -> {
              saveToOrder();
              presetControlButtonsController.savePreset();
            });
  }

  /**
   * Must run before initComboBoxes and initDisplay, which read setting. A common type setting is
   * added only when none exists for that type, so settings already held by the order keep their
   * values; with zero sub-events of a type, its pane is taken out of the split pane and nothing is
   * added.
   */
  private void initGoodsSampleData() {
    if (order.getGoodsSampleSetting() == null) {
      order.setGoodsSampleSetting(new GoodsSampleSetting());
    }
    this.setting = order.getGoodsSampleSetting();
    int snapSubEventCount = order.getSubEventList(PhotoType.SNAP).size();
    if (0 < snapSubEventCount) {
      if (!hasDataOf(PhotoType.SNAP)) {
        setting.addTypeSettingList(createCommonTypeSetting(PhotoType.SNAP));
      }
    } else {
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

  /**
   * Each list is filled before its listener is attached, so clearing and filling the items does
   * not trigger clearSubEventSetting.
   */
  private void initComboBoxes() {
    snapItemComboBox.setConverter(service.getItemConverter());
    groupItemComboBox.setConverter(service.getItemConverter());
    resetItemList(PhotoType.SNAP);
    snapItemComboBox
        .getSelectionModel()
        .selectedItemProperty()
        .addListener((observable, oldItem, newItem) -> itemComboBoxOnChange(PhotoType.SNAP));
    resetItemList(PhotoType.GROUP);
    groupItemComboBox
        .getSelectionModel()
        .selectedItemProperty()
        .addListener((observable, oldItem, newItem) -> itemComboBoxOnChange(PhotoType.GROUP));
  }

  private void initDisplay() {
    loadSetting();
  }

  /**
   * Defaults for a new common setting: monitor judge, syasyoku and trimming assembly and date
   * printing off, printing by printer.
   */
  private GoodsSampleTypeSetting createCommonTypeSetting(PhotoType photoType) {
    GoodsSampleTypeSetting setting = new GoodsSampleTypeSetting(photoType, true);
    setting.setAssembleMonitorJudge(false);
    setting.setAssembleSyasyoku(false);
    setting.setAssembleTrimming(false);
    setting.setDatePrint(false);
    setting.setPrintType(PrintType.PRINTER);
    return setting;
  }

  private void itemComboBoxOnChange(PhotoType photoType) {
    clearSubEventSetting(photoType);
  }

  /**
   * Photo types that are neither snap nor group leave both combo boxes untouched.
   */
  private void resetItemList(PhotoType photoType) {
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

  private List<Item> getItemList(PhotoType photoType) {
    return service.getQuickUploadItemList(order.getEvent(), photoType);
  }

  /**
   * Only the group pane has a sub-event icon; it is shown while the order reports sub-event goods
   * settings for group photos.
   */
  private void controlSubEventSettingIcon(PhotoType photoType) {
    if (photoType.isGroup()) {
      ImageView icon = groupSubEventSettingImage;
      icon.setVisible(order.hasSubEventGoodsSetting(photoType));
    } else {
      return;
    }
  }

  /**
   * Group is loaded before snap; a type without a common setting keeps its combo box as it is.
   */
  private void loadSetting() {
    loadGroupSetting();
    loadSnapSetting();
  }

  private void loadSnapSetting() {
    GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.SNAP);
    if (snapSetting != null) {
      setSnapItem(snapSetting.getItemId());
    }
  }

  private void loadGroupSetting() {
    GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP);
    if (groupSetting != null) {
      setGroupItem(groupSetting.getItemId());
      controlSubEventSettingIcon(PhotoType.GROUP);
    }
  }

  /**
   * Writes the selected item ids into the common settings, null when nothing is selected; types
   * without a common setting are skipped.
   */
  private void saveToOrder() {
    saveGroupSetting();
    saveSnapSetting();
  }

  private void saveSnapSetting() {
    GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.SNAP);
    if (snapSetting == null) {
      return;
    }
    snapSetting.setItemId(getSnapItemId());
  }

  private void saveGroupSetting() {
    GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP);
    if (groupSetting == null) {
      return;
    }
    groupSetting.setItemId(getGroupItemId());
  }

  @FXML
  private void groupSubEventSettingButtonOnClick(MouseEvent event) {
    subEventSettingButtonOnClick(PhotoType.GROUP);
  }

  /**
   * Current selections are saved first so the sub-event screen sees them; for group photos an item
   * must be chosen before moving on.
   */
  private void subEventSettingButtonOnClick(PhotoType photoType) {
    saveToOrder();
    if (photoType.isGroup()) {
      if (!validateRequireSelectsGroup()) {
        return;
      }
    }
    transitionTo(new QuickUploadGoodsSubEventSettingController(order, photoType));
  }

  /**
   * Checks run in this order and stop at the first failure, so at most one error dialog is shown.
   */
  private boolean validateSetting() {
    if (!validateRequireSelectsSnap()) {
      return false;
    }
    if (!validateRequireSelectsGroup()) {
      return false;
    }
    if (!validateSurface()) {
      return false;
    }
    if (!validateAspectRatio()) {
      return false;
    }
    return true;
  }

  private boolean validateRequireSelectsSnap() {
    GoodsSampleTypeSetting snapSetting = getCommonTypeSetting(PhotoType.SNAP);
    if (snapSetting != null) {
      if (snapSetting.getItemId() == null) {
        showErrorDialog("スナップ商品種情報がありません");
        return false;
      }
    }
    return true;
  }

  private boolean validateRequireSelectsGroup() {
    GoodsSampleTypeSetting groupSetting = getCommonTypeSetting(PhotoType.GROUP);
    if (groupSetting != null) {
      if (groupSetting.getItemId() == null) {
        showErrorDialog("集合商品種情報がありません");
        return false;
      }
    }
    return true;
  }

  /**
   * Every group type setting, common and per-sub-event, must share one surface; settings whose
   * item has no surface are ignored. For example surfaces "A", none, "A" pass, while "A", none,
   * "B" fail when "B" is reached.
   */
  private boolean validateSurface() {
    String tempSurface = null;
    for (GoodsSampleTypeSetting typeSetting : setting.getTypeSettingListByPhotoType(PhotoType.GROUP)) {
      EventItem item = getEventItemById(typeSetting.getItemId());
      if (item.getSurface() != null) {
        if (tempSurface == null) {
          tempSurface = item.getSurface();
        } else {
          if (!tempSurface.equals(item.getSurface())) {
            showErrorDialog("異なる面質が含まれています。");
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * The ratio is long side over short side, so orientation does not matter: 4000x3000 and
   * 3000x4000 both give about 1.333, which must lie within the item's min and max inclusive. The
   * first photo out of range stops the check with its sub-event and file name.
   */
  private boolean validateAspectRatio() {
    for (SubEvent subEvent : order.getSubEventList(PhotoType.GROUP)) {
      EventItem item = getEventItemById(subEvent.getGoodsSampleTypeSetting().getItemId());
      double minRatio = item.getMinRatio();
      double maxRatio = item.getMaxRatio();
      for (OrderPhotoInfo image : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
        double ratio = Math.max((double) image.getWidth() / image.getHeight(), (double) image.getHeight() / image.getWidth());
        if (ratio < minRatio || maxRatio < ratio) {
          showErrorDialog(String.format("サブイベント「%s」%sファイル「%s」のアスペクト比が正しくありません。",
                  subEvent.getName(), System.lineSeparator(), image.getName()));
          return false;
        }
      }
    }
    return true;
  }

  private boolean hasDataOf(PhotoType photoType) {
    return setting.getCommonTypeSetting(photoType) != null;
  }

  /**
   * Drops every non-common type setting of the photo type, unlinks every sub-event of that type
   * from its setting, then updates the icon.
   */
  private void clearSubEventSetting(PhotoType photoType) {
    if (isIgnoreChangeEvent) {
      return;
    }
    // Removal goes through the iterator because removing from the list inside a for-each loop
    // would throw ConcurrentModificationException.
    Iterator<GoodsSampleTypeSetting> it = setting.getTypeSettingList().iterator();
    while (it.hasNext()) {
      GoodsSampleTypeSetting typeSetting = it.next();
      if (!typeSetting.isCommonSetting() && typeSetting.getPhotoType().equals(photoType)) {
        it.remove();
      }
    }
    order.getSubEventList(photoType).forEach(s -> s.setGoodsSampleTypeSettingId(null));
    controlSubEventSettingIcon(photoType);
  }

  private GoodsSampleTypeSetting getCommonTypeSetting(PhotoType photoType) {
    return setting.getCommonTypeSetting(photoType);
  }

  @Override
  protected String getScreenTitle() {
    return "商品種の設定";
  }

  @Override
  protected void transitionToBack() {
    // Selections are saved so they are kept when the user comes back.
    saveToOrder();
    super.transitionToBack();
  }

  /**
   * Saving first lets validation see the current selections; on failure the screen stays put.
   */
  @Override
  protected void transitionToNext() {
    saveToOrder();
    if (validateSetting()) {
      super.transitionToNext();
    }
  }

  @Override
  protected void save() {
    saveToOrder();
    super.save();
  }

  /**
   * Returns null when no event item has the id.
   */
  private EventItem getEventItemById(String id) {
    return order.getEvent().getEventItemList().stream()
        .filter(i -> i.getId().equals(id))
        .findFirst()
        .orElse(null);
  }

  /**
   * With a null id or no match this returns null, and selecting null clears the combo box
   * selection.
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

  private void setGroupItem(String id) {
    groupItemComboBox.getSelectionModel().select(getItemFromComboBoxById(groupItemComboBox, id));
  }

  private Item getSnapItem() {
    return snapItemComboBox.getValue();
  }

  private String getSnapItemId() {
    return getItemObjectId(getSnapItem());
  }

  private Item getGroupItem() {
    return groupItemComboBox.getValue();
  }

  private String getGroupItemId() {
    return getItemObjectId(getGroupItem());
  }

  /**
   * Maps an empty selection to a null id.
   */
  private String getItemObjectId(Item item) {
    if (item == null) {
      return null;
    } else {
      return item.getId();
    }
  }
}
