/*
 * Wraps an AbsenteePhotoInfo as a table row by handing it and the delete-button flag to
 * PhotoTableProperty, adding no columns of its own.
 */
package jp.norrolor.neosj.feature.tableView;

import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;

public class AbsenteePhotoTableProperty extends PhotoTableProperty<AbsenteePhotoInfo> {

    /**
     * コンストラクタです。
     * 
     * @param photoInfo　アップされた写真のデータです。
     * @param hasDeleteButton　取り消しボタンを持っているかどうかです。
     */
    public AbsenteePhotoTableProperty(AbsenteePhotoInfo photoInfo, boolean hasDeleteButton) {
        super(photoInfo, hasDeleteButton);
    }
}
