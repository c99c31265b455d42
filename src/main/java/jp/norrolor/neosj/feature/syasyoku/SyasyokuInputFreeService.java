/*
 * Builds the starting free-layout typesetting detail for one photo orientation and rescales it
 * when the orientation changes. Saved free-mode details of the same orientation are merged: the
 * first is cloned, and it keeps only the text items and logo image that each later detail also
 * holds. When nothing is saved, a new empty detail is used instead. setupSyasyokuDataDetail then
 * sets the size from the first photo's item and attaches a default text item built from config and
 * the item's string size.
 */
package jp.norrolor.neosj.feature.syasyoku;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetailFree;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemText;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuItemSizeInputInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * 自由モード写植データの入力を行うサービスクラス。
 */
public class SyasyokuInputFreeService extends SyasyokuInputService {
    public SyasyokuInputFreeService(List<OrderPhotoInfo> targetPhotoList) {
        super(targetPhotoList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SyasyokuMode getSyasyokuMode() {
        return SyasyokuMode.FREEDOM_MODE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SyasyokuDataDetail getInitializedSyasyokuDataDetail(SyasyokuItemSizeInputInfo sizeInfo, PhotoOrientation photoOrientation) {
        // Only photos with free-mode data of this orientation count, which makes the cast safe;
        // distinct drops equal details.
        List<SyasyokuDataDetailFree> savedSyasyokuDataList = sizeInfo.getAllPhotoInfoList()
            .stream()
            .filter(p -> p.hasSyasyokuData())
            .filter(p -> SyasyokuMode.FREEDOM_MODE.equals(p.getSyasyokuData().getSyasyokuMode()))
            .filter(p -> photoOrientation.equals(p.getPhotoOrientation()))
            .map(p -> (SyasyokuDataDetailFree) p.getSyasyokuDataDetail())
            .distinct()
            .collect(Collectors.toList());

        SyasyokuDataDetailFree baseDetail = null;
        if (savedSyasyokuDataList.isEmpty()) {
            baseDetail = new SyasyokuDataDetailFree();
        } else {
            for (SyasyokuDataDetailFree savedDetail : savedSyasyokuDataList) {
                if (baseDetail == null) {
                    baseDetail = savedDetail.clone();
                    // The logo image is cloned separately as well; any exception raised while
                    // doing so is wrapped in a NeosRuntimeException.
                    try {
                        if (savedDetail.getLogoImage() != null) {
                            baseDetail.setLogoImage(savedDetail.getLogoImage().clone());
                        }
                    } catch (Exception e) {
                        throw new NeosRuntimeException("写植データの複製に失敗しました。", e);
                    }
                } else {
                    // Later details shrink the base, e.g. base items {A, B} against saved items
                    // {B, C} leave only {B}.
                    diffToNullSyasyokuDataDetail(baseDetail, savedDetail);
                }
            }
        }

        ItemString item = sizeInfo.getPhotoInfoList(photoOrientation).get(0).getItemString();
        setupSyasyokuDataDetail(baseDetail, item);
        return baseDetail;
    }

    /**
     * 取得した写植データの各種項目の補填・更新を行う。
     */
    private void setupSyasyokuDataDetail(SyasyokuDataDetailFree baseDetail, ItemString item) {
        // 画像幅・高さ
        baseDetail.setWidth(item.getWidth());
        baseDetail.setHeight(item.getHeight());

        // デフォルトの写植データ項目の補填
        SyasyokuItemText itemTextDefault = new SyasyokuItemText();
        // Existing text items are not filled in here; instead a separate default item with empty
        // text and config font settings is attached.
        itemTextDefault.setText("");
        itemTextDefault.setFontName(config.getFontName());
        itemTextDefault.setFontSize(item.getStringSize());
        itemTextDefault.setFontColor(config.getFontColor());
        baseDetail.setItemTextDefault(itemTextDefault);
    }

    /**
     * 異なる写真の写植データの差分確認を行い、相違のある項目は破棄する。
     */
    private void diffToNullSyasyokuDataDetail(SyasyokuDataDetailFree baseDetail, SyasyokuDataDetailFree savedDetail) {
        // SyasyokuItemText
        Iterator<SyasyokuItemText> it = baseDetail.getItemTextList().iterator();
        // Removing through the iterator lets unmatched items be dropped while the list is being
        // walked.
        while (it.hasNext()) {
            SyasyokuItemText itemText = it.next();
            boolean hasMatch = false;

            // 比較対象の写植データが持つ項目と一致するかを確認し、
            // 1件でも一致する項目があったらtrueとする。
            for (SyasyokuItemText savedItemText : savedDetail.getItemTextList()) {
                if (itemText.equals(savedItemText)) {
                    hasMatch = true;
                    break;
                }
            }

            // 一件もなかった場合は、比較基準項目からも削除
            if (!hasMatch) {
                // An item found nowhere in the compared detail is dropped from the base, so it
                // cannot come back on later comparisons.
                it.remove();
            }
        }

        // 画像項目
        if (!Objects.equals(baseDetail.getLogoImage(), savedDetail.getLogoImage())) {
            // Objects.equals counts two null logos as equal, so a logo missing everywhere stays
            // null; any difference discards it.
            baseDetail.setLogoImage(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SyasyokuDataDetail createSyasyokuDetailForOtherOrientation(SyasyokuDataDetail beforeDetail, PhotoOrientation beforeOrientation) {
        SyasyokuDataDetail detail = super.createSyasyokuDetailForOtherOrientation(beforeDetail, beforeOrientation);
        // X,Yの変換を行う
        for (SyasyokuItemText itemText : detail.getTextItems()) {
            // Only X and Y are scaled, e.g. Y 40 with a previous height of 200 and a new height of
            // 100 becomes 20; the width is left unchanged here.
            itemText.setX(itemText.getX() / beforeDetail.getWidth() * detail.getWidth());
            itemText.setY(itemText.getY() / beforeDetail.getHeight() * detail.getHeight());
        }

        return detail;
    }
}
