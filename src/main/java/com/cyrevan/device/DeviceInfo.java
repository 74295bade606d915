/*
 * Gathers a fixed set of device fields into an insertion-ordered map and turns them into either a
 * URL-encoded query string or a single lookup. collect runs afresh on every call, so each result
 * reflects the current Wi-Fi connection and settings.
 */
package com.cyrevan.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备信息
 */
public final class DeviceInfo {

	/**
	 * Keys are always mac, idfa, model, osver and package, in that order; without a Wi-Fi service
	 * or connection, mac is the empty string. idfa holds Settings.Secure.ANDROID_ID.
	 */
	private static Map collect(Context context) {
		Map info = new LinkedHashMap();
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connection = wifi == null ? null : wifi.getConnectionInfo();
		info.put("mac", connection == null ? "" : connection.getMacAddress());
		info.put("idfa", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		info.put("model", Build.MODEL);
		info.put("osver", Build.VERSION.RELEASE);
		info.put("package", context.getPackageName());
		return info;
	}

	/** 设备查询串，值已URL编码 */
	public static String buildQueryString(Context context) {
		StringBuilder sb = new StringBuilder();
		Map info = collect(context);
		// LinkedHashMap keeps that order, giving mac=...&idfa=...&model=...&osver=...&package=...;
		// a null value is sent as an empty value, and URLEncoder turns a space into '+'.
		for (Iterator it = info.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			Object value = info.get(key);
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this only turns the checked exception into an
				// unchecked one.
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null both for keys outside the five collected ones and for null values.
	 */
	public static String getInfoByKey(String key, Context context) {
		Object value = collect(context).get(key);
		return value == null ? null : value.toString();
	}
}
