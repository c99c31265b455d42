/*
 * Records where application data is kept and when it was installed, and persists that record with
 * Java object serialization. load reads the saved object from the user-root path, or when none
 * exists it creates one with default values and writes it out at once. saveToFile writes the
 * current object into saveDir. fillNonNullFields, which the constructor runs, gives the two
 * @NonNull fields their defaults.
 */
package jp.norrolor.neosj.common.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.path.UserRootPath;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * アプリケーションデータの保存先情報を保持する。
 */
@Data
@EqualsAndHashCode
public class AppDataInfo implements DatFileEntity {

  private static final String DAT_FILENAME = "appDataDir.sol";

  private static final long serialVersionUID = 1L;

  /**
   * Directory that saveToFile writes into; it is serialized along with the rest of the object.
   */
  private File saveDir;

  @NonNull
  private String appDataDir;

  @NonNull
  private LocalDateTime installTime;

  public AppDataInfo() {
    // Runs before any setter is called, so a new instance starts with an empty directory and the
    // fixed default install time.
    fillNonNullFields();
  }

  /**
   * アプリケーションデータの保存先情報をファイルから読み込む。
   * 読み込みに失敗した場合は例外を送出する。
   * ファイルが存在しない場合は新規作成する。
   *
   * @return 保存先情報
   */
  public static AppDataInfo load() {
    var appDataInfoFile = UserRootPath.getAppDataInfo();
    if (Files.exists(appDataInfoFile)) {
      try (var ois = new ObjectInputStream(new FileInputStream(appDataInfoFile.toFile()))) {
        // Deserialization does not run this class's constructor, so the fields come exactly from
        // the stream and fillNonNullFields is not applied.
        return (AppDataInfo) ois.readObject();
      } catch (IOException | ClassNotFoundException e) {
        throw new NeosRuntimeException("アプリケーションデータの保存先情報の読み込みに失敗しました。", e);
      }
    } else {
      var appDataInfo = new AppDataInfo();
      appDataInfo.setAppDataDir("");
      appDataInfo.setInstallTime(LocalDateTime.of(2000, 1, 1, 0, 0, 0));
      // Must be set before saving because saveToFile needs it. The file is written under
      // DAT_FILENAME in that same parent directory.
      appDataInfo.setSaveDir(appDataInfoFile.getParent().toFile());
      appDataInfo.saveToFile();
      return appDataInfo;
    }
  }

  @Override
  public void fillNonNullFields() {
    setAppDataDir(nvl(appDataDir, ""));
    setInstallTime(nvl(installTime, LocalDateTime.of(2000, 1, 1, 0, 0, 0)));
  }

  /**
   * アプリケーションデータの保存先情報をファイルに保存する。
   * 保存に失敗した場合は例外を送出する。
   */
  public void saveToFile() {
    // If saveDir is null, File resolves DAT_FILENAME against the current working directory.
    try (var oos = new ObjectOutputStream(
        new FileOutputStream(new File(saveDir, DAT_FILENAME)))) {
      oos.writeObject(this);
    } catch (IOException e) {
      throw new NeosRuntimeException("アプリケーションデータの保存先情報の保存に失敗しました。", e);
    }
  }
}
