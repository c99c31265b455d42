/*
 * Builds the starting three-line typesetting detail for one photo orientation and converts it when
 * the orientation changes. getInitializedSyasyokuDataDetail collects the distinct three-line
 * details already saved on photos of that orientation. It clones the first one and sets to null
 * every field where a later detail differs. setupSyasyokuDataDetail then takes the size from the
 * first photo's item and fills each null field with a config or item default. The orientation
 * override takes the base class's converted detail and rescales each text item's X, Y and width to
 * the new size.
 */
package jp.norrolor.neosj.feature.syasyoku;

import java.util.List;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail3Lines;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemText;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuItemSizeInputInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.util.ScaleUtils;

/**
 * 3行モード写植データの入力を行うサービスクラス。
 */
public class SyasyokuInput3LineService extends SyasyokuInputService {
    public SyasyokuInput3LineService(List<OrderPhotoInfo> targetPhotoList) {
        super(targetPhotoList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SyasyokuMode getSyasyokuMode() {
        return SyasyokuMode.THREE_LINES_MODE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SyasyokuDataDetail getInitializedSyasyokuDataDetail(SyasyokuItemSizeInputInfo sizeInfo, PhotoOrientation photoOrientation) {
        // Only photos that already hold three-line data for this orientation count, which makes
        // the cast safe; distinct drops equal details so each is compared once.
        List<SyasyokuDataDetail3Lines> savedSyasyokuDataList = sizeInfo.getAllPhotoInfoList()
            .stream()
            .filter(p -> p.hasSyasyokuData())
            .filter(p -> SyasyokuMode.THREE_LINES_MODE.equals(p.getSyasyokuData().getSyasyokuMode()))
            .filter(p -> photoOrientation.equals(p.getPhotoOrientation()))
            .map(p -> (SyasyokuDataDetail3Lines) p.getSyasyokuDataDetail())
            .distinct()
            .collect(Collectors.toList());

        // With no saved data a fresh detail is used; otherwise the first saved detail is cloned
        // and becomes the merge target.
        SyasyokuDataDetail3Lines baseDetail = null;
        if (savedSyasyokuDataList.isEmpty()) {
            baseDetail = new SyasyokuDataDetail3Lines();
        } else {
            for (SyasyokuDataDetail3Lines savedDetail : savedSyasyokuDataList) {
                if (baseDetail == null) {
                    baseDetail = savedDetail.clone();
                } else {
                    // Each further detail narrows the base, e.g. top margins 5, 5, 7 across three
                    // details leave marginTop null, which setup later replaces with the config
                    // default.
                    diffToNullSyasyokuDataDetail3Lines(baseDetail, savedDetail);
                }
            }
        }

        // The size and default font size come from the first photo of this orientation; an empty
        // photo list makes get(0) throw.
        ItemString item = sizeInfo.getPhotoInfoList(photoOrientation).get(0).getItemString();
        setupSyasyokuDataDetail(baseDetail, item);
        return baseDetail;
    }

    /**
     * 複数写真間の写植データで差分を比較して同一でない項目はnullに変える。
     */
    private void diffToNullSyasyokuDataDetail3Lines(SyasyokuDataDetail3Lines d1, SyasyokuDataDetail3Lines d2) {
        d1.setMarginTop(diffToNull(d1.getMarginTop(), d2.getMarginTop()));
        d1.setMarginLeft(diffToNull(d1.getMarginLeft(), d2.getMarginLeft()));
        d1.setMarginRight(diffToNull(d1.getMarginRight(), d2.getMarginRight()));
        d1.setMarginBottom(diffToNull(d1.getMarginBottom(), d2.getMarginBottom()));
        d1.setSpacing1(diffToNull(d1.getSpacing1(), d2.getSpacing1()));
        d1.setSpacing2(diffToNull(d1.getSpacing2(), d2.getSpacing2()));

        // Lines are merged pairwise on the base's own line objects, line1 with line1, line2 with
        // line2, line3 with line3.
        diffToNullSyasyokuDataLine(d1.getLine1(), d2.getLine1());
        diffToNullSyasyokuDataLine(d1.getLine2(), d2.getLine2());
        diffToNullSyasyokuDataLine(d1.getLine3(), d2.getLine3());
    }

    /**
     * 複数写真間の写植データで差分を比較して同一でない項目はnullに変える。
     */
    private void diffToNullSyasyokuDataLine(SyasyokuItemText d1, SyasyokuItemText d2) {
        d1.setX(diffToNull(d1.getX(), d2.getX()));
        d1.setY(diffToNull(d1.getY(), d2.getY()));
        d1.setText(diffToNull(d1.getText(), d2.getText()));
        d1.setHorizonAlign(diffToNull(d1.getHorizonAlign(), d2.getHorizonAlign()));
        d1.setVerticalAlign(diffToNull(d1.getVerticalAlign(), d2.getVerticalAlign()));
        d1.setFontName(diffToNull(d1.getFontName(), d2.getFontName()));
        d1.setFontSize(diffToNull(d1.getFontSize(), d2.getFontSize()));
        d1.setFontColor(diffToNull(d1.getFontColor(), d2.getFontColor()));
    }

    /**
     * Returns o1 only when both values are non-null and equal; a null on either side or a
     * difference gives null, so a field once nulled stays null for every later detail.
     */
    private <T> T diffToNull(T o1, T o2) {
        if (o1 != null && o2 != null) {
            if (o1.equals(o2)) {
                return o1;
            }
        }
        return null;
    }

    /**
     * 取得した写植データの各種項目の補填・更新を行う。
     */
    private void setupSyasyokuDataDetail(SyasyokuDataDetail3Lines detail, ItemString item) {
        // 画像幅・高さ
        detail.setWidth(item.getWidth());
        detail.setHeight(item.getHeight());

        // 余白
        detail.setMarginTop(getNonNullValue(detail.getMarginTop(), config.getMarginTop()));
        // Margins and spacings left null by the merge, or never set, take the config defaults;
        // values all photos agreed on are kept.
        detail.setMarginLeft(getNonNullValue(detail.getMarginLeft(), config.getMarginLeft()));
        detail.setMarginRight(getNonNullValue(detail.getMarginRight(), config.getMarginRight()));
        detail.setMarginBottom(getNonNullValue(detail.getMarginBottom(), config.getMarginBottom()));

        // 行間
        detail.setSpacing1(getNonNullValue(detail.getSpacing1(), config.getLineSpaceUpper()));
        detail.setSpacing2(getNonNullValue(detail.getSpacing2(), config.getLineSpaceLower()));

        // All three lines are filled the same way; X and Y are not touched here.
        setupFieldsSyasyokuLine(detail.getLine1(), item);
        setupFieldsSyasyokuLine(detail.getLine2(), item);
        setupFieldsSyasyokuLine(detail.getLine3(), item);
    }

    /**
     * 写植データ内の各行の各種項目の補填・更新を行う。
     */
    private void setupFieldsSyasyokuLine(SyasyokuItemText savedLine, ItemString item) {
        // Text that differed between photos, or was never set, becomes an empty string rather than
        // null.
        savedLine.setText(getNonNullValue(savedLine.getText(), ""));
        savedLine.setHorizonAlign(getNonNullValue(savedLine.getHorizonAlign(), config.getHAlign()));
        savedLine.setVerticalAlign(getNonNullValue(savedLine.getVerticalAlign(), config.getVAlign()));
        savedLine.setFontName(getNonNullValue(savedLine.getFontName(), config.getFontName()));
        // Unlike the other font fields, the size default comes from the item's string size, not
        // from the config.
        savedLine.setFontSize(getNonNullValue(savedLine.getFontSize(), item.getStringSize()));
        savedLine.setFontColor(getNonNullValue(savedLine.getFontColor(), config.getFontColor()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SyasyokuDataDetail createSyasyokuDetailForOtherOrientation(SyasyokuDataDetail beforeDetail, PhotoOrientation beforeOrientation) {
        // The base class builds the detail for the other orientation; this override only rescales
        // positions and widths.
        SyasyokuDataDetail detail = super.createSyasyokuDetailForOtherOrientation(beforeDetail, beforeOrientation);
        // X,Y,Widthの変換を行う
        for (SyasyokuItemText itemText : detail.getTextItems()) {
            // X and Y keep their share of the size, e.g. X 30 with a previous width of 120 and a
            // new width of 180 becomes 30 / 120 * 180 = 45.
            itemText.setX(itemText.getX() / beforeDetail.getWidth() * detail.getWidth());
            itemText.setY(itemText.getY() / beforeDetail.getHeight() * detail.getHeight());

            // The width keeps the same gap to the full width in pixels, e.g. a 100px detail with
            // an 80px item leaves a 20px gap, so a 150px detail gives 150 - 20 = 130, rounded down
            // by Math.floor.
            itemText.setWidth(Math.floor(
                ScaleUtils.mmToPx(detail.getWidth())
                    - (ScaleUtils.mmToPx(beforeDetail.getWidth()) - itemText.getWidth())));
        }

        return detail;
    }

}
