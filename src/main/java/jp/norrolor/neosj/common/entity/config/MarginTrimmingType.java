/*
 * Two margin trimming choices, each paired with a string code ("0" or "1") and a Japanese display
 * label.
 */
package jp.norrolor.neosj.common.entity.config;

public enum MarginTrimmingType {
    NO_MARGIN("0", "顔寸法なりゆきで余白を出さない"),
    FACE_SIZE("1", "顔寸法を優先し、余白を出す");

    private final String code;

    private final String label;

    private MarginTrimmingType(String code, String label) {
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
