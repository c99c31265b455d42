/*
 * Downloads the master data tar archive and extracts it into the local store directory, and shows
 * the login dialog again whenever this fails. fetch() loops over fetchMasterData(), which checks
 * the saved login info, calls getMasterData() to download and tarUncompress() to extract; any
 * false result leads to another login dialog. The only state is shouldExit, set when the user
 * cancels that dialog, which the caller reads after fetch().
 */
package jp.norrolor.neosj.feature.boot;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.LoginInfo;
import jp.norrolor.neosj.common.entity.api.CommonResponse;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.http.NeosApi;
import jp.norrolor.neosj.common.path.UserRootPath;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.common.ui.dialog.ModalDialog;
import jp.norrolor.neosj.controller.dialog.LoginController;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * マスタデータを取得するクラス
 */
class MasterDataFetcher {
	private static final Logger logger = LoggerFactory.getLogger(MasterDataFetcher.class);

	/**
	 * Never reset once set to true.
	 */
	private boolean shouldExit = false;

    void fetch() {
        try {
        	// 認証データの取得とマスタデータの取得を行う。認証エラーがあった場合は
        	// エラーを表示しつつログイン画面に再遷移させる。
        	// ログイン画面でキャンセルボタンが押されたら処理終了する。
            while(!fetchMasterData()) {
                LoginController controller = new LoginController();
                ModalDialog<LoginController> modalDialog = new ModalDialog<>(controller, "ログイン");
                // ESCキー押下でクローズさせない
                modalDialog.canCloseEscapeKey = false;
                // 右上のスクリーンクローズアイコンを非表示にする
                modalDialog.isVisibleCloseIcon = false;
                // 画面表示
                modalDialog.show();

                // A cancel sets the flag and returns without retrying, so BootService stops
                // startup.
                if (controller.isCancel()) {
                	shouldExit = true;
                	return;
                }
            }
        } catch (Exception e) {
            throw new NeosRuntimeException("マスタデータの取得に失敗しました。", e);
        }
    }

    /**
     * 認証チェック、マスタデータ取得、取得したマスタデータを解凍する。
     * @return true:処理成功、false:処理失敗(ログイン失敗、取得失敗など)
     * @throws IOException ログイン情報の読み込みで異常があった場合
     */
    private boolean fetchMasterData() throws IOException {
    	AppDataInfo appDataInfo = AppDataInfo.load();
        // The login file lives under the directory chosen in SetupAppDataDir, so that setup must
        // have run first; with no file the method returns false and the user is prompted to log
        // in.
        Path loginInfoFilePath = Paths.get(appDataInfo.getAppDataDir()).resolve("loginInfo.dat");
        
        // ログイン情報ファイルがなければ処理終了
        if (!Files.exists(loginInfoFilePath)) {
            return false;
        }

    	LoginInfo loginInfo = LoginInfo.load();

    	// 認証情報を取得する
        String shopCode = loginInfo.getPpsShopCd();
        String password = loginInfo.getPassword();

        // 店舗コードかパスワードが未設定の場合は処理終了
        if (shopCode.isBlank() || password.isBlank()) {
        	return false;
        }

        // マスタデータを読み込みする
        if (!getMasterData(shopCode, password)) {
        	return false;
        }

        // マスタデータファイルを解凍する
        return tarUncompress();
    }

    /**
     * マスタデータを取得する
     * @param ppsShopCd 店舗コード
     * @param password パスワード
     * @return true: 取得成功、false: 取得失敗
     */
    private boolean getMasterData(String ppsShopCd, String password) {
    	try {
            // マスタデータのダウンロード
    		NeosApi api = new NeosApi();
            // The archive is written to the local store tar path; only a response that is not an
            // error counts as success.
            CommonResponse response = api.downloadMasterData(UserRootPath.getLocalStoreItemTar());
            
            // 認証エラーではないか確認
            if (!response.isError()) {
                return true;
            }

            // 認証エラーの場合はエラーを表示
            MessageDialog dialog = new MessageDialog("認証エラー", response.getDisplayErrorMessage());
            dialog.show();
    	} catch (Exception e) {
    		// Exceptions are logged, not rethrown, so a network failure also ends in false and
    		// another login prompt.
    		logger.error("マスタデータの読み込みに失敗しました。", e);
    	}

    	return false;
    }
    

    /**
     * 取得したマスタデータファイルをローカル保存先ディレクトリに解凍する。
     * @return true: 解凍成功、false: ファイルがない場合または解凍失敗
     */
    private boolean tarUncompress() {
        // A missing archive yields false without any dialog.
        if (Files.exists(UserRootPath.getLocalStoreItemTar())) {
            // 解凍したファイルを格納するCollection
            Collection<String> entries = new ArrayList<>();
            try(FileInputStream fis = new FileInputStream(UserRootPath.getLocalStoreItemTar().toFile().toString());
                    TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(fis, StandardCharsets.UTF_8.name());) {
                ArchiveEntry entry = null;
                while ((entry = tarArchiveInputStream.getNextEntry()) != null) {
                    // 保存先ディレクトリの外を指すエントリは解凍しない
                    if (!UserRootPath.getLocalStoreDir().resolve(entry.getName()).normalize()
                            .startsWith(UserRootPath.getLocalStoreDir().normalize())) {
                        continue;
                    }
                    File tarFile = new File(UserRootPath.getLocalStoreDir().resolve(entry.getName()).toFile().toString());
                    if (entry.isDirectory()) {
                        tarFile.mkdirs();
                        entries.add(entry.getName());
                    } else {
                        // 該当ファイルの親ディレクトリが存在しない場合は作成する。
                        if (!tarFile.getParentFile().exists()) {
                            tarFile.getParentFile().mkdirs();
                        }
                        try(FileOutputStream fos = new FileOutputStream(tarFile);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);) {
                            int size = 0;
                            byte[] buf = new byte[1024];
                            // read returns -1 at the end of the current entry, so this loop copies
                            // exactly one entry, in chunks of up to 1024 bytes.
                            while ((size = tarArchiveInputStream.read(buf)) > 0) {
                                bos.write(buf, 0, size);
                            }
                            entries.add(entry.getName());
                        }
                    }
                }
                // Reached only after every entry has been read.
                return true;
            } catch (IOException e) {
                // A read or write failure shows a dialog and returns false, which also sends
                // fetch() back to the login dialog.
                logger.error("tarファイルの解凍で失敗しました。", e);

                MessageDialog dialog = new MessageDialog("マスターデータの取得エラー", "マスタデータの読み込みに失敗しました");
                dialog.show();
                return false;
            }
        } else {
            return false;
        }
    }
    
    public boolean isShouldExit() {
    	return shouldExit;
    }
}
