/*
 * Groups the photos of one typesetting item size by orientation, with one SyasyokuInputInfo each
 * for PORTRAIT and LANDSCAPE created up front. Photos are routed by the orientation they report.
 * From the combined list the class decides whether an orientation needs input. When some photo
 * lacks an EXIF orientation, it fills each empty orientation with a dummy photo. The syasyokuData
 * field is only stored and returned here.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;

/**
 * 写植データアイテムの大きさで分類された写真リスト.<br>
 *
 */
public class SyasyokuItemSizeInputInfo {
    /**
     * 写植アイテムの大きさを表す名称.<br>
     */
    private String sizeName;
    /**
     * 写植データ.<br>
     */
    private SyasyokuData syasyokuData;
    /**
     * 写真.<br>
     * 写真の方向ごとにまとめる。<br>
     */
    private Map<PhotoOrientation, SyasyokuInputInfo> inputInfoMap;

    /**
     * コンストラクタ.<br>
     *
     * @param sizeName
     *            写植アイテムの大きさ
     */
    public SyasyokuItemSizeInputInfo(String sizeName) {
        this.sizeName = sizeName;
        // Only these two keys exist, so a lookup with another orientation or null returns null.
        inputInfoMap = new HashMap<>();
        inputInfoMap.put(PhotoOrientation.PORTRAIT, new SyasyokuInputInfo());
        inputInfoMap.put(PhotoOrientation.LANDSCAPE, new SyasyokuInputInfo());
    }

    /**
     * 写真サイズ情報追加.<br>
     *
     * @param photoInfo
     *            写真サイズ情報
     */
    public void addPhotoInfo(SyasyokuPhotoInfo photoInfo) {
        // The photo's orientation must be PORTRAIT or LANDSCAPE; any other value has no list here
        // and the call throws NullPointerException.
        inputInfoMap.get(photoInfo.getPhotoOrientation()).addPhotoList(photoInfo);
    }

    /**
     * 写植編集定義を取得.<br>
     *
     * @param photoOrientation
     *            写真の向き
     * @return 写植編集定義
     */
    public SyasyokuInputInfo getInputInfo(PhotoOrientation photoOrientation) {
        return inputInfoMap.get(photoOrientation);
    }

    /**
     * 指定写真の向きの写植情報を入力する必要があるか否か.<br>
     * 入力する必要がない場合とは、指定写真の向きの写真が登録されておらず、<br>
     * 向きがEXIFに登録されていない写真も存在しない場合です。<br>
     *
     * @param photoOrientation
     *            写真の向き
     * @return true = 入力する必要がある
     */
    public boolean needsInput(PhotoOrientation photoOrientation) {
        SyasyokuInputInfo inputInfo = getInputInfo(photoOrientation);
        // Example: with two portrait photos that both have an EXIF orientation, LANDSCAPE gives
        // false and PORTRAIT true; if one of them lacked an EXIF orientation, both would give
        // true.
        if (inputInfo.getPhotoInfoList().size() == 0) {
            if (!hasPhotoNoneExifOrientation()) {
                // 向きがEXIFに登録されていない写真が存在しない
                return false;
            }
        }
        return true;
    }

    /**
     * 指定写真の向きの写真サイズ情報リストを取得.<br>
     *
     * @param photoOrientation
     *            写真の向き
     * @return 写真サイズ情報リスト
     */
    public List<SyasyokuPhotoInfo> getPhotoInfoList(PhotoOrientation photoOrientation) {
        return inputInfoMap.get(photoOrientation).getPhotoInfoList();
    }

    /**
     * すべての写真サイズ情報を取得.<br>
     *
     * @return すべての写真サイズ情報リスト
     */
    public List<SyasyokuPhotoInfo> getAllPhotoInfoList() {
        // Builds a new list on each call, in the HashMap's iteration order of the two orientations
        // rather than the order photos were added.
        return inputInfoMap.values().stream()
                .flatMap(inputInfo -> inputInfo.getPhotoInfoList().stream())
                .collect(Collectors.toList());
    }

    /**
     * 向きがEXIFに登録されていない写真の有無.<br>
     *
     * @return true = 向きがEXIFに登録されていない写真あり
     *
     */
    public boolean hasPhotoNoneExifOrientation() {
        // Counts every photo in both lists, dummies included once they have been added.
        long photoNoneExifOrientationCount = getAllPhotoInfoList().stream()
                .filter(p -> !p.hasExifOrientation())
                .count();
        return 0L < photoNoneExifOrientationCount;
    }

    /**
     * ダミー写真を追加する.<br>
     * 向きがEXIFに登録されていない写真がある場合、<br>
     * 写真が登録されていない向きにダミー写真を追加する。<br>
     *
     */
    public void addDummyPhotoInfo() {
        // Without a photo lacking an EXIF orientation nothing is added; this check also guarantees
        // at least one photo exists for createDummyPhotoInfo.
        if (!hasPhotoNoneExifOrientation()) {
            return;
        }
        // Only an empty orientation gets a dummy, so each call adds at most one per orientation,
        // and a second call adds none because both lists are then non-empty.
        if (inputInfoMap.get(PhotoOrientation.LANDSCAPE).getPhotoInfoListSize() == 0) {
            // ランドスケープのダミー写真を追加
            inputInfoMap.get(PhotoOrientation.LANDSCAPE).addPhotoList(createDummyPhotoInfo(PhotoOrientation.LANDSCAPE));
        }
        if (inputInfoMap.get(PhotoOrientation.PORTRAIT).getPhotoInfoListSize() == 0) {
            // ポートレートのダミー写真を追加
            inputInfoMap.get(PhotoOrientation.PORTRAIT).addPhotoList(createDummyPhotoInfo(PhotoOrientation.PORTRAIT));
        }
    }

    /**
     * ダミー写植写真情報を生成.<br>
     *
     * @param photoOrientation
     *            写真の向き
     * @return ダミー写植写真情報
     */
    private SyasyokuPhotoInfo createDummyPhotoInfo(PhotoOrientation photoOrientation) {
        // Copies from the first photo of getAllPhotoInfoList; with no photos get(0) would throw,
        // which the early return in addDummyPhotoInfo prevents.
        return new SyasyokuDummyPhotoInfo(getAllPhotoInfoList().get(0), photoOrientation);
    }

    public String getSizeName() {
        return sizeName;
    }

    public SyasyokuData getSyasyokuData() {
        return syasyokuData;
    }

    public void setSyasyokuData(SyasyokuData syasyokuData) {
        this.syasyokuData = syasyokuData;
    }
}
