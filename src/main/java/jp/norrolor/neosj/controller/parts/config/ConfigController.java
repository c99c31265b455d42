/*
 * Base class for the settings-screen controllers. Each subclass receives the combined
 * BasicDefaultConfig through setConfig, copies its own section into controls with loadConfig, and
 * writes the controls back with updateConfig. The root scroll pane is shown and hidden here, and
 * protected helpers build CheckBox lists for items and item types and check or uncheck all of them
 * at once.
 */
package jp.norrolor.neosj.controller.parts.config;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.Type;
import jp.norrolor.neosj.controller.AbstractController;

public abstract class ConfigController extends AbstractController {

    /** ルートノード */
    @FXML protected ScrollPane rootScrollPane;


    public abstract void setConfig(BasicDefaultConfig config);

    /**
     * コンフィグの内容を画面の入力項目に設定する。
     * 
     */
    public abstract void loadConfig();

    /**
     * 画面の入力項目をコンフィグに反映させる。
     * 
     */
    public abstract void updateConfig();

    
    public void show() {
        // Scrolls back to the top before making the pane visible, so a screen reopened after
        // scrolling starts at its first setting.
        rootScrollPane.setVvalue(0);
        rootScrollPane.setVisible(true);
    }
    public void hide() {
        rootScrollPane.setVisible(false);
    }


    /**
     * 親ペインの子要素のチェックボックスを全選択状態にする。
     * 
     * @param parentPane 親ペイン
     */
    protected void selectAllCheckBox(Pane parentPane) {
        // Only direct children of the pane are touched. Check boxes nested inside another
        // container are not reached, and other node types are skipped.
        parentPane.getChildren().stream()
            .filter(n -> n instanceof CheckBox)
            .forEach(c -> ((CheckBox) c).setSelected(true));
    }

    /**
     * 親ペインの子要素のチェックボックスを全選択解除状態にする。
     * 
     * @param parentPane 親ペイン
     */
    protected void unselectAllCheckBox(Pane parentPane) {
        parentPane.getChildren().stream()
            .filter(n -> n instanceof CheckBox)
            .forEach(c -> ((CheckBox) c).setSelected(false));
    }

    /**
     * 商品情報リストから商品毎のチェックボックスリストを作成して返す。
     * 
     * @param itemList 商品情報リスト
     * @return 商品単位のチェックボックスリスト
     */
    protected List<CheckBox> createItemCheckBoxList(List<Item> itemList) {
        List<CheckBox> checkBoxList = new ArrayList<>();
        itemList.stream()
            .forEach(item -> {
                // Each item becomes one check box, labelled with its display name and given the
                // item id as its node id; DigicamePrintConfigController later uses that id as a
                // map key. For example, an item with display type 10 starts checked, while one
                // with 20 or null starts unchecked.
                CheckBox checkBox = new CheckBox(item.getDisplayName());
                checkBox.setId(item.getId());
                checkBoxList.add(checkBox);
                // 表示区分が10の商品のみ初期選択状態にする
                Integer displayType = item.getDisplayType();
                if (displayType != null && displayType.intValue() == 10) {
                    checkBox.setSelected(true);
                } else {
                    checkBox.setSelected(false);
                }
            });
        return checkBoxList;
    }

    /**
     * 商品種類リストからチェックボックスリストを作成して返す。
     * 
     * @param typeList 商品種類リスト
     * @return 種類単位のチェックボックスリスト
     */
    protected List<CheckBox> createTypeCheckBoxList(List<Type> typeList) {
        List<CheckBox> checkBoxList = new ArrayList<>();
        typeList.stream()
            .forEach(type -> {
                CheckBox checkBox = new CheckBox(type.getName());
                checkBox.setId(type.getId());
                checkBoxList.add(checkBox);
                // Unlike the item list, every type check box starts selected, whatever the type's
                // data.
                checkBox.setSelected(true);
            });
        return checkBoxList;
    }
}
