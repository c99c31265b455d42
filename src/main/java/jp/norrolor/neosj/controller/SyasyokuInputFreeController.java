/*
 * Drives the free-layout typesetting screen, where the user places text labels and at most one
 * logo image inside syasyokuInnerPane and moves them by mouse drag, arrow keys or the align
 * buttons. Each placed item, a Label or the logo ImageView, owns companion nodes held in maps
 * keyed by the item: a delete button, a selection frame, guide lines and, for the logo only, a
 * resize handle. A bounds listener on each item calls adjustRefsNode to keep those companions in
 * step with it. The table of text rows is the source of selection: its listener selects the
 * matching labels on the canvas and refills the text, font, size and colour controls from the last
 * selected label, while edits to those controls are written back to every selected label's data
 * and redrawn. updateDisplay rebuilds the whole canvas from the service's data, and before commit
 * setCoordinateToSyasyokuData writes positions and sizes back and saves the logo file.
 */
package jp.norrolor.neosj.controller;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.fileOpen.FileOpenedInfo;
import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetailFree;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemImage;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemText;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuAreaSettings;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.resource.Fonts;
import jp.norrolor.neosj.common.resource.Images;
import jp.norrolor.neosj.common.ui.node.ImageButton;
import jp.norrolor.neosj.common.util.ImageUtils;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.common.util.ScaleUtils;
import jp.norrolor.neosj.feature.syasyoku.LinePosition;
import jp.norrolor.neosj.feature.syasyoku.LineType;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputFreeService;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputGuideLineDto;
import jp.norrolor.neosj.feature.syasyoku.SyasyokuInputService;
import jp.norrolor.neosj.feature.tableView.SyasyokuFreeTextTableProperty;

/**
 * Specialises SyasyokuInputController for free layout by overriding its hooks for service
 * creation, display refresh, area update, commit steps, font updates and guide toggling. Inherited
 * members such as service, syasyokuInnerPane, fontComboBox and showGuide are used directly
 * throughout.
 */
public class SyasyokuInputFreeController extends SyasyokuInputController {
    /** 写植エリア_ロゴImageView */
    private ImageView logoItemImageView;
    /** 文字一覧TableView */
    @FXML
    private TableView<SyasyokuFreeTextTableProperty> textTableView;
    /** 文字列Column */
    @FXML
    private TableColumn<SyasyokuFreeTextTableProperty, String> textValueColumn;
    /** ボタンColumn */
    @FXML
    private TableColumn<SyasyokuFreeTextTableProperty, HBox> buttonColumn;
    /** 文字Field */
    @FXML
    private TextField inputTextField;
    /** 反映ボタン */
    @FXML
    private Button reflectButton;
    /** ロゴ最大サイズPane */
    @FXML
    private Pane logoMaxSizePane;
    /** コントロールパネル_ロゴImageView */
    @FXML
    private ImageView logoImageView;
    /** ロゴ画像選択Button */
    @FXML
    private Button logoSelectButton;
    /** macアラートラベル */
    @FXML
    private Label macAlertLabel;

    /** データ */
    private SyasyokuDataDetailFree data;

    /** D&Dの開始座標 */
    private double dragX;
    /**
     * Scene coordinates of the mouse press, set by prepareItemDrag. procItemDrag and
     * procItemImageResize subtract them from the current pointer position to get the distance
     * travelled.
     */
    private double dragY;

    /** D&D時の座標 */
    private double startLayoutX;
    /**
     * Layout position of the item when the press happened. A drag adds the scaled pointer travel
     * to it, and a resize resets the image to it on every step so the top-left corner stays put.
     */
    private double startLayoutY;

    /** D&D時の倍率 */
    private double dragScale;

    /** D&D時のアイテムの寸法 */
    private double dragWidth;
    /**
     * Displayed size of the item at press time, taken from getWidthOfNode and getHeightOfNode. It
     * sets the drag limits and is also the starting size that a logo resize grows from.
     */
    private double dragHeight;

    /** ドラッグ移動時の最大座標 */
    private double maxLayoutX;
    /**
     * Drag clamp: inner pane size minus item size minus 1, which keeps the whole item inside with
     * a one-pixel gap. For example, a pane 500 wide and a label 120 wide give maxLayoutX 379.
     */
    private double maxLayoutY;

    /** ドラッグリサイズ時の最大ImageViewサイズ */
    private double maxResizeWidth;
    /**
     * Largest fit size a logo resize may reach. prepareItemResize sets it to the smaller of the
     * image's native pixel size and the inner pane size minus 2.
     */
    private double maxResizeHeight;

    /** 選択アイテムリスト */
    private List<Node> selectedItemList = new ArrayList<Node>();
    /** Node:削除Button MAP */
    private Map<Node, ImageButton> deleteButtonMap = new HashMap<Node, ImageButton>();
    /** Node:選択枠Rectangle MAP */
    private Map<Node, Rectangle> selectedRectangleMap = new HashMap<Node, Rectangle>();
    /** Node:リサイズ用ImageView MAP */
    private Map<Node, ImageView> resizeImageViewMap = new HashMap<Node, ImageView>();
    /** Node:ガイド枠 MAP */
    private Map<Node, SyasyokuInputGuideLineDto> guideLineMap = new HashMap<Node, SyasyokuInputGuideLineDto>();

    /** ロゴ画像フォーマット */
    private String imageFormat;

    /**
     * コンストラクタ。
     *
     * @param order 指示情報
     * @param selectedSubEventList 選択中の枝番リスト
     * @param selectedPhotoList 選択中の写真リスト
     */
    public SyasyokuInputFreeController(Order order,
            List<SubEvent> selectedSubEventList, List<OrderPhotoInfo> selectedPhotoList) {
        // Everything is passed to the base controller. The maps and the selection list start empty
        // from their field initialisers.
        super(order, selectedSubEventList, selectedPhotoList);
    }

    @Override
    protected SyasyokuInputService createSyasyokuInputService(List<OrderPhotoInfo> targetPhotoList) {
        // loadSyasyokuData casts the service's detail to SyasyokuDataDetailFree, and the
        // free-layout service created here is what it works with.
        return new SyasyokuInputFreeService(targetPhotoList);
    }

    /**
     * 初期化処理。
     *
     * {@inheritDoc}
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Base initialisation runs first, because the steps below use inherited controls and the
        // service.
        super.initialize(location, resources);

        // The font names must be in the combo box before updateDisplay runs, because
        // loadSyasyokuItemText selects the current item's font name in it.
        setComboBoxItems();

        // updateDisplay runs before initTextTableView, so this first load adds rows before the
        // selection listener exists, and no selection callback fires during it.
        updateDisplay();
        initTextTableView();
        initFontItems();
        syasyokuInputSideButtonsController.changeZoomType(true);
        service.setInitialGuideLineVisiblity(syasyokuInputSideButtonsController);

        syasyokuInputButtonsController.getCommitButton().disableProperty().bind(
                getCommitButtonDisableBinding()); // 写植アイテムが無いかオーバーアラート表示中ならば決定ボタンは無効

        reflectButton.disableProperty().bind(inputTextField.textProperty().isEmpty().or(
                inputTextField.disableProperty())); // 文字が未入力もしくは編集不可ならば反映ボタンは無効

        // 画面の子要素が変更されたらオーバーラベルを更新
        syasyokuInnerPane.getChildren().addListener((Observable evt) -> {
            updateOverAlertBinding();
        });

        // 矢印キーにより写植位置を変更
        NeosApp.stage.getScene().setOnKeyPressed(event -> moveSyasyokuByKey(event));

        // フォーカスが外れたら入力文字を正規化する
        inputTextField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                    Boolean oldPropertyValue, Boolean newPropertyValue)
            {
                // The text is normalised only when the field loses focus, not on every keystroke.
                // NFC merges, for example, a base kana followed by a combining voiced mark into
                // one precomposed character, so the reflect button receives the composed form.
                if (!newPropertyValue)
                {
                    final String convStr = Normalizer.normalize(inputTextField.getText(),  java.text.Normalizer.Form.NFC);
                    inputTextField.setText(convStr);
                }
            }});

        // 描画後にオーバーラベルを更新
        Platform.runLater(() -> updateOverAlertBinding());

        // Windows以外の時のみ、macアラートラベルを表示
        if(System.getProperty("os.name").toLowerCase().startsWith("win")) {
            // os.name is lower-cased before the prefix test, so any name beginning with "Windows"
            // matches. On every other OS the label keeps the visibility set in FXML.
            macAlertLabel.setVisible(false);
        }
   }

    /**
     * FONT一覧ComboBoxに一覧をセット。
     */
    private void setComboBoxItems() {
        // The names are appended without clearing the list first. This is called only from
        // initialize; a second call would add every font name twice.
        fontComboBox.getItems().addAll(Fonts.getFontNames());
    }

