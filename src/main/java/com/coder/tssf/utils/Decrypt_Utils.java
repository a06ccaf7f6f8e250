/*
 * Decrypts server text in three steps: Base64-decode it, run DES/ECB/PKCS5Padding with a key built
 * from the string key, and read the result as UTF-8.
 */
package com.coder.tssf.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * 服务器返回数据的解密：Base64 + DES/ECB/PKCS5Padding
 */
public class Decrypt_Utils {

	/**
	 * @param key 密钥，取UTF-8前8个字节，不足补0
	 * @param text 服务器返回的Base64文本
	 * @return 解密后的JSON字符串
	 */
	public static String decode(String key, String text) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] src = key.getBytes("UTF-8");
		// A key of 10 UTF-8 bytes keeps only its first 8. A 3-byte key fills the first 3 bytes and
		// leaves the other 5 at zero.
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, 8));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)));
		// A wrong key or damaged text makes doFinal throw, usually a padding error, and decode
		// passes that exception on to the caller.
		byte[] result = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
		return new String(result, "UTF-8");
	}
}
