/*
 * Models one row of the image import progress table, either a shooting day row or a photo row
 * depending on the constructor used. Each row holds its name and a status text. Callers mark a
 * photo's copy result through updateStatus, and isSubEventRow tells the two kinds of row apart.
 */
package jp.norrolor.neosj.feature.tableView;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;

import lombok.Getter;

/**
 * 画像取り込み画面のテーブルにおけるレコードのプロパティ
 *
 */
public class SubEventProgressStatusTableProperty {

    /**
     * 行の種類（撮影日行または画像行）を表す。
     */
    private int rowType;
    /** 撮影日、画像の名前を表す。 */
    private StringProperty name;
    /** 取込状況を示す。 */
    private StringProperty status;
    /** 撮影日モデルオブジェクトを表す。 */
    @Getter private SubEvent subEvent;
    /** 画像ファイルモデルオブジェクトを表す。 */
    @Getter private AbstractPhotoInfo photoInfo;

    private static final int ROW_TYPE_SUB_EVENT = 1;
    private static final int ROW_TYPE_PHOTO = 2;
    private static final String STATUS_PROCESSING = "取込中";
    private static final String STATUS_DONE = "完了";
    private static final String STATUS_ERROR = "エラー";


    public SubEventProgressStatusTableProperty(SubEvent subEvent){
        this.rowType = ROW_TYPE_SUB_EVENT;
        name = new SimpleStringProperty(subEvent.getName());
        // Shooting day rows start with an empty status and leave photoInfo null.
        status = new SimpleStringProperty("");
        this.subEvent = subEvent;
    };

    public SubEventProgressStatusTableProperty(AbstractPhotoInfo photoInfo){
        this.rowType = ROW_TYPE_PHOTO;
        name = new SimpleStringProperty(photoInfo.getName());
        // A photo row starts as processing while the photo has no copied file and as done once it
        // has one; its shooting day is taken from the photo.
        status = new SimpleStringProperty(photoInfo.getCopiedFile() == null ? STATUS_PROCESSING : STATUS_DONE);
        this.subEvent = photoInfo.getSubEvent();
        this.photoInfo = photoInfo;
    };

    /**
     * Property.statusを二値のうちどちらかの値に更新する
     *
     * @param isSuccess 画像コピー成功判定
     */
    public void updateStatus(boolean isSuccess) {
        // The status can only move to done or error here; nothing sets it back to processing.
        if (isSuccess) {
            status.setValue(STATUS_DONE);
        } else {
            status.setValue(STATUS_ERROR);
        };
    }

    public StringProperty nameProperty() {
        return name;
    }

    public StringProperty statusProperty() {
        return status;
    }

    public boolean isSubEventRow() {
        return rowType == ROW_TYPE_SUB_EVENT;
    }

    /**
     * プロパティrowTypeを取得する。
     *
     * @return プロパティrowType
     */
    public int getRowType() {
        return rowType;
    }

}
