/*
 * Row panel for one size setting of a certificate category, laid out as two value rows whose
 * contents depend on the category and on flags. The constructor loads the FXML and adds a delete
 * button. It then removes panes according to the category and applies the assemble-trimming and
 * download-only flags through removeOrAddAssembleTrimmingSetting. Last, it fills the fields from
 * the setting through loadSetting. The category is not stored, so callers must pass it again when
 * they call removeOrAddAssembleTrimmingSetting later.
 */
package jp.norrolor.neosj.common.ui.node;

import java.io.IOException;
import java.util.Objects;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.info.item.Tag;
import jp.norrolor.neosj.common.entity.order.ShomeiCategory;
import jp.norrolor.neosj.common.entity.order.goods.ShomeiSizeSetting;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;
import jp.norrolor.neosj.feature.itemInfo.ShomeiItem;

/**
 * 証明種類別のサイズ指定設定の部品クラスです。
 *
 * 証明種類により変化するサイズ指定設定の行を表す<code>Pane</code>です。
 *
 */
public class ShomeiSizeRowPane extends AnchorPane {

    @FXML
    private HBox sizeRowValueBox;
    @FXML
    private Pane faseNumberPane;
    @FXML
    private Pane sheetNumberPane;
    @FXML
    private Pane printNumberPane;
    @FXML
    private HBox faseSizeBox;
    @FXML
    private HBox topOffsetBox;
    @FXML
    private Label sizeNameLabel;
    @FXML
    private TextField faseSizeTextField;
    @FXML
    private TextField topOffsetTextField;
    @FXML
    private TextField faseNumberTextField;
    @FXML
    private TextField sheetNumberTextField;
    @FXML
    private TextField printNumberTextField;
    @FXML
    private CheckBox isFaseSizeLaboCheckBox;
    @FXML
    private CheckBox isTopOffsetLaboCheckBox;
    @FXML
    private Pane deleteButtonPane;

    private ShomeiSizeSetting setting;
    private ImageButton deleteButton;
    private ItemInfoService service;
    @FXML
    private HBox sizeRow2ValueBox;
    @FXML
    private Pane faseNumber2Pane;
    @FXML
    private Pane sheetNumber2Pane;
    @FXML
    private TextField faseNumber2TextField;
    @FXML
    private TextField sheetNumber2TextField;

    /**
     * インスタンスを生成します。
     *
     * @param category          証明種類
     * @param setting           サイズ指定設定
     * @param isAssembleTrimming アセンブリ・トリミングの有無
     * @param isDlOnly          DLのみ指定の有無
     */
    public ShomeiSizeRowPane(ShomeiCategory category, ShomeiSizeSetting setting, boolean isAssembleTrimming, boolean isDlOnly) {
        final FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(getClass().getSimpleName() + ".fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new NeosRuntimeException("FXMLファイルの読み込みに失敗しました。", e);
        }

        this.setting = setting;
        this.service = new ItemInfoService();

        // The delete button sits in its own placeholder pane; callers attach the click action with
        // setDeleteButtonOnMouseClicked.
        this.deleteButton = new DeleteButton();
        this.deleteButtonPane.getChildren().add(deleteButton);

        // For F_SHOMEI, row 1 drops the print, fase number and sheet number panes, and the number
        // panes stay in row 2. Other categories drop the fase and sheet number panes from both
        // rows and hide row 2, which leaves print number in row 1.
        if (ShomeiCategory.F_SHOMEI.equals(category)) {
            sizeRowValueBox.getChildren().remove(printNumberPane);
            sizeRowValueBox.getChildren().remove(faseNumberPane);
            sizeRowValueBox.getChildren().remove(sheetNumberPane);
        } else {
            sizeRowValueBox.getChildren().remove(faseNumberPane);
            sizeRowValueBox.getChildren().remove(sheetNumberPane);
            sizeRow2ValueBox.getChildren().remove(faseNumber2Pane);
            sizeRow2ValueBox.getChildren().remove(sheetNumber2Pane);

            // Unmanaged as well as invisible, so the hidden row takes no space in the layout.
            sizeRow2ValueBox.setManaged(false);
            sizeRow2ValueBox.setVisible(false);
        }
        // Must run after the removals above, because it checks which panes row 1 still holds.
        removeOrAddAssembleTrimmingSetting(isAssembleTrimming, category, isDlOnly);

        loadSetting();
    }

    /**
     * 削除ボタンの押下時イベントを設定します。
     *
     * @param handler 削除ボタンの押下時イベント
     */
    public void setDeleteButtonOnMouseClicked(EventHandler<? super MouseEvent> handler) {
        deleteButton.setOnMouseClicked(handler);
    }

