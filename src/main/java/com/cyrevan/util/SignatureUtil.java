/*
 * Signs a query as the 40-character SHA-1 hex of the query followed by Config.appKey.
 */
package com.cyrevan.util;

import com.cyrevan.config.Config;

/**
 * 服务器请求的校验码
 */
public final class SignatureUtil {

	/** 查询串加应用key的SHA-1 */
	public static String sign(String query) {
		return DRUtil.digest("SHA-1", query + Config.appKey);
	}
}
