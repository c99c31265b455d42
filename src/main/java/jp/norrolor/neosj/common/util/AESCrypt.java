/*
 * Encrypts and decrypts strings with AES-GCM. The key is derived once, at class load, from a
 * SHA-256 hash of a fixed string. Each encryption uses a fresh 12-byte random IV, which is stored
 * in front of the ciphertext before Base64 encoding, and decrypt splits that layout apart again.
 * Null and empty strings pass through unchanged in both directions. decrypt returns an empty
 * string rather than throwing when the input cannot be decoded or verified.
 */
package jp.norrolor.neosj.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

/**
 * 保存ファイル(loginInfo.dat 等)に書き込む文字列の暗号化・復号を行う。<br>
 * 鍵はアプリケーションに埋め込まれているため、保存値の難読化を目的とする。
 */
public final class AESCrypt {

    private static final Logger logger = LoggerFactory.getLogger(AESCrypt.class);

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_SOURCE = "jp.norrolor.neosj.LoginInfo";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BIT = 128;

    /**
     * Built once when the class loads; a failure in createKey then surfaces as an initialisation
     * error the first time the class is used.
     */
    private static final SecretKeySpec KEY = createKey();
    private static final SecureRandom RANDOM = new SecureRandom();

    private AESCrypt() {
    }

    private static SecretKeySpec createKey() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(KEY_SOURCE.getBytes(StandardCharsets.UTF_8));
            // Keeps the first 16 of the 32 hash bytes, giving a 128-bit AES key.
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new NeosRuntimeException("暗号化キーの生成に失敗しました。", e);
        }
    }

    /**
     * 文字列を暗号化する。
     * @param plain 平文
     * @return 暗号文(IV + 暗号データ を Base64 で符号化したもの)。null・空文字はそのまま返す。
     */
    public static String encrypt(String plain) {
        if (plain == null || plain.isEmpty()) {
            return plain;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on every call, so the same plaintext encrypts to different text each time.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_LENGTH_BIT, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is IV, then ciphertext, then the 16-byte tag: a 5-byte UTF-8 plaintext
            // gives 12 + 5 + 16 = 33 bytes, or 44 Base64 characters.
            ByteBuffer buffer = ByteBuffer.allocate(iv.length + encrypted.length);
            buffer.put(iv).put(encrypted);
            return Base64.getEncoder().encodeToString(buffer.array());
        } catch (GeneralSecurityException e) {
            throw new NeosRuntimeException("文字列の暗号化に失敗しました。", e);
        }
    }

    /**
     * 暗号文を復号する。
     * @param cipherText 暗号文
     * @return 平文。null・空文字はそのまま返す。復号できない場合は空文字を返す。
     */
    public static String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return cipherText;
        }
        try {
            byte[] data = Base64.getDecoder().decode(cipherText);
            // Input of 12 bytes or fewer is rejected here; longer input that still lacks a full
            // tag fails in doFinal and reaches the same catch.
            if (data.length <= IV_LENGTH) {
                throw new IllegalArgumentException("暗号文が短すぎます。");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_LENGTH_BIT, data, 0, IV_LENGTH));
            // doFinal checks the tag over the remaining bytes and throws AEADBadTagException,
            // which is a GeneralSecurityException, when the data or the key does not match.
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logger.warn("暗号文の復号に失敗しました。", e);
            // Bad Base64, input that is too short, and a failed tag check all end here, so a
            // caller cannot tell any of them from an empty value.
            return "";
        }
    }
}
