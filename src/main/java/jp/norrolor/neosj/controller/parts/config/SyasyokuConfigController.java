/*
 * Binds the SyasyokuConfig taken from a BasicDefaultConfig to this form's controls. initialize
 * only prepares the controls: it attaches toggle-group listeners, numeric formatters and the combo
 * box items, and it never reads config. setConfig must run before loadConfig or updateConfig,
 * because both of those use the config field. loadConfig copies each config value into its
 * control. updateConfig writes every control value back into that same SyasyokuConfig object.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.paint.Color;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SyasyokuConfig;
import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.resource.Fonts;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.common.util.ToggleUtils;

/**
 * 写植設定画面コントローラ
 *
 */
public class SyasyokuConfigController extends ConfigController {

    @FXML
    private ComboBox<String> syasyokuModeComboBox;

    @FXML
    private TextField marginTopTextField;

    @FXML
    private TextField marginLeftTextField;

    @FXML
    private TextField marginRightTextField;

    @FXML
    private TextField marginBottomTextField;

    @FXML
    private TextField lineSpaceUpperTextField;

    @FXML
    private TextField lineSpaceLowerTextField;

    @FXML
    private ToggleGroup hAlignToggleGroup;

    @FXML
    private ToggleButton hAlignLeftToggle;

    @FXML
    private ToggleButton hAlignCenterToggle;

    @FXML
    private ToggleButton hAlignRightToggle;

    @FXML
    private ToggleGroup vAlignToggleGroup;

    @FXML
    private ToggleButton vAlignTopToggle;

    @FXML
    private ToggleButton vAlignMiddleToggle;

    @FXML
    private ToggleButton vAlignBottomToggle;

    @FXML
    private ComboBox<String> fontNameComboBox;

    @FXML
    private ColorPicker fontColorPicker;

    @FXML
    private ScrollPane rootScrollPane;

    /**
     * Set only by setConfig; until then it is null, so calling loadConfig or updateConfig first
     * throws NullPointerException.
     */
    private SyasyokuConfig config;

    @Override
    public void setConfig(BasicDefaultConfig basicDefaultConfig) {
        // Only the syasyoku section is kept, and this controller never touches any other part of
        // basicDefaultConfig.
        config = basicDefaultConfig.getSyasyokuConfig();
    }

    /**
     * Fills listeners, formatters and combo items without reading config, so it does not depend on
     * setConfig having run.
     */
    public void initialize(URL location, ResourceBundle resources) {
        initToggleGroups();
        initNumberTextFields();
        initSelectionNodes();
    }

