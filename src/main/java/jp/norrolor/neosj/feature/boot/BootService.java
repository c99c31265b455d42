/*
 * Runs the startup sequence and reports whether the application should go on. It checks the app
 * config file, then runs SetupAppDataDir, VersionUpExecutor and MasterDataFetcher in that order,
 * and finally writes or validates the basic config file. Each helper is created fresh and asked
 * isShouldExit() right after its one call; the first true makes boot() return false without
 * running later steps. The data directory step must come before master data, because
 * MasterDataFetcher resolves loginInfo.dat under that directory.
 */
package jp.norrolor.neosj.feature.boot;

import java.nio.file.Files;

import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.path.AppRootPath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BootService {
    private static final Logger logger = LoggerFactory.getLogger(BootService.class);

    /**
     * 以下を実行します。
     * <ul>
     *   <li>アプリ設定ファイルの存在チェック</li>
     *   <li>認証データの取得</li>
     *   <li>マスタデータのファイルの存在チェック</li>
     *   <li>マスタデータの取得</li>
     *   <li>マスタデータファイルの読み込み</li>
     * </ul>
     *
     * @return trueの場合は正常終了、falseの場合は異常終了です。
     */
    public boolean boot() {
        try {
            // アプリ設定ファイルの存在チェック
            if (!Files.exists(AppRootPath.getAppConfig())) {
                logger.info("app_config.xmlが見つかりません");
                // Returning here stops startup before any dialog from the later steps is shown.
                return false;
            }

            // データ保存先のチェック
            SetupAppDataDir setupAppDataDir = new SetupAppDataDir();
            setupAppDataDir.setupAppDataDirIfUnset();
            // データ保存先の設定画面でキャンセルされたかチェック
            if (setupAppDataDir.isShouldExit()) {
                logger.info("保存先設定でキャンセルされました。");
                return false;
            }

            // 最新バージョンの存在チェックしてバージョンアップ
            VersionUpExecutor versionUpExecutor = new VersionUpExecutor();
            versionUpExecutor.versionUpIfExistsLatest();
            // バージョンアップ実行したかチェック
            if (versionUpExecutor.isShouldExit()) {
                logger.info("バージョンアップが実行されたか、キャンセルが実行されました。");
                return false;
            }

            // 認証データの取得とマスタデータの取得処理を行う
            MasterDataFetcher masterDataFetcher = new MasterDataFetcher();
            masterDataFetcher.fetch();
            // マスタデータの取得処理でキャンセルがあったかチェック
            if (masterDataFetcher.isShouldExit()) {
                logger.info("ログインでキャンセルされました。");
                return false;
            }

            // 基本設定情報のファイル作成
            createBasicConfig();

            return true;
        } catch (Exception e) {
            // Any exception from the steps, including a NeosRuntimeException they throw
            // themselves, is wrapped again here, so callers see either a boolean or this
            // exception.
            throw new NeosRuntimeException("起動処理に失敗しました。", e);
        }
    }

    /**
     * 基本設定情報ファイルを作成する
     */
    private void createBasicConfig() {
    	// An existing file is kept only if load() succeeds; when loading fails, and when the file
    	// is absent, a default BasicDefaultConfig is written in its place.
    	if (BasicDefaultConfig.exists()) {
            try {
	    		BasicDefaultConfig.load();
    		} catch (Exception e) {
                // 例外がでた場合はファイルの不整合なので、デフォルトデータで更新する
    			BasicDefaultConfig config = new BasicDefaultConfig();
    			config.saveToFile();
    		}
    	} else {
        	BasicDefaultConfig config = new BasicDefaultConfig();
        	config.saveToFile();
    	}
    }
}
