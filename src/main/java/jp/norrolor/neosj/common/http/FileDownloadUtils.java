/*
 * Downloads a URL and lets the user save the response body through a JavaFX save dialog. The
 * dialog suggests the file name the server sent in its Content-Disposition header. Communication
 * and write failures are reported to the user in an error dialog instead of being thrown.
 */
package jp.norrolor.neosj.common.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.api.InputStreamResponse;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;

/**
 * ファイルダウンロード処理関数群
 *
 *
 */
public class FileDownloadUtils {

	/**
	 * For a header such as attachment; filename="report.csv", group 2 yields report.csv with the
	 * quotes stripped.
	 */
	private static final Pattern RESPONSE_HEADER_FILENAME_PATTERN =
		Pattern.compile("filename\\s*=\\s*(\"?([^\"]*)\"?|([^;]*))");

	public static void saveAsDefaultResponseFileName(String url, Stage stage) {

		InputStreamResponse response;
		try {
			response = HttpUtils.sendGetForStream(url);
		} catch (Exception e) {
			MessageDialog dialog = new MessageDialog("エラー", "通信エラーが発生しました");
			dialog.show();
			return;
		}

		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("ファイル保存");
		fileChooser.getExtensionFilters().add(new ExtensionFilter("すべてのファイル", "*.*"));

		String header = response.getHeaders().firstValue("content-disposition").orElse(null);
		// Without a Content-Disposition header the method returns before any save dialog is shown.
		if (header == null) {
			return;
		}
		String fileName = "";
		Matcher m = RESPONSE_HEADER_FILENAME_PATTERN.matcher(header);
		if (m.find()) {
			fileName = m.group(2) != null ? m.group(2) : m.group(3);
		}
		fileChooser.setInitialFileName(fileName);

		File outputFile = fileChooser.showSaveDialog(stage);

		// Null means the user cancelled the dialog, so nothing is written.
		if (outputFile == null) {
			return;
		}

		// Try-with-resources closes both streams even when the copy fails.
		try (
			InputStream in = response.getInputStream();
			OutputStream out = new FileOutputStream(outputFile);
		) {
			in.transferTo(out);
		} catch (IOException e) {
			MessageDialog dialog = new MessageDialog("エラー", "ファイルの保存に失敗しました");
			dialog.show();
		}
	}
}
