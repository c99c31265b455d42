/*
 * Runs the settings menu. It shows the app version and moves to the basic, preset and shop
 * settings screens or back to the top. It also copies the log directory to a chosen folder and
 * imports settings from an XML file. An import turns the file into a basic default config plus
 * goods sample and syasyoku preset lists per key and saves them all. initialize also sets a
 * close-request handler on the main stage that asks for confirmation before stopping the app.
 */
package jp.norrolor.neosj.controller;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.migration.ImportConfig;
import jp.norrolor.neosj.common.entity.migration.ImportConfigConverter;
import jp.norrolor.neosj.common.entity.preset.GoodsSamplePreset;
import jp.norrolor.neosj.common.entity.preset.GoodsSamplePresetConfig;
import jp.norrolor.neosj.common.entity.preset.PresetConfig;
import jp.norrolor.neosj.common.entity.preset.SyasyokuPreset;
import jp.norrolor.neosj.common.entity.preset.SyasyokuPresetConfig;
import jp.norrolor.neosj.common.path.UserRootPath;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.common.util.FileUtils;
import jp.norrolor.neosj.common.util.VersionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigMenuController extends AbstractController {

	private static final Logger logger = LoggerFactory.getLogger(ConfigMenuController.class);

	@FXML
	private Label version;

	public void initialize(URL location, ResourceBundle resources) {
		// setOnCloseRequest holds a single handler, so this replaces any close handler already set
		// on NeosApp.stage.
		addWindowCloseEvent();
		version.setText("v" + VersionUtils.getCurrentVersion());
	}

	@FXML
	private void returnToTopButtonOnAction(ActionEvent event) {
		transitionToTop();
	}

	@FXML
	private void outputLogButtonOnAction(ActionEvent event) throws IOException {
		DirectoryChooser dirChooser = new DirectoryChooser();
		dirChooser.setTitle("出力先ディレクトリを選択してください。");
		// The dialog's owner is the window of the button that fired the event.
		Scene scene = ((Node) event.getSource()).getScene();
		Stage stage = (Stage) scene.getWindow();

		File outputDir = dirChooser.showDialog(stage);
		// A cancelled chooser returns null and nothing is copied.
		if (outputDir == null) {
			return;
		}

		try {
			// Logs go into a "neosLog" subfolder of the chosen directory.
			FileUtils.copyRecursive(UserRootPath.getLogDir().toFile(), new File(outputDir, "neosLog"));
		} catch (Exception e) {
			showErrorDialog("ログ出力に失敗しました。");
			// After the error dialog the exception is rethrown, so the completion message below is
			// skipped.
			throw e;
		}

		MessageDialog dialog = new MessageDialog("通知",
				String.format("ログ出力が完了しました。%s%s", System.lineSeparator(),outputDir.getAbsolutePath()));
		dialog.show();
	}

	@FXML
	private void basicConfigOnMouseClicked(MouseEvent event) throws IOException {
		transitionTo(new BasicDefaultConfigController());
	}

	@FXML
	private void presetConfigOnMouseClicked(MouseEvent event) throws IOException {
		transitionTo(new PresetConfigController());
	}

	@FXML
	private void shopConfigOnMouseClicked(MouseEvent event) throws IOException {
		transitionTo(new ShopConfigController());
	}

	@FXML
	private void importButtonOnAction(ActionEvent event) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("開く");
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML", "*.xml"));
		// Uses the stage field from the superclass as the dialog owner, not the event's window.
		File file = fileChooser.showOpenDialog(stage);
		if (file == null) {
			return;
		}

		// Cancelling either the file chooser or this confirmation leaves the settings untouched.
		ConfirmDialog confirm = new ConfirmDialog("確認", "設定をインポートします。\r\n" + "これまでに保存してあるプリセットがある場合、読み込んだプリセットの内容ですべて上書きされて元に戻せなくなります。\r\n" + "\r\n"
				+ "上書きしてもよろしいですか？");
		if (!confirm.confirm()) {
			return;
		}

		try {
			ImportConfig importConfig = ImportConfig.load(file);
			ImportConfigConverter converter = new ImportConfigConverter(importConfig);
			// Each preset config is loaded by key and its list is replaced with the imported
			// presets; saveToFile is called only after both maps have been processed.
			List<PresetConfig<?>> loadedPresetList = new ArrayList<>();
			converter.getGoodsSamplePresetConfigMap().forEach((key, value) -> {
				PresetConfig<GoodsSamplePreset> presetConfig = GoodsSamplePresetConfig.load(key);
				presetConfig.getPresetList().clear();
				presetConfig.getPresetList().addAll(value);
				loadedPresetList.add(presetConfig);
			});
			converter.getSyasyokuPresetConfigMap().forEach((key, value) -> {
				PresetConfig<SyasyokuPreset> presetConfig = SyasyokuPresetConfig.load(key);
				presetConfig.getPresetList().clear();
				presetConfig.getPresetList().addAll(value);
				loadedPresetList.add(presetConfig);
			});
			// removeAllPresetConfig runs before any save, and the catch below does not undo it if
			// a later save fails.
			GoodsSamplePresetConfig.removeAllPresetConfig();
			converter.getBasicDefaultConfig().saveToFile();
			loadedPresetList.forEach(p -> p.saveToFile());
		} catch (Exception e) {
			showErrorDialog("設定ファイルのインポートに失敗しました。");
			// The failure is logged at info level with its stack trace and the method returns
			// before the completion message.
			logger.info("設定ファイルのインポートに失敗しました。", e);
			return;
		}

		MessageDialog message = new MessageDialog("確認", "設定ファイルのインポートが完了しました。");
		message.show();
	}

	private void addWindowCloseEvent() {
		NeosApp.stage.setOnCloseRequest(event -> {
			ConfirmDialog dialog = new ConfirmDialog("確認", "アプリケーションを終了します。\n" + "保存されていないデータは破棄されます。\n" + "送信が完了されていないデータがあった場合は、\n"
					+ "送信が中断されますがよろしいですか。");
			// Confirming calls NeosApp.stopProcess; declining consumes the event, which keeps the
			// window open.
			if(dialog.confirm()) {
				NeosApp.stopProcess();
			} else {
				event.consume();
			}
		});
	}
}
