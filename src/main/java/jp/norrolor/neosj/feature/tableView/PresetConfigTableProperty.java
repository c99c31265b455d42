/*
 * Presents one preset as a row of the preset settings table. The name column shows a copy of the
 * preset's name, and the buttons column holds a rename label and a delete button that callers take
 * from the getters to attach handlers. After a rename, refresh copies the preset's current name
 * back into the name property.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.preset.Preset;
import jp.norrolor.neosj.common.ui.node.DeleteButton;
import jp.norrolor.neosj.common.ui.node.ImageButton;

import lombok.Getter;

/**
 * プリセット設定にて表示するプリセット一覧テーブルのプレゼンテーションクラス
 */
public class PresetConfigTableProperty {

    /** プリセット名 */
    private StringProperty name;
    /** 名前変更ボタン、削除ボタンを含むHBox */
    private ObjectProperty<HBox> buttons;
    /** プリセットモデルオブジェクト */
    @Getter private Preset preset;
    /** 名前変更ボタン */
    @Getter private Label renameLabel;
    /** 削除ボタン */
    @Getter private ImageButton deleteButton;

    /**
     * プレゼンテーションクラスを生成する
     *
     * @param preset プリセットオブジェクト
     */
    public PresetConfigTableProperty(Preset preset) {
        this.preset = preset;
        name = new SimpleStringProperty(preset.getName());
        // generateButtonNode also fills renameLabel and deleteButton, so both getters return
        // non-null after construction.
        buttons = new SimpleObjectProperty(generateButtonNode());
    }

    /**
     * プリセット名を更新する
     */
    public void refresh() {
        name.setValue(preset.getName());
    }

    /**
     * 名前変更、削除ボタンを含むHBoxを生成する。
     *
     * @return ボタンコンポーネント
     */
    private HBox generateButtonNode() {
        renameLabel = new Label("名前変更");
        // A styled Label with the clickable style class is the rename control rather than a
        // Button, so click handling is attached to it by the caller through getRenameLabel.
        renameLabel.getStyleClass().addAll("clickable");
        renameLabel.setStyle("-fx-font-size: 10px; -fx-text-fill: #b1b1b1");
        deleteButton = new DeleteButton();
        HBox box = new HBox(renameLabel, deleteButton);
        box.setAlignment(Pos.CENTER);
        box.setSpacing(8d);
        return box;
    }

    public StringProperty nameProperty() {
        return name;
    }

    public ObjectProperty<HBox> buttonsProperty() {
        return buttons;
    }

    public String getName() {
        return name.getValue();
    }
}