    @Override
    protected List<Node> getSyasyokuItems() {
        // Text labels come in table order and the logo view, if one is placed, comes last. The
        // list is built from the table rows, so adding the logo to it leaves the table unchanged.
        final List<Node> list = textTableView.getItems()
                .stream().map(p -> p.getTextLabel()).collect(Collectors.toList());
        if (logoItemImageView != null) {
            list.add(logoItemImageView);
        }
        return list;
    }

    /**
     * 画面に表示されている内容を更新。
     *
     * @override
     */
    @Override
    protected void updateDisplay() {
        // All selection state, companion maps, table rows and pane children are cleared before the
        // reload. Otherwise delete buttons, frames or guide lines keyed by the old nodes would
        // stay on screen.
        selectedItemList.clear();
        deleteButtonMap.clear();
        selectedRectangleMap.clear();
        guideLineMap.clear();
        textTableView.getItems().clear();
        syasyokuInnerPane.getChildren().clear();
        logoImageView.setImage(null);
        logoItemImageView = null;

        // Order matters. The data must be loaded before items are rebuilt from it, and
        // loadSyasyokuItemText runs last: the selection is empty at that point, so it fills the
        // controls from the data's default text settings.
        loadSyasyokuData();
        updateImage(); // 画像
        updateSyasyokuArea(); // 写植エリア
        loadSyasyokuItems(); // 写植アイテム
        updateTitleLabel(); // タイトルラベル
        updateTargetFileLabel(); // 画像名ラベル
        loadSyasyokuItemText(); // 写植アイテム文字情報
        controlButtons(); // ボタン活性/非活性制御
        initAlignToggleButtons(); // 水平位置/垂直位置トグルボタン初期化
    }

    /**
     * 写植一覧からデータを取得。
     */
    private void loadSyasyokuData() {
        // This cast depends on the service built in createSyasyokuInputService returning the
        // free-layout detail type.
        data = (SyasyokuDataDetailFree) service.getSyasyokuDataDetail();
    }

    /**
     * 写植アイテムを読み込み。
     */
    private void loadSyasyokuItems() {
        // Stored texts are re-added through addItemText(SyasyokuItemText), which does not append
        // to the data again, so reloading never duplicates entries in the data's list.
        final List<SyasyokuItemText> itemTextList = data.getItemTextList();
        for (SyasyokuItemText itemText : itemTextList) {
            addItemText(itemText);
        }

        // The logo's format is read from its copied file before the view is built. If that read
        // throws, the logo is dropped from the data, so the screen opens without it instead of
        // failing.
        if (data.getLogoImage() != null) {
            try {
                imageFormat = ImageUtils.getImageFormat(data.getLogoImage().getCopiedFile());
                addItemImage(data.getLogoImage());
            } catch (IOException e) {
                data.setLogoImage(null);
            }
        }
    }

    /**
     * テーブルビューの初期セット。
     */
    private void initTextTableView() {
        // PropertyValueFactory looks up textValue and buttons by name on each row object. Renaming
        // those accessors on SyasyokuFreeTextTableProperty silently leaves the cells empty.
        textValueColumn.setCellValueFactory(new PropertyValueFactory<>("textValue"));
        buttonColumn.setCellValueFactory(new PropertyValueFactory<>("buttons"));
        textTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Each selection change maps the selected rows to their labels and selects those labels on
        // the canvas, and an empty selection unselects everything. In both cases the edit controls
        // are then refilled to match.
        textTableView.getSelectionModel().getSelectedItems().addListener((ListChangeListener.Change<?> c) -> {
            if (0 < textTableView.getSelectionModel().getSelectedItems().size()) {
                final List<Node> selectItems = textTableView.getSelectionModel().getSelectedItems()
                        .stream().map(select -> select.getTextLabel()).collect(Collectors.toList());
                selectItems(selectItems);
            } else {
                unselectAllItems();
            }
            loadSyasyokuItemText();
        });
    }

    @Override
    protected void updateImageAdjustProc() {
        // The companion nodes are positioned from each item's layout. After the background image
        // is resized, every item in deleteButtonMap has its companions placed again.
        adjustRefsNodes(); // 画像サイズ変更に追従
    }

    /**
     * ロゴ画像を配置。
     *
     * @param file ロゴ画像ファイル
     */
    private void addItemImage(File file) {
        // Only one logo is kept. An existing logo view and all of its companions are removed
        // before the new one is placed.
        if (logoItemImageView != null) {
            deleteItemImage(logoItemImageView);
        }

        // The new logo starts one pixel inside the inner pane's top-left corner, with positions
        // measured in the white band pane's coordinates.
        final Bounds innerBounds = getBoundsInWhitePane(syasyokuInnerPane); // 白背景ペイン基準の座標
        final SyasyokuItemImage itemImage = new SyasyokuItemImage();
        itemImage.setOrigFile(file);
        itemImage.setX(innerBounds.getMinX() + 1);
        itemImage.setY(innerBounds.getMinY() + 1);
        /* データ保存用のサイズセット */
        // 元画像寸法が仕切り線に満たなければ元画像寸法、満たさなければ仕切り線寸法
        final double width = itemImage.getOrigWidth();
        // Each side is capped separately at the inner size minus 2. An 800x300 image in a 600x400
        // area gets fit 598x300; because the view keeps the image's ratio, it is then drawn at
        // 598x224.25.
        final double maxWidth = innerBounds.getWidth() - 2;
        final double height = itemImage.getOrigHeight();
        final double maxHeight = innerBounds.getHeight() - 2;
        itemImage.setWidth(width < maxWidth ? width : maxWidth);
        itemImage.setHeight(height < maxHeight ? height : maxHeight);
        // The data now owns this logo entry. deleteItemImage and a failed load both set it back to
        // null.
        data.setLogoImage(itemImage);

        addItemImage(itemImage);
    }

