/*
 * Shows an editing screen for the basic default settings: initialize loads one BasicDefaultConfig
 * and hands that same object to eight settings parts, each of which fills its inputs from it and
 * starts hidden. A toggle group acts as tabs, and each selection hides every part and shows the
 * one matching the tab. The snap and group tabs of the snap-series and omakase settings reuse one
 * part each, switched by photo type. Saving asks every part to write its inputs back into the
 * shared config and then writes that config to file once. The other buttons leave without saving,
 * after confirmation.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.util.ToggleUtils;
import jp.norrolor.neosj.controller.parts.config.BasicConfigController;
import jp.norrolor.neosj.controller.parts.config.ConfigController;
import jp.norrolor.neosj.controller.parts.config.DigicamePrintConfigController;
import jp.norrolor.neosj.controller.parts.config.GroupPhotoConfigController;
import jp.norrolor.neosj.controller.parts.config.OmakaseConfigController;
import jp.norrolor.neosj.controller.parts.config.ShomeiConfigController;
import jp.norrolor.neosj.controller.parts.config.SnaSeriesConfigController;
import jp.norrolor.neosj.controller.parts.config.SubEventConfigController;
import jp.norrolor.neosj.controller.parts.config.SyasyokuConfigController;

/**
 * 基本設定画面コントローラー<br>
 * 基本デフォルト設定（basicConfig.dat）を設定パーツごとのタブで編集します。
 */
public class BasicDefaultConfigController extends AbstractController {

    /**
     * Tab group; its selected toggle decides which settings part is visible, through the listener
     * added in initConfigToggleGroup.
     */
    @FXML
    private ToggleGroup basicDefaultConfigToggleGroup;
    @FXML
    private ToggleButton basicConfigToggleButton;
    @FXML
    private ToggleButton snaSeriesSnapConfigToggleButton;
    @FXML
    private ToggleButton snaSeriesGroupConfigToggleButton;
    @FXML
    private ToggleButton omakaseSnapConfigToggleButton;
    @FXML
    private ToggleButton omakaseGroupConfigToggleButton;
    @FXML
    private ToggleButton shomeiConfigToggleButton;
    @FXML
    private ToggleButton groupPhotoConfigToggleButton;
    @FXML
    private ToggleButton digicamePrintConfigToggleButton;
    @FXML
    private ToggleButton syasyokuConfigToggleButton;
    @FXML
    private ToggleButton subEventConfigToggleButton;

    /** 基本設定パーツ */
    @FXML
    private BasicConfigController basicConfigController;
    /** スナップシリーズ設定パーツ */
    @FXML
    private SnaSeriesConfigController snaSeriesConfigController;
    /** おまかせ設定パーツ */
    @FXML
    private OmakaseConfigController omakaseConfigController;
    /** 証明写真設定パーツ */
    @FXML
    private ShomeiConfigController shomeiConfigController;
    /** 集合写真設定パーツ */
    @FXML
    private GroupPhotoConfigController groupPhotoConfigController;
    /** デジカメプリント設定パーツ */
    @FXML
    private DigicamePrintConfigController digicamePrintConfigController;
    /** 写植設定パーツ */
    @FXML
    private SyasyokuConfigController syasyokuConfigController;
    /** サブイベント設定パーツ */
    @FXML
    private SubEventConfigController subEventConfigController;

    /** 編集中の基本デフォルト設定 */
    private BasicDefaultConfig config;

    /** 設定パーツのリスト */
    private List<ConfigController> configControllerList;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A fresh copy is loaded each time the screen opens, so edits made here and then abandoned
        // never reach the file unless save is called.
        config = BasicDefaultConfig.load();

        // Fixed order used both when loading and when writing values back in save; the ten tabs
        // map onto these eight parts because two parts serve two tabs each.
        configControllerList = Arrays.asList(
                basicConfigController,
                snaSeriesConfigController,
                omakaseConfigController,
                shomeiConfigController,
                groupPhotoConfigController,
                digicamePrintConfigController,
                syasyokuConfigController,
                subEventConfigController);

