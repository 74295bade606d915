/*
 * Turns a Base64 reply into plain text with a DES key taken from Config.appKey; any failure is
 * logged and collapsed into an empty string, so callers cannot tell a failure from an empty
 * plaintext.
 */
package com.cyrevan.util;

import android.util.Base64;

import com.cyrevan.config.Config;
import com.cyrevan.download.DownloadNotification;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 积分服务器应答的解密。
 * 编码：应答为Base64文本，解码后是DES/ECB/PKCS5Padding密文；
 * 密钥是Config.appKey(16位十六进制应用key)的8个字节；明文为UTF-8。
 */
public final class DesCrypto {

	/** 解密失败时返回空串 */
	public static String decrypt(String text) {
		try {
			byte[] key = new byte[8];
			for (int i = 0; i < 8; i++) {
				// Each pair of hex digits becomes one byte, so the first 16 characters of appKey
				// give the 8-byte key; a shorter or non-hex key throws and ends as "".
				key[i] = (byte) Integer.parseInt(Config.appKey.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			DownloadNotification.logError("DRDesCrypto", "decrypt failure:" + e);
			return "";
		}
	}
}
