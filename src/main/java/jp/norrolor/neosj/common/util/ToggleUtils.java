/*
 * Keeps a ToggleGroup from ending up with no selection once one of its toggles has been selected.
 */
package jp.norrolor.neosj.common.util;

import javafx.scene.control.ToggleGroup;

/**
 * トグルボタンの共通処理。
 */
public final class ToggleUtils {

    private ToggleUtils() {
    }

    /**
     * 選択中のトグルをクリックしても選択解除されないようにする。
     * @param group トグルグループ
     */
    public static void addListenerRejectNonSelected(ToggleGroup group) {
        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // Only a change from a toggle to none is undone; a group that starts with nothing
            // selected stays that way.
            if (newValue == null && oldValue != null) {
                oldValue.setSelected(true);
            }
        });
    }
}
