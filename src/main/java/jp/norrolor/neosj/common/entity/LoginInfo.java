/*
 * Holds a shop code and password for login, kept encrypted in the fields: the setters encrypt
 * through AESCrypt and the getters decrypt. saveToFile Java-serializes the whole object into
 * loginInfo.dat under saveDir. load reads the same file name from the AppDataInfo directory and
 * then fills null fields again. Both wrap I/O and class failures in NeosRuntimeException.
 */
package jp.norrolor.neosj.common.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.util.AESCrypt;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
public class LoginInfo implements DatFileEntity {

	/**
	 * ファイル保存時のファイル名
	 */
	private static final String DAT_FILENAME = "loginInfo.dat";

	/**
	 * Changing this value makes previously saved loginInfo.dat files fail to deserialize, which
	 * load reports as NeosRuntimeException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Not transient, so this directory is serialized into the file along with the credentials.
	 */
	private File saveDir;

	@NonNull
	private String ppsShopCd;

	@NonNull
	private String password;

	public LoginInfo() {
		fillNonNullFields();
	}

	/**
	 * 保持している全フィールドを全てNull→非Null型にする
	 */
	@Override
	public void fillNonNullFields() {
		ppsShopCd = nvl(ppsShopCd, "");
		password = nvl(password, "");
	}

	public void saveToFile() {
		// A null saveDir makes the file resolve against the working directory.
		try (var oos = new ObjectOutputStream(
				new FileOutputStream(new File(saveDir, DAT_FILENAME)))) {
			oos.writeObject(this);
		} catch (IOException e) {
			throw new NeosRuntimeException("ログイン情報の保存に失敗しました。", e);
		}
	}

	public static LoginInfo load() {
		var file = new File(AppDataInfo.load().getAppDataDir(), DAT_FILENAME);
		try (var ois = new ObjectInputStream(new FileInputStream(file))) {
			var obj = (LoginInfo) ois.readObject();
			// Deserialization does not run the constructor, so the null-filling is repeated here.
			obj.fillNonNullFields();
			return obj;
		} catch (IOException | ClassNotFoundException e) {
			throw new NeosRuntimeException("ログイン情報の読み込みに失敗しました。", e);
		}
	}

	// ===============================================
	// Getter / Setter (暗号化処理をプロパティに追加)
	// ===============================================

	public String getPpsShopCd() {
		return AESCrypt.decrypt(ppsShopCd);
	}

	public void setPpsShopCd(String ppsShopCd) {
		this.ppsShopCd = AESCrypt.encrypt(ppsShopCd);
	}

	public String getPassword() {
		return AESCrypt.decrypt(password);
	}

	public void setPassword(String password) {
		this.password = AESCrypt.encrypt(password);
	}

}
