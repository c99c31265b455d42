package jp.norrolor.neosj.common.entity.order;

/**
 * 写真向き。
 */
public enum PhotoOrientation {
    /**
     * 縦写真
     */
    PORTRAIT,

    /**
     * 横写真
     */
    LANDSCAPE;

    /**
     * 縦写真か。
     *
     * @return 縦写真の場合は true、横写真の場合は false
     */
    public boolean isPortrait() {

        // There are only two constants, so isPortrait and isLandscape always return opposite
        // values.
        return this == PORTRAIT;
    }

    /**
     * 横写真か。
     *
     * @return 横写真の場合は true、縦写真の場合は false
     */
    public boolean isLandscape() {

        return this == LANDSCAPE;
    }
}
