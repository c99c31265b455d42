/*
 * Supplies the image-mode typesetting detail, which carries only the photo size, and commits it to
 * the order. If no landscape detail existed before the commit, the portrait's typesetting image is
 * copied onto the landscape detail afterwards.
 */
package jp.norrolor.neosj.feature.syasyoku;

import java.util.List;

import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetailImage;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuItemSizeInputInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;

/**
 * 画像モード写植データの入力を行うサービスクラス。
 */
public class SyasyokuInputImageService extends SyasyokuInputService {
    public SyasyokuInputImageService(List<OrderPhotoInfo> targetPhotoList) {
        super(targetPhotoList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SyasyokuMode getSyasyokuMode() {
        return SyasyokuMode.IMAGE_MODE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SyasyokuDataDetail getInitializedSyasyokuDataDetail(SyasyokuItemSizeInputInfo sizeInfo, PhotoOrientation photoOrientation) {
        // Saved image details are not merged; each call starts from an empty detail sized to the
        // first photo of the orientation.
        SyasyokuDataDetailImage baseDetail = new SyasyokuDataDetailImage();
        ItemString item = sizeInfo.getPhotoInfoList(photoOrientation).get(0).getItemString();

        // 画像幅・高さ
        baseDetail.setWidth(item.getWidth());
        baseDetail.setHeight(item.getHeight());

        return baseDetail;
    }

    @Override
    public void commitToOrder(Order order) {
        // This check has to run before the base commit, since the landscape detail is read again
        // after it and used without a null check.
        boolean isOnlyPortrate = getCurrentItemSizeInputInfo().getSyasyokuData().getLandscapeDetail() == null;
        super.commitToOrder(order);

        // 横写真の写植データが未設定だった場合は、縦写真の写植画像を横写真にも適用する。
        if (isOnlyPortrate) {
            SyasyokuDataDetailImage portraitDetail = (SyasyokuDataDetailImage) getCurrentItemSizeInputInfo().getSyasyokuData().getPortraitDetail();
            SyasyokuDataDetailImage landscapeDetail = (SyasyokuDataDetailImage) getCurrentItemSizeInputInfo().getSyasyokuData().getLandscapeDetail();
            // The same image object is assigned to the landscape detail, so both orientations
            // refer to it.
            landscapeDetail.setSyasyokuImage(portraitDetail.getSyasyokuImage());
        }
    }
}
