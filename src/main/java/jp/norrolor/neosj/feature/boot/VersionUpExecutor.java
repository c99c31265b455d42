/*
 * Compares the running version with the latest one on the server. If the server's is newer and the
 * user agrees, it downloads the update archive, unpacks it and starts the platform installer.
 * versionUpIfExistsLatest() drives these steps in order. shouldExit becomes true when the user
 * declines or once the installer has been launched, and BootService then stops startup. A failed
 * download only shows a dialog and leaves shouldExit false, so startup continues on the current
 * version.
 */
package jp.norrolor.neosj.feature.boot;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Pattern;

import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.path.UserRootPath;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.common.util.EnvUtils;
import jp.norrolor.neosj.common.util.VersionUtils;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 最新バージョンの存在チェックして存在すればバージョンアップする
 */
class VersionUpExecutor {
	private static final Logger logger = LoggerFactory.getLogger(VersionUpExecutor.class);
	/**
	 * Stays false when no update exists or when the download fails.
	 */
	private boolean shouldExit = false;

	void versionUpIfExistsLatest() {
		// 最新バージョンがあるかチェック
        if (!existsLatestVersion()) {
            return;
        }

        // 最新バージョンへ更新確認
        if (!confirmVersionUpWithUser()) {
        	// Declining also sets shouldExit, so startup does not continue on the outdated
        	// version.
        	shouldExit = true;
            return;
        }

        // バージョンアップ
        execVersionUp();
	}

	/**
	 * 最新バージョンがあるかチェックする
	 * @return 最新バージョンがある場合はtrue、ない場合はfalse
	 */
    private boolean existsLatestVersion() {
        // バージョンをX.Y.Zの形式から数値型に変換
        Function<String, Integer> getVersionNumber = version -> {
            // Pattern.quote is needed because split takes a regex, in which a bare "." matches any
            // character.
            String [] versionParts = version.split(Pattern.quote("."));
            // Each part takes two decimal digits: "1.2.3" gives 10000 + 200 + 3 = 10203, and
            // "1.10.0" gives 11000, so the comparison holds while every part stays below 100.
            // Fewer than three parts, or a part that is not a number, throws here and ends in the
            // catch below.
            int versionNumber = Integer.parseInt(versionParts[0]) * 100 * 100;
            versionNumber += Integer.parseInt(versionParts[1]) * 100;
            versionNumber += Integer.parseInt(versionParts[2]);
            return versionNumber;
        };

        try {
            // 現在のバージョン取得
            String currentVersion = VersionUtils.getCurrentVersion();
            int currentVersionNumber = getVersionNumber.apply(currentVersion);

            // 最新バージョン取得
            String latestVersion = VersionUtils.getLatestVersion();
            int latestVersionNumber = getVersionNumber.apply(latestVersion);

            // An equal or older server version returns false.
            return latestVersionNumber > currentVersionNumber;
        } catch (Exception e) {
            // 最新バージョンのチェックでエラーが発生した場合は、処理を停止する。
            MessageDialog dialog;
            // Any failure in fetching or parsing either version shows this connection message,
            // then aborts startup through the exception.
            dialog = new MessageDialog("エラー", "インターネット上にあるNeosサーバーとの接続に失敗しました。");
            dialog.show();

            throw new NeosRuntimeException("サーバーとの接続に失敗しました。", e);
        }
    }

    /**
     * 最新バージョンへの更新確認を行う
     * @return true：バージョンアップを行う場合、false:バージョンアップを行わない場合
     */
    private boolean confirmVersionUpWithUser() {
        String message = "最新バージョンがあります。" + System.lineSeparator()
                       + "バージョンアップしてください。" + System.lineSeparator()
                       + "－－－－－－－－－－－－－－－－－－－－－－－－" + System.lineSeparator()
                       + "更新時に、起動中の文字が表示された白い画面のままで" + System.lineSeparator()
                       + "待ち時間が発生しますが、バックグラウンドでは更新が" + System.lineSeparator()
                       + "進行していますので、そのままでお待ちください。" + System.lineSeparator()
                       + System.lineSeparator()
                       + "※環境によっては、１～２分程度かかる場合があります" + System.lineSeparator()
                       + "－－－－－－－－－－－－－－－－－－－－－－－－";

        ConfirmDialog dialog;
        dialog = new ConfirmDialog("バージョンアップ", message);
        // ESCキー押下でクローズさせない
        dialog.canCloseEscapeKey = false;
        // 右上のスクリーンクローズアイコンを非表示にする
        dialog.isVisibleCloseIcon = false;

        // The user's answer is the only result; true leads on to execVersionUp.
        return dialog.confirm();
    }

    /**
     * バージョンアップ処理
     */
    private void execVersionUp() {
    	logger.info("バージョンアップ処理を実行します。");

        Path versionUpDir = UserRootPath.getVersionUpDir();
        try {
            // バージョンアップ一時フォルダ作成
            createVersionUpTmpDir(versionUpDir);

            // 最新バージョンのダウンロード
            String filePath = downloadLatestVersion(versionUpDir);
            // A null path means the download threw; the user is told, and the method returns with
            // shouldExit still false.
            if (filePath == null) {
                showFailedVersionUpDialog();
                return;
            }

            // 最新バージョンの解凍
            uncompressArchive(versionUpDir, filePath);

            // uncompressArchive puts every non-directory entry directly in versionUpDir, which is
            // where versionUp looks for the installer.
            versionUp(versionUpDir);
        } catch (Exception e) {
            throw new NeosRuntimeException("バージョンアップの処理でエラーが発生しました。", e);
        }

    }

