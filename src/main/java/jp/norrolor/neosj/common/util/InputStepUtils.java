/*
 * Builds the ordered sequence of input steps for each order menu and derives the resume step for a
 * copied order from that same sequence, so the two stay consistent when a menu's steps change.
 */
package jp.norrolor.neosj.common.util;

import static jp.norrolor.neosj.common.entity.order.InputStep.*;

import java.util.ArrayList;
import java.util.List;

import jp.norrolor.neosj.common.entity.order.InputStep;
import jp.norrolor.neosj.common.entity.order.MenuType;

/**
 * 注文メニューごとの入力ステップを扱う。
 */
public final class InputStepUtils {

    private InputStepUtils() {
    }

    /**
     * 注文メニューの入力ステップを順番に並べたリストを作成する。<br>
     * トリミング設定・写植入力・見本番号の編集は、注文内容によって遷移時にスキップされる。
     * @param menuType 注文メニュー
     * @return 入力ステップのリスト(呼び出しごとに新しい変更可能なリスト)
     */
    public static List<InputStep> createInputStepList(MenuType menuType) {
        List<InputStep> list = new ArrayList<>();
        // The switch has no default: a null menuType throws NullPointerException, and a constant
        // not listed here yields only the two shared closing steps.
        switch (menuType) {
        // SNAPSNAP, SNAPPARK and OMAKASE share every step except the first one and the
        // confirmation step.
        case SNAPSNAP:
        case SNAPPARK:
            list.add(EVENT_SELECTION);
            list.add(PHOTO_SELECTION);
            list.add(SAMPLE_NUMBER_EDIT);
            list.add(SNA_OMAKASE_SERIES_GOODS_SETTINGS);
            list.add(TRIMMING_SETTINGS);
            list.add(SYASYOKU_INPUT_SNAP);
            list.add(SYASYOKU_INPUT_GROUP);
            list.add(CONFIRM_ORDER_SNAP);
            break;
        case OMAKASE:
            list.add(ORGANIZER_SELECTION);
            list.add(PHOTO_SELECTION);
            list.add(SAMPLE_NUMBER_EDIT);
            list.add(SNA_OMAKASE_SERIES_GOODS_SETTINGS);
            list.add(TRIMMING_SETTINGS);
            list.add(SYASYOKU_INPUT_SNAP);
            list.add(SYASYOKU_INPUT_GROUP);
            list.add(CONFIRM_ORDER_OMAKASE);
            break;
        case QUICK_UPLOAD:
            list.add(EVENT_SELECTION);
            list.add(PHOTO_SELECTION);
            list.add(SAMPLE_NUMBER_EDIT);
            list.add(QUICK_UPLOAD_PRODUCT_SETTINGS);
            list.add(CONFIRM_ORDER_QUICK_UPLOAD);
            break;
        case GROUP_PHOTO:
            list.add(GROUP_PHOTO_ORDER_START);
            list.add(PHOTO_SELECTION);
            list.add(GROUP_PHOTO_PRODUCT_SETTINGS);
            list.add(TRIMMING_SETTINGS);
            list.add(SYASYOKU_INPUT_GROUP);
            list.add(ORDER_QUANTITY_INPUT);
            list.add(CONFIRM_ORDER_GROUP_PHOTO);
            break;
        case SHOMEI:
            list.add(SHOMEI_ORDER_START);
            list.add(PHOTO_SELECTION);
            list.add(SHOMEI_PRODUCT_SETTINGS);
            list.add(CONFIRM_ORDER_SHOMEI);
            break;
        case DIGICAME_PRINT:
            list.add(DIGICAME_PRINT_ORDER_START);
            list.add(PHOTO_SELECTION);
            list.add(DIGICAME_PRINT_PRODUCT_SETTINGS);
            list.add(ORDER_QUANTITY_INPUT);
            list.add(CONFIRM_ORDER_DIGICAME_PRINT);
            break;
        }
        // These are appended after every menu's own steps, so each list ends with
        // ORDER_METHOD_SELECTION and then SEND_DATA.
        list.add(ORDER_METHOD_SELECTION);
        list.add(SEND_DATA);
        return list;
    }

    /**
     * 注文を複製したときの遷移先ステップを取得する。<br>
     * 複製した注文はイベント・写真・写植を引き継ぐため、最初のステップの次(撮影データの振り分け)から再開する。
     * @param menuType 注文メニュー
     * @return 遷移先ステップ
     */
    public static InputStep getCopyTransitionStep(MenuType menuType) {
        // Index 1 is the step after the opening one, and for every menu listed in
        // createInputStepList that is PHOTO_SELECTION. Because a fresh list is built on each call,
        // reordering the first two entries of a case changes where copied orders resume.
        return createInputStepList(menuType).get(1);
    }
}
