/*
 * Binds the basic settings screen to a BasicConfig. setConfig stores the config taken from a
 * BasicDefaultConfig, loadConfig copies each value into the retention-days text field or a
 * true/false button pair, and updateConfig reads the controls back into that same stored object.
 * Each boolean setting has a setX helper that selects one button of its pair and an isX helper
 * that checks only the True button. setConfig must run before loadConfig or updateConfig, because
 * both use the stored config. A button handler asks for confirmation and then runs two static
 * clean-up calls on Order.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import jp.norrolor.neosj.common.entity.config.BasicConfig;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.NumberTextFieldUtils;
import jp.norrolor.neosj.common.util.ToggleUtils;

public class BasicConfigController extends ConfigController {

    /** ルートノード */
    @FXML private ScrollPane rootScrollPane;

    /** 履歴保持最大日数 */
    @FXML private TextField historyRetentionDaysTextField;

    /** サンプルNo自動・ファイル取込のトグルボタン */
    @FXML 
    private ToggleButton sampleNoModeToggleAuto,
                        sampleNoModeToggleFile;
    /** サンプルNoモードのトグルグループ */
    @FXML private ToggleGroup sampleNoModeToggleGroup;

    /**
     * Event-mark setting: isEventMarkUsed reads only the True button, so a state with neither
     * button selected is saved as false.
     */
    @FXML private ToggleGroup isEventMarkUsedToggleGroup;
    @FXML 
    private ToggleButton isEventMarkUsedToggleTrue,
                        isEventMarkUsedToggleFalse;

    @FXML private ToggleGroup isSampleCreatedToggleGroup;
    @FXML 
    private ToggleButton isSampleCreatedToggleTrue,
                        isSampleCreatedToggleFalse;

    /** 利用サービス選択エリア */
    @FXML 
    private VBox isShowConfigBox;
    @FXML 
    private Pane isShowSnapSnapConfigPane,
                isShowSnapParkConfigPane,
                isShowOmakaseConfigPane,
                isShowShomeiConfigPane,
                isShowGroupPhotoConfigPane,
                isShowDigicamePrintConfigPane;

    /**
     * The isShow… pairs below all follow one pattern: the group gets the ToggleUtils listener in
     * initToggleGroups, setShowX selects one button of the pair, and isShowX reports only whether
     * the True button is selected.
     */
    @FXML private ToggleGroup isShowSnapSnapToggleGroup;
    @FXML 
    private ToggleButton isShowSnapSnapToggleTrue,
                        isShowSnapSnapToggleFalse;

    @FXML private ToggleGroup isShowSnapParkToggleGroup;
    @FXML 
    private ToggleButton isShowSnapParkToggleTrue,
                        isShowSnapParkToggleFalse;

    @FXML private ToggleGroup isShowOmakaseToggleGroup;
    @FXML 
    private ToggleButton isShowOmakaseToggleTrue,
                        isShowOmakaseToggleFalse;

    @FXML private ToggleGroup isShowShomeiToggleGroup;
    @FXML 
    private ToggleButton isShowShomeiToggleTrue,
                        isShowShomeiToggleFalse;
    
    @FXML private ToggleGroup isShowGroupPhotoToggleGroup;
    @FXML 
    private ToggleButton isShowGroupPhotoToggleTrue,
                        isShowGroupPhotoToggleFalse;

    @FXML private ToggleGroup isShowDigicamePrintToggleGroup;
    @FXML 
    private ToggleButton isShowDigicamePrintToggleTrue,
                        isShowDigicamePrintToggleFalse;

    @FXML private ToggleGroup isShowQuickUploadToggleGroup;
    @FXML 
    private ToggleButton isShowQuickUploadToggleTrue,
                        isShowQuickUploadToggleFalse;

    /** コンフィグ */
    private BasicConfig config;

    /**
     * Keeps only the basic section of the combined config. loadConfig and updateConfig both work
     * on this reference, so this must be called first; otherwise they fail with a
     * NullPointerException.
     */
    @Override
    public void setConfig(BasicDefaultConfig config) {
        this.config = config.getBasicConfig();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        initToggleGroups();
        initNumberTextFields();
    }

    /**
     * ラジオボタン・トグルボタンの動作を設定する。
     */
    private void initToggleGroups() {
        // All ten groups, including the sample-number mode group, get the same ToggleUtils
        // listener, so a new true/false setting needs its group added to this list as well.
        ToggleUtils.addListenerRejectNonSelected(sampleNoModeToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isEventMarkUsedToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isSampleCreatedToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isShowSnapSnapToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isShowSnapParkToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isShowOmakaseToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isShowShomeiToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isShowGroupPhotoToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isShowDigicamePrintToggleGroup);
        ToggleUtils.addListenerRejectNonSelected(isShowQuickUploadToggleGroup);
    }

    /**
     * 数値入力テキストフィールドの動作を設定する。
     */
    private void initNumberTextFields() {
        // Passes 0 and 999 as the bounds for the retention-days field. Its text is later read back
        // with Integer.parseInt.
        NumberTextFieldUtils.setNumTextFormatter(historyRetentionDaysTextField, 0, 999);
    }

    /**
     * Pushes every stored value into its control. No listener added in this class ties one of
     * these settings to another, so the order of these calls has no effect on the result.
     */
    @Override
    public void loadConfig() {
        setHistoryRetentionDays(config.getHistoryRetentionDays());
        setSampleNoMode(config.getSampleNoMode());
        setEventMarkUsed(config.getIsEventMarkUsed());
        setSampleCreated(config.getIsSampleCreated());
        setShowSnapSnap(config.getIsShowSnapSnap());
        setShowSnapPark(config.getIsShowSnapPark());
        setShowOmakase(config.getIsShowOmakase());
        setShowShomei(config.getIsShowShomei());
        setShowGroupPhoto(config.getIsShowGroupPhoto());
        setShowDigicamePrint(config.getIsShowDigicamePrint());
        setShowQuickUpload(config.getIsShowQuickUpload());
    }

    /**
     * Mirrors loadConfig, writing the eleven values back into the stored BasicConfig. If the
     * retention field is empty, the parse on the first line throws before any value is written.
     */
    @Override
    public void updateConfig() {
        config.setHistoryRetentionDays(getHistoryRetentionDays());
        config.setSampleNoMode(getSampleNoMode());
        config.setIsEventMarkUsed(isEventMarkUsed());
        config.setIsSampleCreated(isSampleCreated());
        config.setIsShowSnapSnap(isShowSnapSnap());
        config.setIsShowSnapPark(isShowSnapPark());
        config.setIsShowOmakase(isShowOmakase());
        config.setIsShowShomei(isShowShomei());
        config.setIsShowGroupPhoto(isShowGroupPhoto());
        config.setIsShowDigicamePrint(isShowDigicamePrint());
        config.setIsShowQuickUpload(isShowQuickUpload());
    }


    /**
     * 期間外及びキャッシュクリアボタン押下時の処理。
     * 確認ダイアログを表示し、承認されたらキャッシュ削除処理を実行する。
     * 
     * @param e イベント
     */
    @FXML
    private void clearOrderCacheButtonOnAction(ActionEvent e) {
        // Nothing is deleted unless confirm() returns true.
        ConfirmDialog dialog = new ConfirmDialog("確認", "期間外及びキャッシュを削除します。\nよろしいですか？");
        if (dialog.confirm()) {
            clearOrderCache();
        }
    }

    /**
     * 期間外及びキャッシュを削除する。
     */
    private void clearOrderCache() {
        // Out-of-date order data is cleaned first, then temporary order data. Both are static
        // calls on Order and do not use this screen's config.
        Order.cleanOutOfDateOrderDatas();
        Order.cleanTempOrderDatas();
    }


    private void setHistoryRetentionDays(int days) {
        // Writes the number as decimal text; for example, 30 becomes "30".
        historyRetentionDaysTextField.setText(String.valueOf(days));
    }
    private int getHistoryRetentionDays() {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text, for example
        // "" when the field was cleared.
        return Integer.parseInt(historyRetentionDaysTextField.getText());
    }

    private void setSampleNoMode(SampleNoMode mode) {
        // Calling equals on the constant keeps a null mode from throwing. A null mode, or any mode
        // other than AUTO or FILE, leaves the current selection unchanged.
        if (SampleNoMode.AUTO.equals(mode)) {
            sampleNoModeToggleAuto.setSelected(true);
        } else if (SampleNoMode.FILE.equals(mode)) {
            sampleNoModeToggleFile.setSelected(true);
        }
    }
    private SampleNoMode getSampleNoMode() {
        // Returns null when neither button is selected, and updateConfig stores that null as the
        // mode.
        if (sampleNoModeToggleAuto.isSelected()) {
            return SampleNoMode.AUTO;
        } else if (sampleNoModeToggleFile.isSelected()) {
            return SampleNoMode.FILE;
        }
        return null;
    }

    private void setEventMarkUsed(boolean flag) {
        // False is shown by selecting the False button explicitly, rather than by deselecting
        // True.
        if (flag) {
            isEventMarkUsedToggleTrue.setSelected(true);
        } else {
            isEventMarkUsedToggleFalse.setSelected(true);
        }
    }
    private boolean isEventMarkUsed() {
        // Only the True button is checked, so false also covers the case where neither button is
        // selected.
        return isEventMarkUsedToggleTrue.isSelected();
    }

    private void setSampleCreated(boolean flag) {
        if (flag) {
            isSampleCreatedToggleTrue.setSelected(true);
        } else {
            isSampleCreatedToggleFalse.setSelected(true);
        }
    }
    private boolean isSampleCreated() {
        return isSampleCreatedToggleTrue.isSelected();
    }

    private void setShowSnapSnap(boolean flag) {
        if (flag) {
            isShowSnapSnapToggleTrue.setSelected(true);
        } else {
            isShowSnapSnapToggleFalse.setSelected(true);
        }
    }
    private boolean isShowSnapSnap() {
        return isShowSnapSnapToggleTrue.isSelected();
    }

    private void setShowSnapPark(boolean flag) {
        if (flag) {
            isShowSnapParkToggleTrue.setSelected(true);
        } else {
            isShowSnapParkToggleFalse.setSelected(true);
        }
    }
    private boolean isShowSnapPark() {
        return isShowSnapParkToggleTrue.isSelected();
    }

    private void setShowOmakase(boolean flag) {
        if (flag) {
            isShowOmakaseToggleTrue.setSelected(true);
        } else {
            isShowOmakaseToggleFalse.setSelected(true);
        }
    }
    private boolean isShowOmakase() {
        return isShowOmakaseToggleTrue.isSelected();
    }

    private void setShowShomei(boolean flag) {
        if (flag) {
            isShowShomeiToggleTrue.setSelected(true);
        } else {
            isShowShomeiToggleFalse.setSelected(true);
        }
    }
    private boolean isShowShomei() {
        return isShowShomeiToggleTrue.isSelected();
    }

    private void setShowGroupPhoto(boolean flag) {
        if (flag) {
            isShowGroupPhotoToggleTrue.setSelected(true);
        } else {
            isShowGroupPhotoToggleFalse.setSelected(true);
        }
    }
    private boolean isShowGroupPhoto() {
        return isShowGroupPhotoToggleTrue.isSelected();
    }

    private void setShowDigicamePrint(boolean flag) {
        if (flag) {
            isShowDigicamePrintToggleTrue.setSelected(true);
        } else {
            isShowDigicamePrintToggleFalse.setSelected(true);
        }
    }
    private boolean isShowDigicamePrint() {
        return isShowDigicamePrintToggleTrue.isSelected();
    }

    private void setShowQuickUpload(boolean flag) {
        // Same pattern as the other flags: true selects the True button and false selects the
        // False button.
        if (flag) {
            isShowQuickUploadToggleTrue.setSelected(true);
        } else {
            isShowQuickUploadToggleFalse.setSelected(true);
        }
    }
    private boolean isShowQuickUpload() {
        // Reports only the True button's state, as every isShow getter here does.
        return isShowQuickUploadToggleTrue.isSelected();
    }
}
