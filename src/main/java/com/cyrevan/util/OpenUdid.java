/*
 * Hashes a url to 32 lowercase hex characters through DRUtil.digest, giving a stable file name.
 */
package com.cyrevan.util;

/**
 * 缓存文件名
 */
public final class OpenUdid {

	/** url的MD5，可以用作文件名 */
	public static String encodeFileName(String name) {
		return DRUtil.digest("MD5", name);
	}
}
