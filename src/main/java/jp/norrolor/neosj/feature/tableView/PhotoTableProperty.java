/*
 * Presents one photo or video model as a table row. The constructor copies the model's name into a
 * string property and builds the cell box of buttons, and callers fetch the buttons through the
 * getters to attach their own handlers. The name property is a copy, so refresh must be called
 * after the model's name changes for the table to show it.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.ui.node.DeleteButton;
import jp.norrolor.neosj.common.ui.node.ImageButton;
import jp.norrolor.neosj.common.ui.node.MagGlassButton;

import lombok.Getter;

/**
 *
 * 画像、動画などを表示するテーブルのプレゼンテーションクラス
 *
 * @param <T> 表示するモデルクラスの型
 */
public class PhotoTableProperty<T extends AbstractPhotoInfo> implements PhotoInfoHolder {

    /**
     * 表示するモデルクラス
     */
    @Getter
    protected T photoInfo;
    /**
     * 画像、動画名
     */
    protected StringProperty name;
    /**
     * 詳細ボタン、削除ボタンなど
     */
    protected ObjectProperty<HBox> buttons;
    /**
     * 詳細ボタン
     */
    @Getter
    protected ImageButton viewButton;
    /**
     * 削除ボタン
     */
    @Getter
    protected ImageButton deleteButton;


    /**
     *
     * @param photoInfo 画像情報
     * @param hasDeleteButton 削除ボタンを表示する場合はtrue
     */
    public PhotoTableProperty(T photoInfo, boolean hasDeleteButton)  {
        this.photoInfo = photoInfo;
        // photoInfo must be non-null, since its name is read here and again by refresh.
        name = new SimpleStringProperty(photoInfo.getName());
        // generateButtons is overridable and runs from this constructor, so an override runs
        // before any field initializers of the subclass.
        buttons = generateButtons(hasDeleteButton);
    }

    /**
     * 詳細ボタンと、必要に応じて削除ボタンを含むHBoxのプロパティを生成する。
     */
    protected ObjectProperty<HBox> generateButtons(boolean hasDeleteButton) {
        viewButton = new MagGlassButton();
        HBox hbox = new HBox(viewButton);
        // Without a delete button, deleteButton stays null and getDeleteButton returns null; the
        // 10 px spacing is set only when there are two buttons.
        if (hasDeleteButton) {
            deleteButton = new DeleteButton();
            hbox.getChildren().add(deleteButton);
            hbox.setSpacing(10);
        }
        hbox.setAlignment(Pos.CENTER_LEFT);
        return new SimpleObjectProperty(hbox);
    }

    /**
     * モデルクラスの名前を表示に反映する。
     */
    public void refresh() {
        nameProperty().set(photoInfo.getName());
    }

    public StringProperty nameProperty() {
        return name;
    }

    public ObjectProperty<HBox> buttonsProperty() {
        return buttons;
    }

    public String getName() {
        return nameProperty().getValue();
    }
}
