/*
 * Media types that a data set can be split onto: each constant has a display label and a media
 * size value, and the static helpers list the labels in declaration order and look a type back up
 * from its label.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.ArrayList;

/**
 * メディアの種類
 */
public enum MediaType {
    DVD("DVD"			,    405032704L),
    BLURAY("Blu-ray"	,	-769803776L),       // Blu-Ray - 25GB - 下位32bit:3525163520  上位32bit:5バイト
    CDR("CDR"			,	650000000L),       // CD-R - 650MB
    NONE("分割なし"		,           0L)        // 分割しない
    ;

    private final String label;
    private final long mediaSize;

    /**
     * Builds a new list on each call, so callers may change it freely; the order follows values().
     */
    public static ArrayList<String> getLabelList() {
        ArrayList<String> typeLabelList = new ArrayList<>();
        for (MediaType mediaType : MediaType.values()) {
            typeLabelList.add(mediaType.getLabel());
        }
        return typeLabelList;
    }

    /**
     * The label must not be null, because equals is called on it; an unknown label returns null
     * rather than throwing.
     */
    public static MediaType getByLabel(String label) {
        for (MediaType mediaType : MediaType.values()) {
            if (label.equals(mediaType.getLabel()))
                return mediaType;
        }
        return null;
    }

    MediaType(String label, long mediaSize) {
        this.label = label;
        this.mediaSize = mediaSize;
    }

    public String getLabel() {
        return label;
    }

    public long getMediaSize() {
        return mediaSize;
    }
}
