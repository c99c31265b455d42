/*
 * Gathers the global sample setting and a list of per-type settings, and looks up entries in that
 * list by photo type, common flag or UUID. Each lookup scans the list in order. Setting a null
 * list after construction makes the lookups and clone fail. clone copies the global setting and
 * each list element, so the copy can be edited without changing the original.
 */
package jp.norrolor.neosj.common.entity.order.goods;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Data;

/**
 * 商品見本に関する設定
 */
@Data
public class GoodsSampleSetting implements DatFileEntity, Cloneable {

    /** シリアルバージョンUID */
    private static final long serialVersionUID = 1L;

    /** グローバルの設定 */
    private GoodsSampleGlobalSetting globalSetting;

    /** 商品・見本種類ごとの設定 */
    private List<GoodsSampleTypeSetting> typeSettingList;

    /**
     * Creates the empty list so that the lookups and add work straight after construction.
     */
    public GoodsSampleSetting() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        if (typeSettingList == null) {
            typeSettingList = new ArrayList<GoodsSampleTypeSetting>();
        }
    }

    /**
     * 指定した写真タイプに該当する「商品・見本設定」値オブジェクトのリストを取得する。
     */
    public List<GoodsSampleTypeSetting> getTypeSettingListByPhotoType(PhotoType photoType) {
        // Builds a new list, which is empty when nothing matches. A setting whose photo type is
        // null throws NullPointerException.
        return typeSettingList.stream().filter(t -> t.getPhotoType().equals(photoType)).collect(Collectors.toList());
    }

    /**
     * typeSettingListに引数の値オブジェクトを追加する。
     */
    public void addTypeSettingList(GoodsSampleTypeSetting goodsSampleSetting) {
        typeSettingList.add(goodsSampleSetting);
    }

    /**
     * 対象写真タイプの共通設定のインスタンスを取得する。
     *
     * @param type 写真タイプ
     */
    public GoodsSampleTypeSetting getCommonTypeSetting(PhotoType type) {
        // Returns the first common setting in list order for the type, or null. A null type throws
        // NullPointerException.
        return typeSettingList.stream().filter(t -> t.isCommonSetting() && type.equals(t.getPhotoType())).findFirst().orElse(null);
    }

    /**
     * 商品・見本設定のIDから、一致するオブジェクトを取得する。
     */
    public GoodsSampleTypeSetting getTypeSettingByUuid(UUID id) {
        // Returns the first entry whose id matches, or null. A null id matches nothing, and an
        // entry whose id is null throws.
        return typeSettingList.stream().filter(g -> g.getId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public GoodsSampleSetting clone() {
        GoodsSampleSetting clone;
        try {
            clone = (GoodsSampleSetting) super.clone();

            // Deep Copy
            if (globalSetting != null) {
                clone.globalSetting = globalSetting.clone();
            }
            // Uses a new list so that adding to or removing from the copy leaves the original's
            // list unchanged.
            clone.typeSettingList = new ArrayList<GoodsSampleTypeSetting>();
            for (GoodsSampleTypeSetting setting : typeSettingList) {
                clone.typeSettingList.add(setting.clone());
            }
        } catch (Exception e) {
            // Any failure, including a null list or a CloneNotSupportedException from the global
            // clone, is wrapped in this unchecked exception.
            throw new NeosRuntimeException("商品・見本データの複製に失敗しました。", e);
        }
        return clone;
    }

    public GoodsSampleGlobalSetting getGlobalSetting() {
        return globalSetting;
    }

    public List<GoodsSampleTypeSetting> getTypeSettingList() {
        return typeSettingList;
    }

    public void setGlobalSetting(GoodsSampleGlobalSetting globalSetting) {
        this.globalSetting = globalSetting;
    }

    /**
     * Stores the given reference as it is, without a null check or a copy.
     */
    public void setTypeSettingList(List<GoodsSampleTypeSetting> typeSettingList) {
        this.typeSettingList = typeSettingList;
    }

}
