/*
 * Stored form of an item set on an event; its fields match those of the event list Item, held as a
 * DatFileEntity.
 */
package jp.norrolor.neosj.common.entity.order.event;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;

/**
 * イベントに設定された商品
 */
@Data
public class EventItem implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    /**
     * 行
     */
    private String row;

    /**
     * 商品ID
     */
    private String id;

    /**
     * 種別（1:スナップ、2:集合）
     */
    private String type;

    /**
     * 面質
     */
    private String surface;

    /**
     * 最小アスペクト比
     */
    private Double minRatio;

    /**
     * 最大アスペクト比
     */
    private Double maxRatio;

    /**
     * 値
     */
    private String value;

    /**
     * No defaults are filled in, so any field, including the boxed ratio bounds, may stay null.
     */
    @Override
    public void fillNonNullFields() {
        // do nothing
    }
}
