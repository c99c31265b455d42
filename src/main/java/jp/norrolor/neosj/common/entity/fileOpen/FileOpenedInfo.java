/*
 * Remembers the last folder used by the free-logo and image typesetting screens and persists it
 * with Java serialization to a dat file in the application data folder. load reads that file or
 * falls back to a fresh instance, and both construction and load fill null folders with the user's
 * home folder. The getters resolve each stored path to the nearest one that still exists before
 * returning it, and saveToFile writes the current state back.
 */
package jp.norrolor.neosj.common.entity.fileOpen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.filechooser.FileSystemView;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.Data;

@Data
public class FileOpenedInfo implements DatFileEntity {

    private static final String DAT_FILENAME = "fileOpen.dat";
    private static final long serialVersionUID = 1L;

    /** 写植フリーロゴで前回開いたフォルダ */
    private File syasyokuFreeLogo;
    /** 写植画像で前回開いたフォルダ */
    private File syasyokuImage;

    public FileOpenedInfo() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        FileSystemView.getFileSystemView().getDefaultDirectory().getPath(); // 結果は使用しない
        syasyokuFreeLogo = nvl(syasyokuFreeLogo, new File(System.getProperty("user.home")));
        syasyokuImage = nvl(syasyokuImage, new File(System.getProperty("user.home")));
    }

    /**
     * 本クラスの情報を自ファイルに保存する。
     */
    public void saveToFile() {
        // Overwrites the whole file with this serialized object, and any I/O failure surfaces as a
        // NeosRuntimeException.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getFile()))) {
            oos.writeObject(this);
        } catch (IOException e) {
            throw new NeosRuntimeException("基本設定情報の保存に失敗しました。", e);
        }
    }

    /**
     * ファイルの情報を読み込んで返す。
     * @return 読み込んで生成した {@link FileOpenedInfo} クラスまたはそのサブクラス
     */
    public static FileOpenedInfo load() {
        if (getFile().exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getFile()))) {
                FileOpenedInfo basicDefaultConfig = (FileOpenedInfo)ois.readObject();
                // Any folder that deserializes as null is reset to the home folder here.
                basicDefaultConfig.fillNonNullFields();
                return basicDefaultConfig;
            } catch (IOException | ClassNotFoundException e) {
                return new FileOpenedInfo();
            }
        } else {
            return new FileOpenedInfo();
        }
    }

    public File getSyasyokuFreeLogo() {
        return findExistsDir(syasyokuFreeLogo);
    }

    public File getSyasyokuImage() {
        return findExistsDir(syasyokuImage);
    }

    /**
     * 指定したファイル/フォルダの親フォルダを辿り、最初に見つかったフォルダを取得する。
     * @param target 指定フォルダ
     * @return 最初に見つかったフォルダの {@link File} クラス
     */
    private File findExistsDir(File target) {
        File targetDir = target;
        // Walks up the parents until a path exists: for /home/u/docs/old with old deleted, the
        // result is /home/u/docs. A null target skips the loop.
        while (targetDir != null && !targetDir.exists()) {
            targetDir = targetDir.getParentFile();
        }
        // 存在するフォルダが見つからない場合はホームフォルダを返す
        if (targetDir == null) {
            targetDir = new File(System.getProperty("user.home"));
        }
        return targetDir;
    }

    /**
     * 本クラスの情報保存先のファイルを返す。
     * @return 本クラスの情報保存先のファイル
     */
    private static File getFile() {
        // AppDataInfo.load is called on every call rather than cached here.
        return new File(AppDataInfo.load().getAppDataDir(), DAT_FILENAME);
    }


    /**
     * Null is accepted, and the getter then returns the home folder.
     */
    public void setSyasyokuFreeLogo(File syasyokuFreeLogo) {
        this.syasyokuFreeLogo = syasyokuFreeLogo;
    }
    public void setSyasyokuImage(File syasyokuImage) {
        this.syasyokuImage = syasyokuImage;
    }

}
