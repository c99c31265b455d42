/*
 * Shows the shop's settings as a read-only two-column table of label and value. initialize loads
 * the Shop from ShopInfo, sets up the columns, adds one row per label, then sizes the table to fit
 * its rows. Each row's value comes from a switch on the same label constant that is shown as the
 * row's name. The buttons either return to the top screen or open the config menu.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import jp.norrolor.neosj.common.entity.info.shop.Shop;
import jp.norrolor.neosj.common.entity.info.shop.ShopInfo;
import jp.norrolor.neosj.feature.tableView.SingleValueTableProperty;

public class ShopConfigController extends AbstractController {

  @FXML
  private Label shopNameLabel;
  @FXML
  private TableView<SingleValueTableProperty> shopConfigTable;
  @FXML
  private TableColumn<SingleValueTableProperty, String> nameShopConfigTableColumn;
  @FXML
  private TableColumn<SingleValueTableProperty, String> valueShopConfigTableColumn;

  /**
   * These strings are both the labels shown in the name column and the case keys in
   * getShopConfigValue, so each must stay distinct.
   */
  public static final String SHOP_CODE = "LNW得意先コード";
  public static final String SHOP_NAME = "業者名";
  public static final String SHOP_NAME_YOMI = "よみ";
  public static final String SHOP_ZIP = "郵便番号";
  public static final String SHOP_ADDRESS_1 = "都道府県";
  public static final String SHOP_ADDRESS_2 = "市区町村～番地";
  public static final String SHOP_ADDRESS_3 = "建物名7";
  public static final String SHOP_MAIL = "連絡先メールアドレス";
  public static final String SHOP_TEL = "TEL";
  public static final String PRODUCTION_BASE = "生産拠点";
  public static final String DELIVERY_BUSINESS = "配送営業所";
  public static final String PC_USE_FLG = "スナスナの利用";
  public static final String SELF_LABO_FLG = "自店処理";

  /**
   * Row height in pixels, used both as the fixed cell size and to compute the table height.
   */
  public static final int COL_HEIGHT = 30;

  private Shop shop;

  public void initialize(URL location, ResourceBundle resources) {
    shop = ShopInfo.load().getShop();
    initShopConfigTable();
    initDisplay();
  }

  private void initShopConfigTable() {
    // A null selection model stops rows from being selected.
    shopConfigTable.setSelectionModel(null);
    // PropertyValueFactory looks up the name and value properties of SingleValueTableProperty by
    // reflection.
    nameShopConfigTableColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
    valueShopConfigTableColumn.setCellValueFactory(new PropertyValueFactory<>("value"));
  }

  /**
   * 各種値の設定や画面の初期表示
   */
  private void initDisplay() {
    // Rows are added before resizing because the height is derived from the item count.
    loadShopInfo();
    shopNameLabel.setText(shop.getShopName());
    resizeShopConfigTable();
  }

  private void resizeShopConfigTable() {
    shopConfigTable.setFixedCellSize(COL_HEIGHT);
    // Example: 12 rows give 30 * 12 + 4 = 364 pixels; with the self-processing row, 13 rows give
    // 394. Min and max are then pinned to this value.
    shopConfigTable.setPrefHeight(COL_HEIGHT * shopConfigTable.getItems().size() + 4);
    shopConfigTable.setMinHeight(shopConfigTable.getPrefHeight());
    shopConfigTable.setMaxHeight(shopConfigTable.getPrefHeight());
  }

  private void loadShopInfo() {
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_CODE));
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_NAME));
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_NAME_YOMI));
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_ZIP));
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_ADDRESS_1));
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_ADDRESS_2));
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_ADDRESS_3));
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_MAIL));
    shopConfigTable.getItems().add(createShopConfigTableProperty(SHOP_TEL));
    shopConfigTable.getItems().add(createShopConfigTableProperty(PRODUCTION_BASE));
    shopConfigTable.getItems().add(createShopConfigTableProperty(DELIVERY_BUSINESS));
    shopConfigTable.getItems().add(createShopConfigTableProperty(PC_USE_FLG));

    // The self-processing row is added only when the flag is 1, so when shown it always reads あり.
    if (shop.getSelfLaboFlg() == 1) {
      shopConfigTable.getItems().add(createShopConfigTableProperty(SELF_LABO_FLG));
    }
  }

  private SingleValueTableProperty createShopConfigTableProperty(String label) {
    return new SingleValueTableProperty(label, getShopConfigValue(label));
  }

  /**
   * Maps a label constant to its display string; an unknown label yields an empty string.
   */
  private String getShopConfigValue(String label) {
    switch (label) {
      case SHOP_CODE:
        return shop.getPpsShopCd();
      case SHOP_NAME:
        return shop.getShopName();
      case SHOP_NAME_YOMI:
        return shop.getShopNameYomi();
      case SHOP_ZIP:
        return shop.getShopZip();
      case SHOP_ADDRESS_1:
        return shop.getShopAddress1();
      case SHOP_ADDRESS_2:
        return shop.getShopAddress2();
      case SHOP_ADDRESS_3:
        return shop.getShopAddress3();
      case SHOP_MAIL:
        return shop.getShopMail();
      case SHOP_TEL:
        return shop.getShopTel();
      case PRODUCTION_BASE:
        // A missing production base or delivery office is shown as an empty string rather than
        // failing.
        return shop.getProductionBase() == null ? "" : shop.getProductionBase().getValue();
      case DELIVERY_BUSINESS:
        return shop.getDeliveryBusiness() == null ? "" : shop.getDeliveryBusiness().getValue();
      case PC_USE_FLG:
        // Only a flag of exactly 1 shows あり; any other value, including 0, shows なし.
        return shop.getPcUseFlg() == 1 ? "あり" : "なし";
      case SELF_LABO_FLG:
        return shop.getSelfLaboFlg() == 1 ? "あり" : "なし";
      default:
        return "";
    }
  }

  @FXML
  private void returnToTopButtonOnAction(ActionEvent event) {
    transitionToTop();
  }

  /**
   * Both this button and the return button open a new config menu screen.
   */
  @FXML
  private void configureButtonOnAction(ActionEvent event) {
    transitionTo(new ConfigMenuController());
  }

  @FXML
  private void returnButtonOnAction(ActionEvent event) {
    transitionTo(new ConfigMenuController());
  }
}
