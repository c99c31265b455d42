/*
 * Collects the photos for one orientation, in the order they were added.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import java.util.ArrayList;
import java.util.List;

public class SyasyokuInputInfo {

    /**
     * 写真.
     */
    private List<SyasyokuPhotoInfo> photoInfoList = new ArrayList<>();

    /**
     * 写真追加.<br>
     *
     * @param photoInfo
     *            写真
     */
    public void addPhotoList(SyasyokuPhotoInfo photoInfo) {
        photoInfoList.add(photoInfo);
    }

    /**
     * 指定インデックスの写真サイズ情報取得.<br>
     *
     * @param index
     *            インデックス
     * @return 写真サイズ情報
     */
    public SyasyokuPhotoInfo getPhotoInfo(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
        return photoInfoList.get(index);
    }

    public int getPhotoInfoListSize() {
        return photoInfoList.size();
    }

    public List<SyasyokuPhotoInfo> getPhotoInfoList() {
        // Returns the live list, so a caller's changes alter this object;
        // SyasyokuItemSizeInputInfo reads it this way to test emptiness and gather all photos.
        return photoInfoList;
    }

}
