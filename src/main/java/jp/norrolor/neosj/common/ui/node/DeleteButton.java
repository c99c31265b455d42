/*
 * Trash-can button: an ImageButton preset with the delete icon and its hover icon.
 */
package jp.norrolor.neosj.common.ui.node;

import jp.norrolor.neosj.common.resource.Images;

/**
 * ゴミ箱ボタンの部品クラスです。
 *
 */
public class DeleteButton extends ImageButton {

    public DeleteButton() {
        super(Images.DELETE_ICON, Images.DELETE_HOVER_ICON);
    }
}
