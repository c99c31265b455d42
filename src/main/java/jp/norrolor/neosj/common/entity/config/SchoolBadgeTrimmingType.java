/*
 * Two trimming choices between keeping face size and keeping the school badge, each paired with a
 * string code ("0" or "1") and a Japanese display label.
 */
package jp.norrolor.neosj.common.entity.config;

public enum SchoolBadgeTrimmingType {
    FACE_SIZE("0", "顔寸法を優先する（校章は切れる）"),
    SCHOOL_BUDGE("1", "顔寸法を変更し、校章が切れないようにする");

    private final String code;

    private final String label;

    private SchoolBadgeTrimmingType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
