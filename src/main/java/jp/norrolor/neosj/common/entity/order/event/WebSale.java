/*
 * Enumerates whether an item is only browsable or for sale on the web, each constant carrying a
 * value and label, with JAXB mapping XML values "0" and "1".
 */
package jp.norrolor.neosj.common.entity.order.event;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum WebSale {
    /**
     * NONE has no XML mapping, and both isOnlyBrowsing and isSale return false for it.
     */
    NONE("", ""),
    @XmlEnumValue("0") ONLY_BROWSING("0", "閲覧のみ"),
    @XmlEnumValue("1") SALE("1", "販売");

    /** 値 */
    @Getter
    private final String value;
    @Getter
    private final String label;

    public boolean isOnlyBrowsing() {
        return this == ONLY_BROWSING;
    }

    public boolean isSale() {
        return this == SALE;
    }
}
