package jp.norrolor.neosj.controller;

/**
 * 起動画面コントローラー<br>
 * 起動処理（BootService）の実行中に表示する画面です。
 */
public class BootController extends AbstractController {
}
