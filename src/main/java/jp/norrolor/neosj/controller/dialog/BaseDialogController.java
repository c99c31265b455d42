package jp.norrolor.neosj.controller.dialog;

import javafx.scene.Scene;
import javafx.scene.control.TitledPane;

import jp.norrolor.neosj.controller.AbstractController;

/**
 * ダイアログ画面コントローラーの基底クラス
 *
 */
public abstract class BaseDialogController extends AbstractController {

    /**
     * ルートとなるパネルを取得する
     * @return ルートとなるパネル
     */
    abstract public TitledPane getRootNode();

    /**
     * ショートカットキーを登録する
     * @param scene シーン
     */
    public void addKeyHandler(Scene scene) {
        // do nothing
    };
}