    /**
     * ロゴ画像を配置。
     *
     * @param itemImage ロゴ画像データ
     */
    private void addItemImage(SyasyokuItemImage itemImage) {
        // Order matters: addItemImageView assigns logoItemImageView, and every helper after it
        // reads that field as its target.
        addItemImageView(itemImage);
        logoImageView.setImage(itemImage.getImage()); // コントロールパネル表示用
        addDeleteButtonForImage();
        addSelectedRectangleForImage();
        addGuideLines(logoItemImageView, false);
        final ImageView resizeImageview = addLogoItemImageResizeImageView();

        // Besides registering the bounds listener, adjustRefsNode is called once directly so the
        // companions are placed without waiting for the first bounds change.
        setListenerForRefsNodes(logoItemImageView); // 位置追従処理
        adjustRefsNode(logoItemImageView);

        // If table rows are selected, clearing them fires the table listener, which unselects
        // everything first. The logo alone is then selected here.
        logoItemImageView.setOnMousePressed(event -> {
            prepareItemDrag(event, logoItemImageView);
            textTableView.getSelectionModel().clearSelection(); // リスト選択解除
            selectItems(Arrays.asList(logoItemImageView));
        });
        logoItemImageView.setOnMouseDragged(event -> procItemDrag(event, logoItemImageView)); // ドラッグで移動
        resizeImageview.setOnMouseEntered(event -> resizeImageview.setCursor(Cursor.SE_RESIZE));
        // A press on the handle records the drag start (pointer, layout and displayed size) and
        // the resize limits. procItemImageResize grows the image from those start values.
        resizeImageview.setOnMousePressed(event -> {
            prepareItemDrag(event, logoItemImageView);
            prepareItemResize(event, logoItemImageView);
            resizeImageview.setCursor(Cursor.SE_RESIZE);
        });
        // The drag is consumed so it does not bubble up to handlers on the parent panes.
        resizeImageview.setOnMouseDragged(event -> {
            procItemImageResize(event, logoItemImageView); // ドラッグでリサイズ
            event.consume();
        });
    }

    /**
     * ロゴ画像のImageViewを配置。
     *
     * @param itemImage ロゴ画像データ
     */
    private void addItemImageView(SyasyokuItemImage itemImage) {
        final ImageView imageView = new ImageView(itemImage.getImage());
        // The view is first placed at 0,0. The real position needs the laid-out bounds of the
        // inner and label panes, so it is set in a later pulse.
        imageView.setLayoutX(0);
        imageView.setLayoutY(0);

        Platform.runLater(()->{ // 描画後に再配置
            final Bounds innerBounds = getBoundsInWhitePane(syasyokuInnerPane);
            final Bounds labelBounds = getBoundsInWhitePane(syasyokuLabelPane);
            // The stored position is converted to a layout position by subtracting the inner
            // pane's origin and adding the label pane's origin. For example, X 50 with inner minX
            // 20 and label minX 10 gives layoutX 40.
            final double layoutX = itemImage.getX() - innerBounds.getMinX() + labelBounds.getMinX();
            final double layoutY = itemImage.getY() - innerBounds.getMinY() + labelBounds.getMinY();
            imageView.setLayoutX(layoutX);
            imageView.setLayoutY(layoutY);
        });
        // Because the ratio is preserved, the fit size acts as a bounding box. The drawn size is
        // the largest ratio-correct size inside it, which getWidthOfNode and getHeightOfNode
        // reproduce.
        imageView.setPreserveRatio(true);
        imageView.setFitWidth(itemImage.getWidth());
        imageView.setFitHeight(itemImage.getHeight());
        syasyokuInnerPane.getChildren().add(imageView);
        logoItemImageView = imageView;
    }

    /**
     * 写植文字を配置。
     *
     * @param text 配置文字
     */
    private void addItemText(String text) {
        // A new text takes its font, size and colour from the current controls, with 12 passed as
        // the size fallback. X and Y are left unset, which addItemTextLabel treats as a new item
        // to be centred.
        final SyasyokuItemText itemText = new SyasyokuItemText();
        itemText.setText(text);
        itemText.setFontName(fontComboBox.getValue());
        itemText.setFontSize(NumberTextFieldUtils.getTextAsInt(fontSizeSpinner.getEditor(),
                12));
        itemText.setFontColor(fontColorPicker.getValue());
        // Only this overload appends to the data's text list. The other two overloads only build
        // the row and the view for an item that already exists.
        data.addItemText(itemText);
        addItemText(itemText);
    }

    /**
     * 写植文字を表示。
     *
     * @param itemText 写植文字データ
     */
    private void addItemText(SyasyokuItemText itemText) {
        // The table row is added before the label is placed, because getTextTablePropertyByLabel
        // can find a label only through its row.
        final SyasyokuFreeTextTableProperty property = new SyasyokuFreeTextTableProperty(itemText);
        textTableView.getItems().add(property);
        addItemText(property);
    }

    /**
     * 写植文字を配置。
     *
     * @param property TableViewのプロパティ
     */
    private void addItemText(SyasyokuFreeTextTableProperty property) {
        final Label label = addItemTextLabel(property); // 写植文字ラベルを配置
        addDeleteButtonForText(label);
        addSelectedRectangleForText(label);
        addGuideLines(label, true);

        setListenerForRefsNodes(label); // 位置追従処理

        // Ctrl+press toggles this row in the table selection, and a plain press makes it the only
        // selected row. The canvas selection then follows through the table's selection listener.
        label.setOnMousePressed(event -> {
            prepareItemDrag(event, label);

            // 複数選択モード
            if (event.isControlDown()) {
                final int itemIndex = textTableView.getItems().indexOf(property);
                if (textTableView.getSelectionModel().isSelected(itemIndex)) {
                    textTableView.getSelectionModel().clearSelection(itemIndex);
                } else {
                    textTableView.getSelectionModel().select(property);
                }
            }
            else {
                textTableView.getSelectionModel().clearSelection(); // すべてのリスト選択解除
                textTableView.getSelectionModel().select(property);
            }
        });
        // A drag always moves a single label. If several rows are selected, or this row is not,
        // the selection is reduced to this row before the move; the drag start was already
        // recorded at the press.
        label.setOnMouseDragged(event -> {
            // 複数選択を1個にしてからドラッグ
            final int itemIndex = textTableView.getItems().indexOf(property);
            if (textTableView.getSelectionModel().getSelectedItems().size() != 1 ||
                    !textTableView.getSelectionModel().isSelected(itemIndex)) {
                textTableView.getSelectionModel().clearSelection();
                textTableView.getSelectionModel().select(property);
            }
            procItemDrag(event, label);
        });

        // The row's own delete button removes the same item as the delete button on the canvas.
        property.getDeleteButton().setOnMouseClicked(event -> deleteItemText(property));
    }

