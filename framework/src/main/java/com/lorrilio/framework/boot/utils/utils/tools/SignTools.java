/*
 * Encrypts and decrypts bytes with DES in ECB mode with PKCS5 padding, keyed by a string, and
 * encodes or decodes Base64. Both cipher directions share one private helper, and any JCE failure
 * is rethrown as BaseException. The Base64 methods choose the plain or MIME codec from the JDK.
 */
package com.lorrilio.framework.boot.utils.utils.tools;

import com.lorrilio.framework.boot.utils.exception.BaseException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES（ECB/PKCS5Padding，8 字符密钥）加解密与 Base64
 */
public class SignTools {

	public static byte[] DESEncrypt(byte[] data, String key) {
		return des(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] DESDecrypt(byte[] data, String key) {
		return des(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] des(int mode, byte[] data, String key) {
		try {
			// DESKeySpec uses the first 8 bytes of the UTF-8 key. A key shorter than 8 bytes fails
			// with InvalidKeyException, which is turned into BaseException below.
			DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// A cipher instance is built on every call, so calls from several threads share no
			// cipher state.
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new BaseException("DES加解密失败：" + e.getMessage(), e);
		}
	}

	/** 标准 Base64，不换行 */
	public static String encryptBASE64(byte[] data) {
		return encryptBASE64(data, false);
	}

	/** lineBreak 为 true 时每 76 个字符换行（MIME） */
	public static String encryptBASE64(byte[] data, boolean lineBreak) {
		// The MIME encoder splits output into lines of at most 76 characters separated by CRLF;
		// the basic encoder emits one line.
		return (lineBreak ? Base64.getMimeEncoder() : Base64.getEncoder()).encodeToString(data);
	}

	/** 解码时忽略换行等非 Base64 字符 */
	public static byte[] decryptBASE64(String data) {
		// The MIME decoder skips characters outside the Base64 alphabet, so output from either
		// encoder decodes.
		return Base64.getMimeDecoder().decode(data);
	}
}