    /**
     * アセンブリ・トリミング指定フラグの値から、表示を変化させるメソッドです。
     *
     * @param isAssembleTrimming アセンブリ・トリミングの有無
     * @param category           証明種類
     * @param isDlOnly           DLのみ指定の有無
     */
    public void removeOrAddAssembleTrimmingSetting(boolean isAssembleTrimming,
            ShomeiCategory category, boolean isDlOnly) {
        if (isAssembleTrimming) {
            // The presence of faseSizeBox in row 1, checked by identity, stands for both the size
            // box and the offset box, so the pair is inserted only once.
            if (sizeRowValueBox.getChildren().stream().anyMatch(p -> p == faseSizeBox)) {
                // 既に入っている場合はスルー
            } else {
                // 無い場合は追加＋画像サイズ一番左に
                sizeRowValueBox.getChildren().add(0, faseSizeBox);
                // The size box goes first and the offset box second, ahead of the remaining number
                // panes.
                sizeRowValueBox.getChildren().add(1, topOffsetBox);
                if (ShomeiCategory.F_SHOMEI.equals(category)) {
                    sizeRowValueBox.getChildren().remove(faseNumberPane);
                    sizeRowValueBox.getChildren().remove(sheetNumberPane);

                    sizeRow2ValueBox.setVisible(true);
                    sizeRow2ValueBox.setManaged(true);
                }
            }
            // Download-only hides every number pane in both rows by visibility alone, so they
            // still take up layout space.
            if (isDlOnly) {
                sheetNumberPane.setVisible(false);
                faseNumberPane.setVisible(false);
                printNumberPane.setVisible(false);

                sheetNumber2Pane.setVisible(false);
                faseNumber2Pane.setVisible(false);

            }
        } else {
            // Example for F_SHOMEI with trimming off right after construction: the constructor
            // removed the fase and sheet number panes, so both go back in at positions 0 and 1 of
            // row 1. The print pane stays out, and row 2 is hidden.
            sizeRowValueBox.getChildren().removeAll(faseSizeBox, topOffsetBox);
            if (ShomeiCategory.F_SHOMEI.equals(category)) {
                // Keeps repeated calls from inserting the number panes twice.
                if (!sizeRowValueBox.getChildren().contains(faseNumberPane)) {
                    sizeRowValueBox.getChildren().add(0, faseNumberPane);
                    sizeRowValueBox.getChildren().add(1, sheetNumberPane);
                }

                sizeRow2ValueBox.setVisible(false);
                sizeRow2ValueBox.setManaged(false);
            }

            if (isDlOnly) {
                sheetNumberPane.setVisible(false);
                faseNumberPane.setVisible(false);
                printNumberPane.setVisible(false);

                sheetNumber2Pane.setVisible(false);
                faseNumber2Pane.setVisible(false);

            }
        }
    }

    /**
     * コンストラクタにて設定されたサイズ指定設定をロードするメソッドです。
     */
    private void loadSetting() {
        // The item is looked up through ItemInfoService by the setting's item id; its display name
        // and number tags fill the labels.
        final ShomeiItem item = service.getShomeiItemById(setting.getItemId());
        sizeNameLabel.setText(item.getDisplayName());
        // A null face size or top offset shows as an empty field; otherwise String.valueOf writes
        // the number.
        faseSizeTextField.setText(setting.getFaceSize() == null ? "" : String.valueOf(setting.getFaceSize()));
        topOffsetTextField.setText(setting.getTopOffset() == null ? "" : String.valueOf(setting.getTopOffset()));
        faseNumberTextField.setText(item.getFirstNumTag().getValue1());
        sheetNumberTextField.setText(Objects.toString(setting.getSheetNumber(), ""));
        // The print number is the value of the item's number tag whose id equals the setting's
        // print number tag id; if none matches, a new Tag's value1 is shown.
        printNumberTextField.setText(item.getNumTagList().stream()
                .filter(i -> i.getId().equals(setting.getPrintNumberTagId()))
                .findFirst().orElse(new Tag())
                .getValue1());
        isFaseSizeLaboCheckBox.setSelected(setting.isFaceSizeLabo());
        isTopOffsetLaboCheckBox.setSelected(setting.isTopOffsetLabo());

        // Row 2 repeats the fase and sheet number values of row 1, because F_SHOMEI shows them in
        // row 2 when trimming is on.
        faseNumber2TextField.setText(item.getFirstNumTag().getValue1());
        sheetNumber2TextField.setText(Objects.toString(setting.getSheetNumber(), ""));
    }
}
