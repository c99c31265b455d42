/*
 * Holds one order photo that belongs to a sub event: its sample number, trim indication, quantity,
 * an ordered list of absentee photos, and a key naming which typesetting (syasyoku) data it uses.
 * Absentee photos are added by file and can be found, removed, reordered, or read through a
 * read-only view or a stream. A file is refused when the sub event reports it as already present
 * or this list already holds it. The typesetting detail, image and mode are all reached through
 * the order's data for the input group, and each returns null when the order has none for that
 * group.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.image.Image;

import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.util.ListUtils;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * オーダー写真情報。
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public class OrderPhotoInfo extends AbstractPhotoInfo {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * サブイベント
     */
    @Getter
    @ToString.Exclude
    private final SubEvent subEvent;

    /**
     * サンプル番号
     */
    @Getter
    @Setter
    private Integer sampleNo;

    /**
     * トリミング指示
     */
    @Getter
    @Setter
    private TrimIndicationType trimIndication;

    /**
     * 予定数
     */
    @Getter
    @Setter
    private Integer quantity;

    /**
     * 欠席写真リスト
     */
    @Setter(AccessLevel.PRIVATE)
    @NonNull
    private List<AbsenteePhotoInfo> absentPhotoList = new ArrayList<>();

    /**
     * 写植情報入力グループ
     */
    @Getter
    @Setter
    @NonNull
    private String syasyokuInputGroup = "";

    /**
     * コンストラクタ
     */
    OrderPhotoInfo(final SubEvent subEvent, final File origFile) {
        // The owning order, reached through the sub event's middle category, is passed to the
        // superclass together with the source file.
        super(subEvent.getMiddleCategory().getOrder(), origFile);
        this.subEvent = subEvent;
        // Field initializers have already run by now, so absentPhotoList is non-null here; this
        // call mainly sets sampleNo, which has no initializer, to 0.
        fillNonNullFields();
    }

    /**
     * List<jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo>のread only参照を返す。
     *
     * @return List<jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo>のread only参照
     */
    public List<AbsenteePhotoInfo> getReadOnlyAbsenteePhotoList() {
        // The view is live, so later adds or moves show through it, and any write to it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(absentPhotoList);
    }

    /**
     * 欠席写真リストのStreamを返す。
     *
     * @return 欠席写真リストのStream
     */
    public Stream<AbsenteePhotoInfo> getAbsenteePhotoInfoStream() {
        // The stream reads the live list, so adding or removing absentees while it is still being
        // consumed can throw ConcurrentModificationException.
        return absentPhotoList.stream();
    }

    /**
     * nullのフィールドを既定値で補正する。
     */
    @Override
    public void fillNonNullFields() {
        setSampleNo(nvl(sampleNo, 0));
        setSyasyokuInputGroup(nvl(syasyokuInputGroup, ""));
        setAbsentPhotoList(nvlGet(absentPhotoList, () -> new ArrayList<>()));
    }

    /**
     * 引数のファイルを元ファイルとする欠席写真を欠席リストの中に持っているかどうか。
     *
     * @param photoFile 欠席写真ファイルのFile
     * @return 欠席リストの中に持っていればtrue、なければfalse
     */
    public boolean hasSameOrigFile(final File photoFile) {
        // File.equals compares path names, so two different spellings of the same file on disk are
        // not treated as a match.
        return absentPhotoList.stream().anyMatch(pi -> pi.getOrigFile().equals(photoFile));
    }

    /**
     * 欠席を追加する。
     *
     * @param file 欠席写真
     * @return 追加した欠席写真。既に登録済みの場合はnull
     */
    public AbsenteePhotoInfo addAbsenteePhoto(final File file) {
        // The sub event is checked before this list, and a duplicate gives null instead of an
        // exception, so callers must check the result for null.
        if (getSubEvent().hasSameOrigFile(file) || hasSameOrigFile(file)) {
            return null;
        }
        // The new absentee keeps a reference back to this photo and goes at the end of the list,
        // so list order is insertion order until moveAbsenteePhotoIndex changes it.
        final var absenteePhotoInfo = new AbsenteePhotoInfo(this, file);
        absentPhotoList.add(absenteePhotoInfo);
        return absenteePhotoInfo;
    }

    /**
     * 欠席写真を取得する。
     *
     * @param file 欠席写真ファイルのFileオブジェクト
     * @return 欠席写真
     */
    public AbsenteePhotoInfo getAbsenteePhotoInfo(final File file) {
        // This is a linear scan that returns the first absentee whose source path equals the file,
        // or null when none matches.
        for (final var photoInfo : absentPhotoList) {
            if (photoInfo.getOrigFile().equals(file)) {
                return photoInfo;
            }
        }
        return null;
    }

    /**
     * 全欠席写真情報を削除する。
     */
    public void removeAllAbsenteePhotoInfo() {
        absentPhotoList.clear();
    }

    /**
     * 欠席写真情報を削除する。
     *
     * @param absenteePhotoInfo 欠席写真
     */
    public void removeAbsenteePhotoInfo(final AbsenteePhotoInfo absenteePhotoInfo) {
        // Only the first element equal to the argument is removed, and an absentee that is not in
        // the list leaves it unchanged.
        absentPhotoList.remove(absenteePhotoInfo);
    }

    /**
     * 欠席写真情報を移動する。
     *
     * @param fromIndex 移動元
     * @param toIndex   移動先
     */
    public void moveAbsenteePhotoIndex(final int fromIndex, final int toIndex) {
        ListUtils.moveIndex(absentPhotoList, fromIndex, toIndex);
    }

    /**
     * 欠席有無をbooleanで取得する。
     *
     * @return 欠席有無
     */
    public boolean hasAbsentee() {
        return 0 < absentPhotoList.size();
    }

    /**
     * 商品IDを取得する。
     *
     * @return 商品ID
     */
    public String getItemId() {
        return getSubEvent().getGoodsSampleTypeSetting().getItemId();
    }

    /**
     * 写植データを取得する。
     *
     * @return 写植データ
     */
    public SyasyokuData getSyasyokuData() {
        // The default group is the empty string, so before a group is set the lookup uses "" as
        // its key.
        return getOrder().getSyasyokuData(syasyokuInputGroup);
    }

    /**
     * 写植データ詳細を取得する。
     *
     * @return 写植データ詳細
     */
    public SyasyokuDataDetail getSyasyokuDataDetail() {
        final SyasyokuData syasyokudata = getSyasyokuData();
        if (syasyokudata == null) {
            return null;
        }
        // The detail is chosen by this photo's orientation, so portrait and landscape photos in
        // the same group can get different details.
        return syasyokudata.getDetail(getPhotoOrientation());
    }

    /**
     * 写植データ詳細からjavafx.scene.image.Imageを取得する。
     *
     * @return javafx.scene.image.Image
     */
    public Image getSyasyokuImage() {
        final SyasyokuData syasyokudata = getSyasyokuData();
        if (syasyokudata == null) {
            return null;
        }
        // This is the same group and orientation lookup as getSyasyokuDataDetail, but it returns
        // only the detail's image.
        return syasyokudata.getDetail(getPhotoOrientation()).getImage();
    }

    /**
     * 写植モードを取得する。
     *
     * @return SyasyokuMode
     */
    public SyasyokuMode getSyasyokuMode() {
        final SyasyokuData syasyokudata = getSyasyokuData();
        if (syasyokudata == null) {
            return null;
        }
        return syasyokudata.getSyasyokuMode();
    }
}