    /**
     * バージョンアップ実行ディレクトリを作成する。すでに存在する場合は削除してから作成する。
     * @param versionUpDir バージョンアップ実行ディレクトリ
     * @throws IOException
     */
    private void createVersionUpTmpDir(Path versionUpDir) throws IOException {
        // An old update directory is emptied and removed so that each run starts with a fresh one;
        // createDirectory requires the parent directory to exist already.
        if (Files.exists(versionUpDir)) {
            Files.walk(versionUpDir)
            .map(Path::toFile)
            .forEach(File::delete);
            Files.deleteIfExists(versionUpDir);
        }
        Files.createDirectory(versionUpDir);
    }

    /**
     * 最新バージョンをダウンロードする
     * @param downloadPath 一時ファイルのダウンロードパス
     * @return ダウンロードが成功した場合は、ダウンロードしたファイルのパスです。
     *         失敗した場合はnullを返します。
     */
    private String downloadLatestVersion(Path downloadPath) {
        try {
            CommonResponse commonResponse = NeosApi.downloadLatestVersion(downloadPath);
            // The response body is used as the path of the downloaded file.
            return commonResponse.getBody();
        } catch (Exception e) {
            logger.error("最新バージョンのダウンロードに失敗しました。", e);
            return null;
        }
    }

    /**
     * ダウンロードした最新バージョンの圧縮ファイルを解凍する
     * @param versionUpDir バージョンアップ実行ディレクトリ
     * @param downloadedFilePath 最新バージョンの圧縮ファイルのダウンロードパス
     * @throws IOException
     */
    private void uncompressArchive(Path versionUpDir, String downloadedFilePath) throws IOException {
        Path zipFilePath = Paths.get(downloadedFilePath);
        try (ZipFile zipFile = new ZipFile(zipFilePath.toFile());) {
            Enumeration<? extends ZipArchiveEntry> entries = zipFile.getEntries();

            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();

                // ディレクトリは除外する。
                if (entry.isDirectory()) {
                    continue;
                }

                // Only the last path element is kept, so the archive's folder structure is
                // flattened. If two entries in different folders share a file name, the later one
                // overwrites the earlier one.
                Path outputFileName = Paths.get(entry.getName()).getFileName();
                File outputFilePath = new File(versionUpDir + File.separator + outputFileName);

                try(InputStream is = zipFile.getInputStream(entry);) {
                    Files.copy(is, outputFilePath.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * バージョンアップを実行する。
     * @param versionUpDir バージョンアップ実行ディレクトリ
     */
    private void versionUp(Path versionUpDir) {
        // Any platform that EnvUtils does not report as Windows takes the macOS path.
        if (EnvUtils.isWin()) {
            versionUpForWin(versionUpDir);
        } else {
            versionUpForMac(versionUpDir);
        }
    }

    /**
     * Windowsの場合のバージョンアップ
     * @param versionUpDir バージョンアップ実行ディレクトリ
     */
    private void versionUpForWin(Path versionUpDir) {
        // Expects neos2-setup.exe among the extracted files.
        String execPath = versionUpDir.resolve("neos2-setup.exe").toString();
        try {
            // The installer runs as a separate process. waitFor waits up to 3 seconds, returning
            // earlier if the process exits, and does not stop it; the flag is then set.
            Process proc = new ProcessBuilder(execPath).start();
            // インストーラーが起動するのに数秒かかるので
            // アップデーターの処理を止める
            proc.waitFor(3000, TimeUnit.MILLISECONDS);
			// アップデーターの利用が終わったためアプリ終了
            shouldExit = true;

        } catch (IOException | InterruptedException e) {
        	throw new NeosRuntimeException("バージョンアップの際のインストーラーの実行に失敗しました。", e);
        }

    }

    /**
     * MACの場合のバージョンアップ
     * @param versionUpDir バージョンアップ実行ディレクトリ
     */
    private void versionUpForMac(Path versionUpDir) {
        // Expects NEOS2.dmg among the extracted files. Desktop.open passes it to the system's
        // default handler, and a fixed 3-second sleep follows before shouldExit is set.
        File execFile = versionUpDir.resolve("NEOS2.dmg").toFile();
        try {
            // アップデータの起動
            Desktop.getDesktop().open(execFile);
            // インストーラーが起動するのに数秒かかるので
            // アップデーターの処理を止める
            Thread.sleep(3000);

            // アップデーターの利用が終わったためアプリ終了
            shouldExit = true;
        } catch (IOException | InterruptedException e) {
        	throw new NeosRuntimeException("バージョンアップの際のインストーラーの実行に失敗しました。", e);
        }
    }

    /**
     * Shown only when the download step returned null.
     */
    private void showFailedVersionUpDialog() {
        MessageDialog dialog = new MessageDialog("エラー", "最新バージョンへのアップデートは失敗しました。");
        dialog.show();
    }

    public boolean isShouldExit() {
    	return shouldExit;
    }
}
