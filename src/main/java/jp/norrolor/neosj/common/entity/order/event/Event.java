/*
 * Event record kept in dat files: identity, name, mark, web order window, classification enums,
 * shop group and item list. The constructor runs fillNonNullFields, so id starts as an empty
 * string. getMarkValue reduces the mark to its string value.
 */
package jp.norrolor.neosj.common.entity.order.event;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.ShopInfoGroup;

import lombok.Data;
import lombok.NonNull;

@Data
public class Event implements DatFileEntity {
    private static final long serialVersionUID = 1L;

    /**
     * ID
     */
    @NonNull
    private String id;

    /**
     * グループ
     */
    private String group;

    /**
     * 名称
     */
    private String name;

    /**
     * マーク
     */
    private EventMark mark;

    /**
     * Web注文開始日
     */
    private LocalDateTime orderStartDateTime;

    /**
     * Web注文終了日
     */
    private LocalDate orderEndDate;

    /**
     * 商品タイプ
     */
    private ProductType productType;

    /**
     * イベント種別
     */
    private EventType eventType;

    /**
     * 配送種別
     */
    private DeliveryType deliveryType;

    /**
     * WEB売上区分
     */
    private WebSale webSale;

    /**
     * イベント主催者
     */
    private String eventerId;

    /**
     * Web使用フラグ
     */
    private Boolean webUseFlg;

    /**
     * 店舗グループ情報
     */
    private ShopInfoGroup shopInfoGroup;

    /**
     * イベントItemリスト
     */
    private List<EventItem> eventItemList;

    @Override
    public void fillNonNullFields() {
        // Only id is reset; every other field stays null. id is NonNull, so Lombok's generated
        // setId rejects null with NullPointerException.
        id = "";
    }

    public Event() {
        fillNonNullFields();
    }

    /**
     * 内部処理用のnullまたは、マークNONEの場合にはnull返す。それ以外はenumの値を文字列として返す.
     *
     * @return マークの値(文字列) またはnull
     */
    public String getMarkValue() {
        // 他nullでは無い場合にはマークを反映
        if (mark == null) {
            return null;
        }
        // NONE is treated like a missing mark, so callers get null for both.
        if (EventMark.NONE.equals(mark)) {
            return null;
        }

        return mark.getValue();
    }
}
