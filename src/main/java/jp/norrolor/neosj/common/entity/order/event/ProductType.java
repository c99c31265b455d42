/*
 * Product kind, handled by the own shop or by another shop, with a string code and a label;
 * OTHER_SHOP and NONE have empty labels, so only OWN_SHOP shows text.
 */
package jp.norrolor.neosj.common.entity.order.event;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;

/**
 * 商品タイプです。
 */
public enum ProductType {

    NONE("", ""),
    @XmlEnumValue("0") OTHER_SHOP("0", ""),
    @XmlEnumValue("1") OWN_SHOP("1", "自店処理");

    @Getter
    private final String value;

    @Getter
    private final String label;


    ProductType(final String value, final String label) {
        this.value = value;
        this.label = label;
    }

    public boolean isOwnShop() {
        return this.equals(OWN_SHOP);
    }
}
