/*
 * Magnifying-glass button: an ImageButton preset with the magnifier icon and its hover icon.
 */
package jp.norrolor.neosj.common.ui.node;

import jp.norrolor.neosj.common.resource.Images;

/**
 * 虫眼鏡ボタンの部品クラスです。
 *
 */
public class MagGlassButton extends ImageButton {

    public MagGlassButton() {
        super(Images.MAG_GLASS_ICON, Images.MAG_GLASS_HOVER_ICON);
    }
}
