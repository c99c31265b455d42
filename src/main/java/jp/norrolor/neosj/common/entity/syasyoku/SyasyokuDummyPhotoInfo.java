/*
 * Stands in for a photo in an orientation that has no real photos. It reuses another photo's order
 * data and item but reports the orientation it was given. It shows a bundled sample image for that
 * orientation and flags itself as a dummy.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import javafx.scene.image.Image;

import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.resource.Images;

/**
 * 写植写真情報（ダミー用）.<br>
 * EXIFの回転情報がないときに表示するダミー写真.<br>
 *
 */
public class SyasyokuDummyPhotoInfo extends SyasyokuPhotoInfo {

    /**
     * 写真の方向.<br>
     */
    private PhotoOrientation photoOrientation;

    /**
     * コンストラクタ.<br>
     *
     * @param basePhotoInfo
     *            ベースとなる写真.
     * @param photoOrientation
     *            写真の方向
     */
    public SyasyokuDummyPhotoInfo(SyasyokuPhotoInfo basePhotoInfo, PhotoOrientation photoOrientation) {
        // Shares the base photo's order info and item, so only orientation, image and the dummy
        // flag differ from it.
        super(basePhotoInfo.orderPhotoInfo, basePhotoInfo.item);
        this.photoOrientation = photoOrientation;
    }

    @Override
    public PhotoOrientation getPhotoOrientation() {
        return photoOrientation;
    }

    @Override
    public Image getImage() {
        // Any orientation other than LANDSCAPE, including null, gets the portrait sample image.
        if (PhotoOrientation.LANDSCAPE.equals(getPhotoOrientation())) {
            return Images.SYASYOKU_DUMMY_LAND_JPG;
        }
        return Images.SYASYOKU_DUMMY_PORT_JPG;
    }

    @Override
    public boolean isDummy() {
        return true;
    }
}
