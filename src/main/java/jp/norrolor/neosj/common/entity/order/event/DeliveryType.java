/*
 * Delivery kind of an event, with an XML code, a display label and a shorter icon label; NONE
 * carries empty strings and has no XmlEnumValue.
 */
package jp.norrolor.neosj.common.entity.order.event;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;

/**
 * 配送種別です。
 */
public enum DeliveryType {

    NONE("", "", ""),
    /**
     * XmlEnumValue makes JAXB read and write these constants as 0 and 1, matching their value
     * fields.
     */
    @XmlEnumValue("0") PARTIAL("0", "個別配送", "個配"),
    @XmlEnumValue("1") BULK("1", "一括納品", "一括納品");

    @Getter
    private final String value;

    @Getter
    private final String label;

    @Getter
    private final String iconLabel;

    DeliveryType(final String value, final String label, final String iconLabel) {
        this.value = value;
        this.label = label;
        this.iconLabel = iconLabel;
    }

    public boolean isPartial() {
        return this.equals(PARTIAL);
    }

    public boolean isBulk() {
        return this.equals(BULK);
    }
}