    /**
     * 写植文字ラベルを配置。
     *
     * @param property TableViewのプロパティ
     */
    private Label addItemTextLabel(SyasyokuFreeTextTableProperty property) {
        final Label label = property.getTextLabel();
        final SyasyokuItemText itemText = property.getItemText();

        // 最初の一回だけの処理が終わるまでは追加中とする
        isAdding = true;
        syasyokuInnerPane.getChildren().add(label); // 親を構成しないとwidth,heightが0のまま

        // An item with no stored X or Y is new, coming from the reflect button. It is parked at
        // the inner pane's origin until its size is known. A loaded item already has a position
        // and clears isAdding at once.
        final boolean isReflect = itemText.getX() == null || itemText.getY() == null;
        if (isReflect) {
            final Bounds innerBounds = getBoundsInWhitePane(syasyokuInnerPane);
            label.setLayoutX(innerBounds.getMinX());
            label.setLayoutY(innerBounds.getMinY());
        }
        else {
            isAdding = false;
        }

        label.boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
            // This flag makes the placement below run at most once per label, on the first bounds
            // change that has a positive width and height.
            private boolean isProcessed = false;

            @Override
            public void changed(ObservableValue<? extends Bounds> observable, Bounds oldValue,
                    Bounds newValue) {
                // A bounds event that comes after placement, or while the label is still
                // zero-sized, only clears isAdding and returns. The listener stays attached but
                // does nothing more once placed.
                if (isProcessed || !(0 < newValue.getWidth()) || !(0 < newValue.getHeight())) {
                    isAdding = false;
                    return;
                }

                final Bounds innerBounds = getBoundsInWhitePane(syasyokuInnerPane);
                final Bounds labelBounds = getBoundsInWhitePane(syasyokuLabelPane);

                // 新規追加時のみ位置を探す
                if (isReflect) {
                    // The label is centred with layoutX = (inner width - label width + label pane
                    // minX) / 2. For example, 400, 100 and 20 give 160; with inner minX 30 the
                    // stored X becomes 30 + 160 - 20 = 170.
                    final double layoutX = (syasyokuInnerPane.getWidth() - label.getWidth() + labelBounds.getMinX()) / 2;
                    final double layoutY = (syasyokuInnerPane.getHeight() - label.getHeight() + labelBounds.getMinY()) / 2;
                    itemText.setX(innerBounds.getMinX() + layoutX - labelBounds.getMinX());
                    itemText.setY(innerBounds.getMinY() + layoutY - labelBounds.getMinY());
                }

                // 取得済の位置を再設定
                final double layoutX = itemText.getX() - innerBounds.getMinX() + labelBounds.getMinX();
                final double layoutY = itemText.getY() - innerBounds.getMinY() + labelBounds.getMinY();
                // The move happens in a later pulse, and isAdding is cleared only there, after the
                // label is actually in place.
                Platform.runLater(() -> {
                    label.setLayoutX(layoutX);
                    label.setLayoutY(layoutY);

                    isAdding = false;
                });

                // The flag is set before the deferred move runs, so the bounds change caused by
                // that move takes the early-return path.
                isProcessed = true;
            }
        });
        // The font size is stored in points and converted to pixels for display. The opaque white
        // background covers anything drawn beneath the label.
        label.setFont(Font.font(Fonts.getFxFontName(itemText.getFontName()),
                ScaleUtils.ptToPx(itemText.getFontSize())));
        label.setTextFill(itemText.getFontColor());
        label.setStyle("-fx-background-color:white");

        return label;
    }

    /**
     * 写植アイテムのドラッグ準備。
     *
     * @param event マウスイベント
     * @param node ドラッグ対象
     */
    private void prepareItemDrag(MouseEvent event, Node node) {
        dragX = event.getSceneX();
        dragY = event.getSceneY();
        startLayoutX = node.getLayoutX();
        startLayoutY = node.getLayoutY();
        dragWidth = getWidthOfNode(node); // 写植アイテムの寸法
        dragHeight = getHeightOfNode(node);
        // The zoom factor converts scene movement to layout movement. Only the X scale is read,
        // and it is used for the vertical direction as well.
        dragScale = itemSizePane.getScaleX();
        maxLayoutX = syasyokuInnerPane.getWidth() - dragWidth - 1;
        maxLayoutY = syasyokuInnerPane.getHeight() - dragHeight - 1;

        node.requestFocus();
        // Consuming the press stops it from bubbling up to handlers on the parent panes.
        event.consume();
    }

    /**
     * 画像リサイズ準備。
     *
     * @param event マウスイベント
     * @param imageView リサイズ対象
     */
    private void prepareItemResize(MouseEvent event, ImageView imageView) {
        // 元画像寸法が仕切り線に満たなければ元画像寸法、満たさなければ仕切り線寸法を最大とする
        final double width = imageView.getImage().getWidth();
        // The image's native pixel size is used, so a resize drag cannot enlarge the logo beyond
        // its source resolution. The pane limit here is minus 2, while drag bounds use minus 1.
        final double maxWidth = syasyokuInnerPane.getWidth() - 2;
        final double height = imageView.getImage().getHeight();
        final double maxHeight = syasyokuInnerPane.getHeight() - 2;
        maxResizeWidth = width < maxWidth ? width : maxWidth;
        maxResizeHeight = height < maxHeight ? height : maxHeight;
    }

    /**
     * 写植アイテムのドラッグ処理。
     *
     * @param event マウスイベント
     * @param targetNode ドラッグ対象
     */
    private void procItemDrag(MouseEvent event, Node targetNode) {
        // Pointer travel in scene pixels is divided by the zoom to get layout pixels. At scale 2,
        // moving 40 right from layout 100 gives 120, which is then clamped to the range 0 to
        // maxLayoutX.
        double layoutX = startLayoutX + ((event.getSceneX() - dragX) / dragScale);
        if (maxLayoutX < layoutX) {
            layoutX = maxLayoutX;
        } else if (layoutX < 0) {
            layoutX = 0;
        }
        double layoutY = startLayoutY + ((event.getSceneY() - dragY) / dragScale);
        if (maxLayoutY < layoutY) {
            layoutY = maxLayoutY;
        } else if (layoutY < 0) {
            layoutY = 0;
        }

        targetNode.setLayoutX(layoutX);
        targetNode.setLayoutY(layoutY);
    }

    /**
     * 矢印キーで選択アイテムを移動。
     *
     * @param e キーイベント
     */
    private void moveSyasyokuByKey(KeyEvent e) {
        final KeyCode k = e.getCode();
        // Keys other than arrows, and key presses with nothing selected, return without any
        // effect.
        if (!k.isArrowKey() || selectedItemList.isEmpty()) {
            return;
        }

        // Each selected item moves one layout pixel if the service confirms the step stays inside
        // the pane. Items are checked one by one, so in a group move an item at the edge stays put
        // while the others move.
        selectedItemList.forEach(node -> {
            final double x = node.getLayoutX();
            final double y = node.getLayoutY();
            switch (k) {
            case LEFT:
                if(service.isWithinRange(LinePosition.LEFT, node, 0, -1d)) node.setLayoutX(x - 1);
                break;
            case RIGHT:
                if(service.isWithinRange(LinePosition.RIGHT, node, syasyokuInnerPane.getWidth(), 1d)) node.setLayoutX(x + 1);
                break;
            case UP:
                if(service.isWithinRange(LinePosition.UP, node, 0, -1d)) node.setLayoutY(y - 1);
                break;
            case DOWN:
                if(service.isWithinRange(LinePosition.DOWN, node, syasyokuInnerPane.getHeight(), 1d)) node.setLayoutY(y + 1);
                break;
            default:
                break;
            }
        });
    }

    /**
     * アイテムの位置変化に連動するノードの処理を関連付け。
     *
     * @param node 位置変化に連動するノード
     */
    private void setListenerForRefsNodes(Node node) {
        // Any bounds change of the item, such as a move, a resize or a font change, places its
        // companions again.
        node.boundsInParentProperty().addListener((observable, oldValue, newValue) -> adjustRefsNode(node));
    }

    /**
     * アイテムの位置変化に連動するノードの処理をまとめて実行。
     */
    private void adjustRefsNodes() {
        // The keys of deleteButtonMap serve as the set of all placed items, because every text
        // label and the logo receive a delete button.
        deleteButtonMap.keySet().forEach(item -> adjustRefsNode(item));
    }

    /**
     * アイテムの位置変化に連動するノードを再設定。
     *
     * @param node 位置変化に連動するノード
     */
    private void adjustRefsNode(Node node) {
        // The companions are looked up now but positioned in a later pulse, once the new layout
        // values are in effect. Any companion that is absent for this item is skipped.
        final ImageButton delButton = deleteButtonMap.get(node);
        final Rectangle rectangle = selectedRectangleMap.get(node);
        final ImageView reSizeImageView = resizeImageViewMap.get(node);
        final SyasyokuInputGuideLineDto dto = guideLineMap.get(node);

        // layoutXYの変化が反映されてから再配置
        Platform.runLater(()-> {
            if (delButton != null) {
                // The button is aligned to the item's top-right corner and then shifted half its
                // size right and up, so its centre sits on the corner. Item x 100, width 80 and
                // button width 15 give layoutX 165 and translateX 7.5, so the centre is at 180.
                delButton.setLayoutX(node.getLayoutX() + getWidthOfNode(node) - delButton.getWidth());
                delButton.setLayoutY(node.getLayoutY());
                delButton.setTranslateX(delButton.getWidth() / 2);
                delButton.setTranslateY((delButton.getHeight() / 2) * -1);
            }
            if (rectangle != null) {
                rectangle.setLayoutX(node.getLayoutX());
                rectangle.setLayoutY(node.getLayoutY());
            }
            if (dto != null) {
                service.setLinePositions(node, dto, syasyokuInnerPane);
                // Guide visibility is recomputed only while guides are shown. When they are
                // hidden, only the line positions are updated.
                if(showGuide) {
                    service.setLineVisibility(node, dto, syasyokuInnerPane);
                }
            }
            if (reSizeImageView != null) {
                // The handle sits inside the item's bottom-right corner. It uses the drawn image
                // size from getWidthOfNode, not the fit box.
                reSizeImageView.setLayoutX(node.getLayoutX() + getWidthOfNode(node) - getWidthOfNode(reSizeImageView));
                reSizeImageView.setLayoutY(node.getLayoutY() + getHeightOfNode(node) - getHeightOfNode(reSizeImageView));
            }
        });
    }

    /**
     * 画像アイテムのリサイズ処理。
     *
     * @param event マウスイベント
     * @param imageView リサイズ対象
     */
    private void procItemImageResize(MouseEvent event, ImageView imageView) {
        double resizeWidth = dragWidth + ((event.getSceneX() - dragX) / dragScale);
        // The minimum side is 30 screen pixels converted to layout pixels, so 15 at scale 2. An
        // image already smaller than that keeps its starting size instead of being enlarged to the
        // minimum.
        final double min = 30.0 / dragScale;
        if (maxResizeWidth < resizeWidth) {
            resizeWidth = maxResizeWidth;
        } else if (resizeWidth < min) {
            if (dragWidth < min) {
                resizeWidth = dragWidth;
            }
            else {
                resizeWidth = min;
            }
        }
        double resizeHeight = dragHeight + ((event.getSceneY() - dragY) / dragScale);
        if (maxResizeHeight < resizeHeight) {
            resizeHeight = maxResizeHeight;
        } else if (resizeHeight < min) {
            if (dragHeight < min) {
                resizeHeight = dragHeight;
            }
            else {
                resizeHeight = min;
            }
        }
        imageView.setLayoutX(startLayoutX); // 位置は固定
        imageView.setLayoutY(startLayoutY);
        // Both fit sides are set independently. Because the ratio is preserved, the drawn image
        // follows whichever axis constrains it more during a diagonal drag.
        imageView.setFitWidth(resizeWidth);
        imageView.setFitHeight(resizeHeight);
    }

    /**
     * 画像アイテム削除ボタンを表示。
     */
    private ImageButton addDeleteButtonForImage() {
        final ImageButton delButton = addDeleteButton(logoItemImageView);
        // The handler reads the logoItemImageView field when the click happens, so it deletes
        // whichever logo is current at that moment.
        delButton.setOnMouseClicked(event -> deleteItemImage(logoItemImageView));
        return delButton;
    }

    /**
     * 写植文字削除ボタンを表示。
     *
     * @param refNode 文字ラベル
     */
    private ImageButton addDeleteButtonForText(Label refNode) {
        final ImageButton delButton = addDeleteButton(refNode);
        // Deletion goes through the label's table row, so the row, the data entry and all
        // companions are removed together.
        delButton.setOnMouseClicked(event -> deleteItemText(refNode));
        delButton.setVisible(false); // 初期状態は非表示
        return delButton;
    }

    /**
     * 写植アイテム削除ボタンを表示。
     *
     * @param node 削除ボタン設置元ノード
     */
    private ImageButton addDeleteButton(Node node) {
        final ImageButton delButton = new ImageButton(Images.SYASYOKU_ITEM_DELETE_ICON);
        syasyokuInnerPane.getChildren().add(delButton);

        // The fit size is 15 divided by the item pane's scale, so the icon stays about 15 screen
        // pixels at any zoom; for example, scale 1.5 gives fit 10.
        delButton.fitWidthProperty().bind(Bindings.divide(15, itemSizePane.scaleXProperty()));
        delButton.fitHeightProperty().bind(Bindings.divide(15, itemSizePane.scaleYProperty()));

        delButton.setVisible(false);
        // Consuming the press keeps it from bubbling up to the parent panes, so pressing the
        // button does not also count as a press on the area behind it.
        delButton.setOnMousePressed(event -> event.consume()); // 押下イベントを消費する
        // The entry is keyed by the item node. deleteRefsNodes, adjustRefsNodes and selectItems
        // expect such an entry for every placed item.
        deleteButtonMap.put(node, delButton);
        return delButton;
    }

    /**
     * 画像アイテム選択枠を表示。
     */
    private Rectangle addSelectedRectangleForImage() {
        final Rectangle rectangle = createSelectedRectangle();
        // The logo's frame is green, while text frames keep the red stroke from
        // createSelectedRectangle.
        rectangle.setStroke(Color.GREEN);
        syasyokuInnerPane.getChildren().add(rectangle);
        selectedRectangleMap.put(logoItemImageView, rectangle);

        // ImageView自体の実サイズではなく、ImageViewの表示画像サイズをバインド
        final double ratio = logoItemImageView.getImage().getWidth() /
                logoItemImageView.getImage().getHeight(); // 元画像の縦横比（追従）
        // The frame follows the drawn image, not the fit box: width = floor(min(fitWidth,
        // fitHeight × ratio)) and height = floor(min(fitHeight, fitWidth / ratio)). An 800x400
        // image with fit 300x300 has ratio 2 and gets a 300x150 frame.
        rectangle.widthProperty().bind(Bindings.createDoubleBinding(()->
                Math.floor(Math.min(
                        logoItemImageView.fitWidthProperty().get(),
                        logoItemImageView.fitHeightProperty().get() * ratio)),
                logoItemImageView.fitWidthProperty(),
                logoItemImageView.fitHeightProperty()
                ));
        rectangle.heightProperty().bind(Bindings.createDoubleBinding(()->
                Math.floor(Math.min(
                        logoItemImageView.fitHeightProperty().get(),
                        logoItemImageView.fitWidthProperty().get() / ratio)),
                logoItemImageView.fitWidthProperty(),
                logoItemImageView.fitHeightProperty()
                ));

        return rectangle;
    }

    /**
     * 写植文字選択枠を表示。
     */
    private Rectangle addSelectedRectangleForText(Region refNode) {
        final Rectangle rectangle = createSelectedRectangle();
        syasyokuInnerPane.getChildren().add(rectangle);
        selectedRectangleMap.put(refNode, rectangle);

        // A text frame binds directly to the label's size. Label is a Region, so its width and
        // height are what is drawn.
        rectangle.widthProperty().bind(refNode.widthProperty());
        rectangle.heightProperty().bind(refNode.heightProperty());

        return rectangle;
    }

    /**
     * 写植アイテムガイド枠を表示。
     */
    private void addGuideLines(Node refNode, boolean isTextLabel) {
        // The guide lines are created in the current shown or hidden state and added straight to
        // the pane. The dto is kept so that selection and toggling can restyle them later.
        final SyasyokuInputGuideLineDto dto = service.createGuideLine(isTextLabel, showGuide);
        syasyokuInnerPane.getChildren().addAll(dto.getLineList());
        guideLineMap.put(refNode, dto);
    }

    /**
     * 選択枠を作成。
     *
     * @return 選択枠
     */
    private Rectangle createSelectedRectangle() {
        // The frame is stroke-only with no fill, and stays hidden until its item is selected.
        final Rectangle rectangle = new Rectangle();
        rectangle.setStroke(Color.RED);
        rectangle.setStrokeWidth(2);
        rectangle.setFill(null);
        rectangle.setVisible(false);
        return rectangle;
    }

    /**
     * リサイズ用ImageViewを表示。
     */
    private ImageView addLogoItemImageResizeImageView() {
        // The handle is sized like the delete button. It is registered only for the logo, and an
        // entry in resizeImageViewMap is how adjustRefsNode, selectItems and deleteRefsNodes tell
        // that an item has a handle.
        final ImageView resizeImageview = new ImageView(Images.SYASYOKU_ITEM_RESIZE_ICON);
        resizeImageview.setPreserveRatio(true);
        resizeImageview.fitWidthProperty().bind(Bindings.divide(15, itemSizePane.scaleXProperty()));
        resizeImageview.fitHeightProperty().bind(Bindings.divide(15, itemSizePane.scaleYProperty()));
        syasyokuInnerPane.getChildren().add(resizeImageview);
        resizeImageViewMap.put(logoItemImageView, resizeImageview);
        return resizeImageview;
    }

    /**
     * 写植アイテム選択処理。
     *
     * @param items 選択アイテム
     */
    private void selectItems(List<Node> items) {
        // The selection is replaced, not extended: everything is unselected first, and then each
        // item in the list is selected.
        unselectAllItems();

        items.forEach(item -> {
            // The delete button is shown only while the text field is editable.
            deleteButtonMap.get(item).setVisible(inputTextField.isEditable());
            selectedRectangleMap.get(item).setVisible(true);
            if(showGuide) {
                final SyasyokuInputGuideLineDto dto = guideLineMap.get(item);
                // While guides are shown, a text label's guides switch to solid lines and the
                // logo's guides switch to the logo style.
                if (dto.isTextLabel()) {
                    service.changeLineProperties(LineType.SOLID_LINE, dto);
                } else {
                    service.changeLineProperties(LineType.LOGO, dto);
                }
            }

            // The item is brought to the front first, then its frame, delete button and handle, so
            // the controls end up drawn above the item.
            item.toFront(); // 最前面に
            selectedRectangleMap.get(item).toFront();
            deleteButtonMap.get(item).toFront();
            if (resizeImageViewMap.get(item) != null) {
                resizeImageViewMap.get(item).toFront();
            }
            selectedItemList.add(item);

            // toFront does not move the item, so no bounds change occurs to place the companions;
            // they are adjusted explicitly here.
            adjustRefsNode(item); // 連動ノードの位置を調整
        });
    }

    /**
     * 写植アイテムの選択解除処理。
     */
    private void unselectAllItems() {
        // Every selected item's delete button and frame are hidden again. When guides are shown,
        // its lines go back to dotted and their visibility is recomputed.
        selectedItemList.forEach(item -> {
            deleteButtonMap.get(item).setVisible(false);
            selectedRectangleMap.get(item).setVisible(false);
            if(showGuide) {
                service.changeLineProperties(LineType.DOTTED_LINE, guideLineMap.get(item));
                service.setLineVisibility(item, guideLineMap.get(item), syasyokuInnerPane);
            }
        });
        selectedItemList.clear();
    }

    /**
     * 選択中のアイテムの文字情報を反映。
     */
    private void loadSyasyokuItemText() {
        setIgnoreChangeEvent(true);
        // 主に選択中の文字フィールドの反映
        final List<Label> selectedLabelList = getSelectedLabelList();
        final int count = selectedLabelList.size();
        final SyasyokuItemText itemText;
        if (0 < count) {
            // With a selection, the last selected label's settings fill the controls. With none,
            // the data's default text settings are used.
            itemText = getTextTablePropertyByLabel(selectedLabelList.get(count - 1)).getItemText();
        }
        else {
            itemText = data.getItemTextDefault();
        }
        inputTextField.setText(itemText.getText());
        fontComboBox.getSelectionModel().select(itemText.getFontName());
        fontSizeSpinner.getEditor().setText(String.valueOf(itemText.getFontSize()));
        fontColorPicker.setValue(itemText.getFontColor());

        // 文字編集可否を反映
        if (1 < count) {
            inputTextField.setText("");
            inputTextField.setDisable(true);
        }
        else {
            inputTextField.setDisable(!inputTextField.isEditable());
        }
        setIgnoreChangeEvent(false);
    }

    /**
     * 選択ラベルリストを取得。
     *
     * @return 選択ラベルリスト
     */
    private List<Label> getSelectedLabelList() {
        // Only Labels are kept, so the logo is excluded from text editing, alignment and style
        // updates.
        return selectedItemList.stream()
            .filter(item -> item instanceof Label).map(item -> (Label) item)
            .collect(Collectors.toList());
    }

    /**
     * 写植エリアを更新。
     */
    @Override
    protected void updateSyasyokuArea() {
        final SyasyokuAreaSettings settings = service.getSyasyokuAreaSetting();
        final double marginTop = settings.getMarginTop();
        final double marginLeft = settings.getMarginLeft();
        final double marginRight = settings.getMarginRight();
        final double marginBottom = settings.getMarginBottom();
        // The area settings' margins become the inner pane's AnchorPane anchors, and then every
        // label is redrawn from its data.
        updateMargin(marginTop, marginLeft, marginRight, marginBottom); // マージンを更新

        updateItemTextLabels(); // 文字ラベルの更新
    }

    /**
     * 文字アイテムのラベルを更新。
     */
    private void updateItemTextLabels() {
        // Every row is redrawn, not only the selected ones. Callers change the data first and then
        // call updateSyasyokuArea to refresh the view.
        for (SyasyokuFreeTextTableProperty property : textTableView.getItems()) {
            final Label label = property.getTextLabel();
            final SyasyokuItemText itemText = property.getItemText();
            label.setText(itemText.getText());
            label.setFont(Font.font(Fonts.getFxFontName(itemText.getFontName()),
                    ScaleUtils.ptToPx(itemText.getFontSize())));
            label.setTextFill(itemText.getFontColor());
        }
    }

    /**
     * 決定ボタン活性/非活性設定用Binding。
     */
    private BooleanBinding getCommitButtonDisableBinding()
    {
        // The button is enabled only if the inner pane has at least one child and the over alert
        // is hidden, and it re-evaluates when either changes. Companion nodes count as children as
        // well.
        return Bindings.createBooleanBinding(()-> {
            return (0 < syasyokuInnerPane.getChildren().size() &&
                    !overAlertLabel.visibleProperty().get()) ?
                    false : true;
        }, overAlertLabel.visibleProperty(), syasyokuInnerPane.getChildren());
    }

    /**
     * 写植枠上下左右のマージンを更新。
     *
     * @param marginTop 上側マージン
     * @param marginLeft 左側マージン
     * @param marginRight 右側マージン
     * @param marginBottom 下側マージン
     */
    private void updateMargin(double marginTop, double marginLeft, double marginRight, double marginBottom) {
        AnchorPane.setTopAnchor(syasyokuInnerPane, marginTop);
        AnchorPane.setLeftAnchor(syasyokuInnerPane, marginLeft);
        AnchorPane.setRightAnchor(syasyokuInnerPane, marginRight);
        AnchorPane.setBottomAnchor(syasyokuInnerPane, marginBottom);
    }

    /**
     * 決定処理前に行う処理。
     *
     * @override
     */
    @Override
    protected void preCommitProcess() {
        // Clearing the table selection fires its listener only when rows were selected. The
        // explicit unselectAllItems also covers a selected logo, which has no table row.
        textTableView.getSelectionModel().clearSelection(); // 画面上の選択解除
        unselectAllItems();
    }

    /**
     * 写植文字が未入力の場合はエラーダイアログを表示。
     *
     * @param event マウスイベント
     * @override
     */
    @Override
    protected void commitButtonOnClicked(MouseEvent event) {
        // The emptiness check is evaluated once, at the time of the click. A logo on its own does
        // not pass; only text rows count.
        if (Bindings.isEmpty(textTableView.getItems()).get()) {
            showErrorDialog("写植文字が入力されていません。\r\n画像のみで入稿する場合、画像写植モードをお使いください。");
        } else {
            super.commitButtonOnClicked(event);
        }
    }

    /**
     * 各アイテムの座標情報をデータに設定。
     */
    @Override
    protected void setCoordinateToSyasyokuData() {
        // Each label's position is stored relative to the label pane's origin, together with its
        // laid-out size and a fixed center/middle alignment. For example, label minX 150 and label
        // pane minX 20 give X 130, which addItemTextLabel converts back when reloading.
        final Bounds labelPaneBounds = getBoundsInWhitePane(syasyokuLabelPane);
        for (SyasyokuFreeTextTableProperty property : textTableView.getItems()) {
            final Label label = property.getTextLabel();
            final Bounds labelBounds = getBoundsInWhitePane(label);
            property.getItemText().setX(labelBounds.getMinX() - labelPaneBounds.getMinX());
            property.getItemText().setY(labelBounds.getMinY() - labelPaneBounds.getMinY());
            property.getItemText().setHorizonAlign(HorizonAlignType.CENTER);
            property.getItemText().setVerticalAlign(VerticalAlignType.MIDDLE);
            property.getItemText().setWidth(label.getWidth());
            property.getItemText().setHeight(label.getHeight());
        }
        // The logo's position and drawn size are saved the same way. The image is then written to
        // the order's save directory in the format detected when it was loaded or chosen, and a
        // write failure becomes a NeosRuntimeException.
        if (logoItemImageView != null) {
            final Bounds bounds = getBoundsInWhitePane(logoItemImageView);
            data.getLogoImage().setX(bounds.getMinX() - labelPaneBounds.getMinX());
            data.getLogoImage().setY(bounds.getMinY() - labelPaneBounds.getMinY());
            data.getLogoImage().setWidth(getWidthOfNode(logoItemImageView));
            data.getLogoImage().setHeight(getHeightOfNode(logoItemImageView));
            try {
                data.saveLogoImage(order.getSaveDir(), logoImageView.getImage(), imageFormat);
            } catch (IOException e) {
                throw new NeosRuntimeException("ロゴ画像の保存に失敗しました。", e);
            }
        }
    }

    /**
     * 写植枠の白いペインに相対的な各ノードの座標を取得。
     */
    private Bounds getBoundsInWhitePane(Node node) {
        // The conversion goes through scene coordinates, so the result includes any scaling
        // between the node and the white band pane.
        final Bounds nodeBounds = node.localToScene(node.getBoundsInLocal());
        final Bounds bounds = syasyokuWhiteBandPane.sceneToLocal(nodeBounds);
        return bounds;
    }

    /**
     * 選択文字列の編集可否セット。
     *
     * @param isEditable 編集可否
     * @override
     */
    @Override
    protected void setTextEditable(boolean isEditable) {
        // Locking the text disables the text field and the font combo box, and hides the per-row
        // delete column.
        inputTextField.setEditable(isEditable);
        inputTextField.setDisable(!isEditable);
        fontComboBox.setDisable(!isEditable);
        buttonColumn.setVisible(isEditable); // 個別写植削除ボタン
    }

    /**
     * コンボボックスの選択情報をデータに保存。
     */
    @Override
    protected void updateSyasyokuDataFontName() {
        updateSyasyokuData(itemText -> itemText.setFontName(fontComboBox.getValue()));
    }

    /**
     * スピナーの選択情報をデータに保存。
     */
    @Override
    protected void updateSyasyokuDataFontSize() {
        // A size that cannot be parsed falls back to 12, the same fallback used when new text is
        // added.
        updateSyasyokuData(itemText -> itemText.setFontSize(NumberTextFieldUtils.getTextAsInt(
                fontSizeSpinner.getEditor(), 12)));
    }

    /**
     * 色選択Pickerの選択情報をデータに保存。
     *
     * @override
     */
    @Override
    protected void updateSyasyokuDataFontColor() {
        updateSyasyokuData(itemText -> itemText.setFontColor(fontColorPicker.getValue()));
    }

    /**
     * 選択アイテムの選択情報をデータに保存。
     *
     * @param consumer アクション
     */
    private void updateSyasyokuData(Consumer<SyasyokuItemText> consumer) {
        // The change is applied to every selected label's data, and then all labels are redrawn.
        // With no label selected, only the redraw happens.
        getSelectedLabelList().forEach(item ->
                consumer.accept(getTextTablePropertyByLabel(item).getItemText()));
        updateSyasyokuArea();
    }

    /**
     * 反映ボタン押下時イベント。
     *
     * @param event マウスイベント
     */
    @FXML
    private void reflectButtonOnClicked(MouseEvent event) {
        final List<Label> selectedLabelList = getSelectedLabelList();
        final int count = selectedLabelList.size();
        // With labels selected, their text is replaced. Otherwise a new label is added with the
        // current style. The field is cleared afterwards in either case.
        if (0 < count) {
            selectedLabelList.forEach(label -> {
                final SyasyokuFreeTextTableProperty property = getTextTablePropertyByLabel(label);
                // Both the table cell value and the item's data text are set. The label on the
                // canvas picks up the new text when updateSyasyokuArea runs below.
                property.setTextValue(inputTextField.getText());
                final SyasyokuItemText itemText = property.getItemText();
                itemText.setText(inputTextField.getText());
            });
        }
        else {
            addItemText(inputTextField.getText());
        }
        inputTextField.setText("");
        updateSyasyokuArea();
    }

    /**
     * ロゴ画像を削除。
     *
     * @param item 削除ImageView
     */
    private void deleteItemImage(ImageView item) {
        // The logo view and its companions are removed from the pane first, then the control-panel
        // preview, the field and the data entry are cleared.
        deleteRefsNodes(item);
        logoImageView.setImage(null);
        logoItemImageView = null;
        data.setLogoImage(null);
    }

    /**
     * 写植文字を削除。
     *
     * @param label 削除ラベル
     */
    private void deleteItemText(Label label) {
        deleteItemText(getTextTablePropertyByLabel(label));
    }

    /**
     * 写植文字を削除。
     *
     * @param property 削除対象のTableViewのプロパティ
     */
    private void deleteItemText(SyasyokuFreeTextTableProperty property) {
        // The row is removed first, then the data entry, then the label and its companions.
        // Clearing the selection last leaves nothing selected.
        textTableView.getItems().remove(property);
        data.getItemTextList().remove(property.getItemText());
        deleteRefsNodes(property.getTextLabel());
        textTableView.getSelectionModel().clearSelection(); // リスト選択解除
        unselectAllItems();
    }

    /**
     * 写植アイテム関連付けノードを削除。
     *
     * @param node 写植アイテム
     */
    private void deleteRefsNodes(Node node) {
        // Each companion is removed from the pane together with its map entry. Only the resize
        // handle is null-checked because only the logo has one. The item itself leaves the
        // selection list and the pane last.
        final ImageButton delButton = deleteButtonMap.get(node);
        syasyokuInnerPane.getChildren().remove(delButton);
        deleteButtonMap.remove(node);
        final Rectangle selectedRectangle = selectedRectangleMap.get(node);
        syasyokuInnerPane.getChildren().remove(selectedRectangle);
        selectedRectangleMap.remove(node);
        final SyasyokuInputGuideLineDto dto = guideLineMap.get(node);
        syasyokuInnerPane.getChildren().removeAll(dto.getLineList());
        guideLineMap.remove(node);
        final ImageView resizeImageView = resizeImageViewMap.get(node);
        if (resizeImageView != null) {
            syasyokuInnerPane.getChildren().remove(resizeImageView);
            resizeImageViewMap.remove(node);
        }
        selectedItemList.remove(node);
        syasyokuInnerPane.getChildren().remove(node);
    }

    /**
     * ロゴ画像選択ボタン押下時イベント。
     *
     * @param event マウスイベント
     */
    @FXML
    private void logoSelectButtonOnClicked(MouseEvent event) {
        final FileOpenedInfo fileOpenedInfo = FileOpenedInfo.load();
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(fileOpenedInfo.getSyasyokuFreeLogo()); // 前回ディレクトリ保持
        fileChooser.setTitle("開く");
        fileChooser.getExtensionFilters()
                .add(new FileChooser.ExtensionFilter("Images(JPEG)", "*.jpg"));
        final File file = fileChooser.showOpenDialog(stage);
        if (file != null) { // 画像が選択されていれば

            try {
                // 画像読み込み可能であることを要求
                final String format = ImageUtils.getImageFormat(file);
                if (format == null) {
                    showErrorDialog("選択したファイルは読込可能な画像ファイルではありません。");
                    return;
                }
                fileOpenedInfo.setSyasyokuFreeLogo(file.getParentFile()); // 開いたフォルダを保持
                fileOpenedInfo.saveToFile(); // 変更した最新状態を保存
                // The format is stored before addItemImage runs, so the save in
                // setCoordinateToSyasyokuData writes the new logo in its own format.
                imageFormat = format;
            } catch (IOException e) {
                showErrorDialog("画像ファイルの読み込みに失敗しました。");
                return;
            }

            // addItemImage replaces any current logo, and updateSyasyokuArea then redraws the
            // labels.
            addItemImage(file);
            updateSyasyokuArea();
        }
    }

    /**
     * ガイド枠の表示/非表示を切り替え。
     *
     * @param showGuide ガイド枠表示
     */
    @Override
    protected void toggleGuideLineVisibility(boolean showGuide) {
        super.toggleGuideLineVisibility(showGuide);

        // Turning guides on resets every item's lines to dotted, including a selected item's solid
        // or logo style, and recomputes their visibility. Turning them off sets all lines to the
        // hidden type.
        final LineType type = showGuide ? LineType.DOTTED_LINE : LineType.HIDDEN;
        guideLineMap.forEach((node, dto) -> {
            service.changeLineProperties(type, dto);
            if(showGuide) {
                service.setLineVisibility(node, dto, syasyokuInnerPane);
            }
        });
    }

    /**
     * LabelをキーとしてTableViewのプロパティを取得。
     *
     * @param label ラベル
     * @return テーブルビュープロパティ
     */
    private SyasyokuFreeTextTableProperty getTextTablePropertyByLabel(Label label) {
        // A linear search by identity over the table rows. It returns null when no row holds the
        // label.
        for (final SyasyokuFreeTextTableProperty property : textTableView.getItems()) {
            if (property.getTextLabel() == label) {
                return property;
            }
        }
        return null;
    }

    /**
     * 選択中アイテムの座標を左寄せ。
     */
    @FXML
    private void horizonAlignLeftButtonOnClicked() {
        // The align buttons move only labels, never the logo. Each layout change fires the label's
        // bounds listener, so its companions follow.
        getSelectedLabelList().forEach(label -> label.setLayoutX(0));
    }

    /**
     * 選択中アイテムの座標を中寄せ。
     */
    @FXML
    private void horizonAlignCenterButtonOnClicked() {
        // The label is centred horizontally. For example, inner width 400 and label width 100 give
        // layoutX 150.
        getSelectedLabelList().forEach(label -> label.setLayoutX(
                (syasyokuInnerPane.getWidth() - label.getWidth()) / 2));
    }

    /**
     * 選択中アイテムの座標を右寄せ。
     */
    @FXML
    private void horizonAlignRightButtonOnClicked() {
        // This keeps the same one-pixel right margin as drag clamping. For example, 400 - 100 - 1
        // gives layoutX 299.
        getSelectedLabelList().forEach(label -> label.setLayoutX(
                syasyokuInnerPane.getWidth() - label.getWidth() - 1));
    }

    /**
     * 選択中アイテムの座標を上寄せ。
     */
    @FXML
    private void verticalAlignTopButtonOnClicked() {
        getSelectedLabelList().forEach(label -> label.setLayoutY(0));
    }

    /**
     * 選択中アイテムの座標を中寄せ。
     */
    @FXML
    private void verticalAlignMiddleButtonOnClicked() {
        // The label is centred vertically. For example, inner height 300 and label height 40 give
        // layoutY 130.
        getSelectedLabelList().forEach(label -> label.setLayoutY(
                (syasyokuInnerPane.getHeight() - label.getHeight()) / 2));
    }

    /**
     * 選択中アイテムの座標を下寄せ。
     */
    @FXML
    private void verticalAlignBottomButtonOnClicked() {
        // This keeps a one-pixel bottom margin. For example, 300 - 40 - 1 gives layoutY 259.
        getSelectedLabelList().forEach(label -> label.setLayoutY(
                syasyokuInnerPane.getHeight() - label.getHeight() - 1));
    }

    /**
     * 画面クリックで選択を解除。
     *
     * @param event マウスイベント
     */
    @FXML
    private void spaceOnMousePressed(MouseEvent event) {
        textTableView.getSelectionModel().clearSelection(); // 画面上の選択解除
        // The same two steps as preCommitProcess. The second step covers a selected logo, which
        // clearing the table rows does not reach.
        unselectAllItems();
    }

    /**
     * 各ノードの横幅を取得。
     *
     * @param node 写植ノード
     */
    private Double getWidthOfNode(Node node) {
        // A Region reports its laid-out width. An ImageView reports the width actually drawn with
        // the ratio kept, min(fitWidth, fitHeight × ratio); an 800x400 image with fit 300x300
        // gives 300. Any other node type returns null.
        if (node instanceof Region) {
            return ((Region)node).getWidth();
        }
        else if (node instanceof ImageView) {
            final ImageView imageView = (ImageView) node;
            final Image image = imageView.getImage();
            final double ratio = image.getWidth() / image.getHeight();
            return Math.min(imageView.getFitWidth(), imageView.getFitHeight() * ratio);
        }
        return null;
    }

    /**
     * 各ノードの高さを取得。
     *
     * @param node 写植ノード
     */
    private Double getHeightOfNode(Node node) {
        // This mirrors getWidthOfNode using min(fitHeight, fitWidth / ratio). For the same 800x400
        // image with fit 300x300 it gives min(300, 150) = 150.
        if (node instanceof Region) {
            return ((Region)node).getHeight();
        }
        else if (node instanceof ImageView) {
            final ImageView imageView = (ImageView) node;
            final Image image = imageView.getImage();
            final double ratio = image.getWidth() / image.getHeight();
            return Math.min(imageView.getFitHeight(), imageView.getFitWidth() / ratio);
        }
        return null;
    }
}