    private void initToggleGroups() {
        // Both alignment groups get the same listener, but getHAlign and getVAlign still return
        // null whenever no toggle in their group is selected.
        ToggleUtils.addListenerRejectNonSelected(hAlignToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(vAlignToggleGroup);
    }

    private void initNumberTextFields() {
        // All six numeric fields share the bounds 0 and 99_999 passed to NumberTextFieldUtils.
        // Their getters read the text back through the same utility's getTextAsInt.
        NumberTextFieldUtils.setNumTextFormatter(marginTopTextField, 0, 99_999);
        NumberTextFieldUtils.setNumTextFormatter(marginLeftTextField, 0, 99_999);
        NumberTextFieldUtils.setNumTextFormatter(marginRightTextField, 0, 99_999);
        NumberTextFieldUtils.setNumTextFormatter(marginBottomTextField, 0, 99_999);
        NumberTextFieldUtils.setNumTextFormatter(lineSpaceUpperTextField, 0, 99_999);
        NumberTextFieldUtils.setNumTextFormatter(lineSpaceLowerTextField, 0, 99_999);
    }

    private void initSelectionNodes() {
        initSyasyokuModeComboBox();
        initFontNameComboBox();
    }

    private void initSyasyokuModeComboBox() {
        // The combo holds display names, not SyasyokuMode values. setSyasyokuMode selects by
        // getName and getSyasyokuMode maps back through getByName, so those names must match what
        // getNameList returns.
        syasyokuModeComboBox.getItems().addAll(SyasyokuMode.getNameList());
    }

    private void initFontNameComboBox() {
        // Font choices are plain strings, and setFontName selects the stored name string directly
        // with no mapping.
        fontNameComboBox.getItems().addAll(Fonts.getFontNames());
    }

    @Override
    public void loadConfig() {
        // setSyasyokuMode calls value.getName(), so a null mode in config throws here. A null or
        // unknown alignment just leaves the toggles as they were.
        setSyasyokuMode(config.getSyasyokuMode());
        setMarginTop(config.getMarginTop());
        setMarginLeft(config.getMarginLeft());
        setMarginRight(config.getMarginRight());
        setMarginBottom(config.getMarginBottom());
        setLineSpaceUpper(config.getLineSpaceUpper());
        setLineSpaceLower(config.getLineSpaceLower());
        setHAlign(config.getHAlign());
        setVAlign(config.getVAlign());
        setFontName(config.getFontName());
        setFontColor(config.getFontColor());
    }

    @Override
    public void updateConfig() {
        // Every config field is overwritten, including with null for the alignments when no toggle
        // in a group is selected.
        config.setSyasyokuMode(getSyasyokuMode());
        config.setMarginTop(getMarginTop());
        config.setMarginLeft(getMarginLeft());
        config.setMarginRight(getMarginRight());
        config.setMarginBottom(getMarginBottom());
        config.setLineSpaceUpper(getLineSpaceUpper());
        config.setLineSpaceLower(getLineSpaceLower());
        config.setHAlign(getHAlign());
        config.setVAlign(getVAlign());
        config.setFontName(getFontName());
        config.setFontColor(getFontColor());
    }

    private void setSyasyokuMode(SyasyokuMode value) {
        syasyokuModeComboBox.getSelectionModel().select(value.getName());
    }

    private SyasyokuMode getSyasyokuMode() {
        // The selected name is converted back to an enum by SyasyokuMode.getByName; what comes
        // back for an empty selection depends on that method.
        return SyasyokuMode.getByName(syasyokuModeComboBox.getSelectionModel().getSelectedItem());
    }

    private void setMarginTop(int value) {
        // Writes the decimal form of the int, for example 120 becomes "120", which the field's
        // formatter then holds.
        marginTopTextField.setText(String.valueOf(value));
    }

    private int getMarginTop() {
        return NumberTextFieldUtils.getTextAsInt(marginTopTextField);
    }

    private void setMarginLeft(int value) {
        marginLeftTextField.setText(String.valueOf(value));
    }

    private int getMarginLeft() {
        return NumberTextFieldUtils.getTextAsInt(marginLeftTextField);
    }

    private void setMarginRight(int value) {
        marginRightTextField.setText(String.valueOf(value));
    }

    private int getMarginRight() {
        return NumberTextFieldUtils.getTextAsInt(marginRightTextField);
    }

    private void setMarginBottom(int value) {
        marginBottomTextField.setText(String.valueOf(value));
    }

    private int getMarginBottom() {
        return NumberTextFieldUtils.getTextAsInt(marginBottomTextField);
    }

    private void setLineSpaceUpper(int value) {
        lineSpaceUpperTextField.setText(String.valueOf(value));
    }

    private int getLineSpaceUpper() {
        return NumberTextFieldUtils.getTextAsInt(lineSpaceUpperTextField);
    }

    private void setLineSpaceLower(int value) {
        lineSpaceLowerTextField.setText(String.valueOf(value));
    }

    private int getLineSpaceLower() {
        return NumberTextFieldUtils.getTextAsInt(lineSpaceLowerTextField);
    }

    private void setHAlign(HorizonAlignType value) {
        // Any value other than LEFT, CENTER or RIGHT, including null, matches no branch and leaves
        // the current toggle state unchanged.
        if (HorizonAlignType.LEFT.equals(value)) {
            hAlignLeftToggle.setSelected(true);
        } else if (HorizonAlignType.CENTER.equals(value)) {
            hAlignCenterToggle.setSelected(true);
        } else if (HorizonAlignType.RIGHT.equals(value)) {
            hAlignRightToggle.setSelected(true);
        }
    }

    private HorizonAlignType getHAlign() {
        // Toggles are checked in the order left, center, right and the first selected one wins. If
        // none is selected the result is null.
        if (hAlignLeftToggle.isSelected()) {
            return HorizonAlignType.LEFT;
        } else if (hAlignCenterToggle.isSelected()) {
            return HorizonAlignType.CENTER;
        } else if (hAlignRightToggle.isSelected()) {
            return HorizonAlignType.RIGHT;
        } else {
            return null;
        }
    }

    private void setVAlign(VerticalAlignType value) {
        // Any value other than TOP, MIDDLE or BOTTOM, including null, selects nothing and leaves
        // the toggles as they were.
        if (VerticalAlignType.TOP.equals(value)) {
            vAlignTopToggle.setSelected(true);
        } else if (VerticalAlignType.MIDDLE.equals(value)) {
            vAlignMiddleToggle.setSelected(true);
        } else if (VerticalAlignType.BOTTOM.equals(value)) {
            vAlignBottomToggle.setSelected(true);
        }
    }

    private VerticalAlignType getVAlign() {
        // Checks top, middle, then bottom and returns the first selected. If none is selected the
        // result is null, which updateConfig stores as is.
        if (vAlignTopToggle.isSelected()) {
            return VerticalAlignType.TOP;
        } else if (vAlignMiddleToggle.isSelected()) {
            return VerticalAlignType.MIDDLE;
        } else if (vAlignBottomToggle.isSelected()) {
            return VerticalAlignType.BOTTOM;
        } else {
            return null;
        }
    }

    private void setFontName(String value) {
        fontNameComboBox.getSelectionModel().select(value);
    }

    private String getFontName() {
        return fontNameComboBox.getSelectionModel().getSelectedItem();
    }

    private void setFontColor(Color value) {
        // The Color passes straight through both ways, with no conversion between the picker and
        // the config.
        fontColorPicker.setValue(value);
    }

    private Color getFontColor() {
        return fontColorPicker.getValue();
    }

}
