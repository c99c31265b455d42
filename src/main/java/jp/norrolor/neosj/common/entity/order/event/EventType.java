/*
 * Event kind: web publication, sample display, or both, each with an integer code and a label;
 * NONE uses -1 and an empty label.
 */
package jp.norrolor.neosj.common.entity.order.event;

import javax.xml.bind.annotation.XmlEnumValue;

import lombok.Getter;

/**
 * イベント種別です。
 */
public enum EventType {

    NONE(-1, ""),

    @XmlEnumValue("0") ONLY_SAMPLE(0, "WEB公開なし"),

    @XmlEnumValue("1") ONLY_WEB(1, "Web公開"),

    @XmlEnumValue("2") SAMPLE_AND_WEB(2, "Web公開+展示見本");

    @Getter
    private final Integer value;

    @Getter
    private final String label;

    EventType(final Integer value, final String label) {
        this.value = value;
        this.label = label;
    }

    public boolean isOnlySample() {
        return this == ONLY_SAMPLE;
    }
    public boolean isOnlyWeb() {
        return this == ONLY_WEB;
    }
    public boolean isSampleAndWeb() {
        return this == SAMPLE_AND_WEB;
    }

    public static String getUnpublishedWebLabel() {
        // Same text as ONLY_SAMPLE's label, so the two must be changed together.
        return "WEB公開なし";
    }
}