        // Every part gets the same config instance, so updates from all parts land in one object.
        // setConfig comes before loadConfig on each part, and every part is hidden so that only
        // the selected tab's part is shown afterwards.
        configControllerList.forEach(c -> {
            c.setConfig(config);
            c.loadConfig();
            c.hide();
        });

        // Runs after all parts are loaded and hidden, because it immediately shows the part of the
        // tab already selected.
        initConfigToggleGroup();
    }

    /**
     * 設定項目のタブを初期化する
     */
    private void initConfigToggleGroup() {
        ToggleUtils.addListenerRejectNonSelected(basicDefaultConfigToggleGroup);
        // Each change of selection re-runs changeConfigPane with the newly selected toggle.
        basicDefaultConfigToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> changeConfigPane(newValue));

        // The listener fires only on changes, so the tab already selected when the screen is built
        // is shown here explicitly; if nothing is selected this passes null and all parts stay
        // hidden.
        changeConfigPane(basicDefaultConfigToggleGroup.getSelectedToggle());
    }

    /**
     * 選択されたタブに対応する設定パーツを表示する
     *
     * @param toggle 選択されたタブ
     */
    private void changeConfigPane(Toggle toggle) {
        // A null selection returns before anything is hidden, so the part currently on screen
        // stays visible.
        if (toggle == null) {
            return;
        }
        // Hides all parts first so at most one is visible; a toggle matching none of the branches
        // below leaves every part hidden.
        configControllerList.forEach(c -> c.hide());

        if (toggle == basicConfigToggleButton) {
            basicConfigController.show();
        } else if (toggle == snaSeriesSnapConfigToggleButton) {
            // The snap and group tabs share this one part; the photo type is set before show, so
            // moving from the snap tab to the group tab hides it and shows it again set to GROUP.
            snaSeriesConfigController.setPhotoType(PhotoType.SNAP);
            snaSeriesConfigController.show();
        } else if (toggle == snaSeriesGroupConfigToggleButton) {
            snaSeriesConfigController.setPhotoType(PhotoType.GROUP);
            snaSeriesConfigController.show();
        } else if (toggle == omakaseSnapConfigToggleButton) {
            omakaseConfigController.setPhotoType(PhotoType.SNAP);
            omakaseConfigController.show();
        } else if (toggle == omakaseGroupConfigToggleButton) {
            omakaseConfigController.setPhotoType(PhotoType.GROUP);
            omakaseConfigController.show();
        } else if (toggle == shomeiConfigToggleButton) {
            shomeiConfigController.show();
        } else if (toggle == groupPhotoConfigToggleButton) {
            groupPhotoConfigController.show();
        } else if (toggle == digicamePrintConfigToggleButton) {
            digicamePrintConfigController.show();
        } else if (toggle == syasyokuConfigToggleButton) {
            syasyokuConfigController.show();
        } else if (toggle == subEventConfigToggleButton) {
            subEventConfigController.show();
        }
    }

    @FXML
    private void returnToTopButtonOnAction(ActionEvent event) {
        // Confirmed leave discards edits simply by not calling save.
        ConfirmDialog dialog = new ConfirmDialog("確認", "編集内容を破棄してTOPに戻りますか？");
        if (dialog.confirm()) {
            transitionToTop();
        }
    }

    @FXML
    private void configureButtonOnAction(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("確認", "編集内容を破棄して戻りますか？");
        if (dialog.confirm()) {
            // Same confirmation and destination as returnButtonOnAction.
            transitionTo(new ConfigMenuController());
        }
    }

    @FXML
    private void returnButtonOnAction(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("確認", "編集内容を破棄して戻りますか？");
        if (dialog.confirm()) {
            transitionTo(new ConfigMenuController());
        }
    }

    @FXML
    private void saveButtonOnAction(ActionEvent event) {
        // Saves without confirmation, then returns to the settings menu.
        save();

        transitionTo(new ConfigMenuController());
    }

    /**
     * 画面の入力内容を設定に反映してファイルに保存
     */
    private void save() {
        // Every part writes its inputs into the shared config before the single saveToFile, so the
        // file reflects all tabs, not only the visible one.
        configControllerList.forEach(c -> c.updateConfig());
        config.saveToFile();
    }
}
