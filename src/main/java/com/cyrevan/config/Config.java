/*
 * Mutable static settings read across the SDK, with nothing synchronized; they start empty or
 * neutral until the host fills them in. The default cache lifetime is 24 × 60 × 60 × 1000 =
 * 86,400,000 ms.
 */
package com.cyrevan.config;

/**
 * SDK的全局设置
 */
public final class Config {
	/** 服务器地址，宿主应用在调用SDK之前设置，如 http://127.0.0.1:8080 */
	public static String serverUrl = "";

	/** 应用key(16位十六进制)，由HttpRequest.setAppInfo设置 */
	public static String appKey = "";

	/** 应用用户id，由HttpRequest.setAppInfo设置 */
	public static String appUserId = "";

	/** 屏幕缩放比例 */
	public static float scale = 1;

	public static float offsetX = 1;

	/** 屏幕宽度 */
	public static float screenWidth = 0;

	/** 屏幕高度 */
	public static float screenHeight = 0;

	/** 图片缓存的有效时间(毫秒) */
	public static long cacheExpireMs = 24 * 60 * 60 * 1000L;

	/** 上报间隔(毫秒) */
	public static int timeoutMs = 20000;
}
