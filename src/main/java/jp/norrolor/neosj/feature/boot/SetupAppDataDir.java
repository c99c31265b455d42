/*
 * Makes sure a data directory is configured and exists, and shows the save-directory dialog when
 * it is not. It records in shouldExit whether the user cancelled that dialog, and BootService
 * reads the flag right after the call.
 */
package jp.norrolor.neosj.feature.boot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.controller.dialog.SaveDirSettingController;

/**
 * アプリデータのデータ保存先を初期設定する
 */
class SetupAppDataDir {

	private boolean shouldExit = false;

	/**
	 * When the directory is already valid, nothing is shown and shouldExit stays false.
	 */
	void setupAppDataDirIfUnset() {
		// データ保存先が設定済みで存在するかチェック
		if (!existsAppDataDir()) {
            // 保存先設定画面を表示
            SaveDirSettingController controller = new SaveDirSettingController();
            // The dialog is shown at 550 by 270 with ESC and the close icon disabled; its cancel
            // state becomes shouldExit.
            ModalDialog<SaveDirSettingController> modalDialog = new ModalDialog<>(controller, "保存先設定");

            // ESCキー押下でクローズさせない
            modalDialog.canCloseEscapeKey = false;
            // 右上のスクリーンクローズアイコンを非表示にする
            modalDialog.isVisibleCloseIcon = false;
            // 画面表示
            modalDialog.show(550.0, 270.0);

            // 保存先設定画面でキャンセルボタンが押されたかチェック
            shouldExit = controller.isCancel();
		}
	}

	/**
	 * アプリデータのデータ保存先がすでに設定済みかチェックする。
	 * @return データ保存先にディレクトリ選択済みで、その保存ディレクトリが存在する場合は true。それ以外は false。
	 */
	private boolean existsAppDataDir() {
		// 保存先が設定済みか
        AppDataInfo appDataInfo = AppDataInfo.load();
        // A blank setting returns false silently. A set path that no longer exists shows an error
        // first. In both cases the caller then opens the setup dialog.
        if (!appDataInfo.getAppDataDir().isBlank()) {
            Path appDataDirPath = Paths.get(appDataInfo.getAppDataDir());
            if (Files.exists(appDataDirPath)) {
            	return true;
            } else {
                // 設定済みの保存先ワークディレクトリが存在しなければエラー
                MessageDialog dialog = new MessageDialog("エラー", "保存先フォルダがありません。");
                dialog.show();
            }
        }

        return false;
	}

	public boolean isShouldExit() {
		return shouldExit;
	}
}
