/*
 * Holds one request's URL, timeout, form parameters and cache flag, and supplies static helpers
 * that build server URLs. The query builders chain together: getLowId and getHighId each split the
 * 64-bit value that parseIdBits derives from Config.appKey, getBaseQuery joins them with
 * Config.appUserId, and getFullQuery appends DeviceInfo's query string. Most URL builders sign the
 * exact query string with SignatureUtil and append the result as checksum, so the query must not
 * change after signing. setAppInfo must run before the id helpers are used, because parseIdBits
 * reads Config.appKey.
 */
package com.cyrevan.callback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyrevan.config.Config;
import com.cyrevan.device.DeviceInfo;
import com.cyrevan.util.SignatureUtil;

import java.util.List;

public class HttpRequest {

	private String url;
	private int timeout;
	private List params = null;
	private boolean useCache = false;

	public HttpRequest(String url) {
		// A default of 20000 ms, which HttpUtil.createClient uses for both the connect and the
		// socket timeout.
		this.timeout = 20000;
		this.url = url;
	}

	public HttpRequest(String url, int timeout) {
		this(url);
		this.timeout = timeout;
	}

	private HttpRequest(String url, List params) {
		this(url);
		this.params = params;
	}

	private HttpRequest(String url, List params, int timeout) {
		this(url, timeout);
		this.params = params;
	}

	public HttpRequest(String url, boolean useCache) {
		this(url);
		this.useCache = useCache;
	}

	private HttpRequest(String url, boolean useCache, int timeout) {
		this(url, timeout);
		this.useCache = useCache;
	}

	public final String getUrl() {
		return url;
	}

	private void setUrl(String url) {
		this.url = url;
	}

	public final int getTimeout() {
		return timeout;
	}

	private void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public final List getParams() {
		return params;
	}

	private void setParams(List params) {
		this.params = params;
	}

	public final boolean isUseCache() {
		return useCache;
	}

	private void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * Unlike the other constructors, this one leaves url null and timeout 0 instead of starting
	 * from 20000 ms.
	 */
	public HttpRequest() {
		super();
	}

	/**
	 * Maps a query-parameter name to the value getBaseQuery sends for it; any other name gives
	 * null.
	 */
	public static String getParamValue(String name) {
		String result = null;
		if ("appid".equals(name)) {
			result = getLowId();
		} else if ("uid".equals(name)) {
			result = getHighId();
		} else if ("appuserid".equals(name)) {
			result = Config.appUserId;
		}
		return result;
	}

	/**
	 * parseIdBits later reads this key; it must be 16 hex characters, or both derived ids become
	 * "0".
	 */
	public static void setAppInfo(String appId, String appUserId) {
		Config.appKey = appId;
		Config.appUserId = appUserId;
	}

	/**
	 * 返回应用对应的基本参数,后面可以拼其它参数 如:getBaseQuery()+'&'+DeviceInfo.buildQueryString(context)
	 */
	public static String getBaseQuery() {
		// For example, a key that yields 0x0000000100000002 gives appid=2&uid=1, because appid is
		// the low half and uid the high half.
		String appId = getLowId();
		String uid = getHighId();
		return new StringBuilder("appid=").append(appId).append("&uid=")
				.append(uid).append("&appuserid=")
				.append(Config.appUserId).toString();
	}

	public static String getRawAppId() {
		return Config.appKey;
	}

	public static String buildDeepSpaceUrl(int type, Context context) {
		// The view type is appended before signing, so the checksum covers it.
		String url = Config.serverUrl + "/deep/space.do?";
		String query = getFullQuery(context) + "&viewid=" + type;
		String checksum = SignatureUtil.sign(query);
		return new StringBuilder(url).append(query).append("&checksum=")
				.append(checksum).toString();
	}

	public static String buildCollectionUrl(Context context, int type,
			String packageName) {
		// Unlike the other builders, this URL carries no checksum.
		String mac = DeviceInfo.getInfoByKey("mac", context);
		String idfa = DeviceInfo.getInfoByKey("idfa", context);
		StringBuilder sb = new StringBuilder(Config.serverUrl)
				.append("/collection/index.do?mac=").append(mac)
				.append("&idfa=").append(idfa).append("&state=")
				.append(type).append("&bundleid=").append(packageName);
		return sb.toString();
	}

	public static String buildGetScoreUrl(Context context) {

		String query = new StringBuilder("type=get&")
				.append(getFullQuery(context)).toString();
		String checksum = SignatureUtil.sign(query);
		String url = new StringBuilder(Config.serverUrl)
				.append("/sdk/score.do?").append(query)
				.append("&checksum=").append(checksum).toString();
		return url;
	}

	public static String buildSpendScoreUrl(int score, Context context) {
		// Type and value come first, and the checksum covers the whole string.
		String query = "type=spend&value=" + score + "&"
				+ getFullQuery(context);
		String checksum = SignatureUtil.sign(query);
		String url = new StringBuilder(Config.serverUrl)
				.append("/sdk/score.do?").append(query)
				.append("&checksum=").append(checksum).toString();
		return url;
	}

	public static String buildCallbackCheckUrl(Context context) {
		String query = getFullQuery(context);
		String url = new StringBuilder(Config.serverUrl)
				.append("/sdk/callbackcheck.do?").append(query)
				.append("&checksum=").append(SignatureUtil.sign(query))
				.toString();
		return url;
	}

	public static String buildCallbackUrl(String packageName, Context context) {
		// The query begins with "&", and that "&" is part of the signed string, so the URL reads
		// callback.do?&runningProcesses=...
		String query = "&runningProcesses=" + packageName + "&"
				+ getFullQuery(context);
		String checksum = SignatureUtil.sign(query);
		String url = new StringBuilder(Config.serverUrl)
				.append("/sdk/callback.do?").append(query)
				.append("&checksum=").append(checksum).toString();
		return url;
	}

	public static String buildSpecialUrl(Context context) {
		String localUrl = Config.serverUrl;
		String query = getFullQuery(context);
		String checksum = SignatureUtil.sign(query);
		String url = new StringBuilder(localUrl).append("/sdk/special.do?")
				.append(query).append("&checksum=").append(checksum)
				.toString();
		return url;
	}

	public static String readAppKey(Context context) {
		ApplicationInfo appInfo = null;
		// Starting from "" means that a missing package, a missing meta-data bundle or a missing
		// DR_APPKEY entry each return "" rather than null.
		String msg = getEmpty();
		try {
			PackageManager packMgmr = context.getPackageManager();
			appInfo = packMgmr.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			msg = appInfo.metaData == null ? null : appInfo.metaData.getString("DR_APPKEY");
			if (msg == null) {
				msg = getEmpty();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 找不到包信息时返回空串
		}
		return msg;
	}

	public static String getEmpty() {
		return "";
	}

	public static String getHighId() {
		long bid = HttpRequest.parseIdBits();
		// An arithmetic shift followed by the mask keeps only bits 32 to 63 as a non-negative
		// value; for example, 0xFFFFFFFF00000000 gives 4294967295.
		long res = 0xffffffffL & (bid >> 32);
		return String.valueOf(res);
	}

	public static String getLowId() {
		long bid = HttpRequest.parseIdBits();
		// Masking into a long keeps bits 0 to 31 and stops the result turning negative when bit 31
		// is set.
		long res = 0xffffffffL & bid;
		return String.valueOf(res);
	}

	/**
	 * Each output char comes from two input chars, each taken as an offset from 'A' and used as
	 * the high and low nibble, then XORed with 127. An odd-length input throws
	 * StringIndexOutOfBoundsException at charAt(i + 1).
	 */
	public static String decodeString(String val) {
		String result = getEmpty();
		int len = val.length();
		for (int i = 0; i < len; i += 2) {
			char c = (char) ((((val.charAt(i) - 65) << 4) | (val.charAt(i + 1) - 65)) ^ 127);
			result += c;
		}
		return result;
	}

	public static long parseIdBits() {
		int len = 8;
		short[] seed = new short[len];
		long result = 0;
		// Any key length other than 16 characters returns 0, which both id helpers turn into "0".
		// A non-hex pair throws NumberFormatException.
		if (Config.appKey.length() != 2 * len) {
			return 0;
		}
		// Each pair of hex characters becomes one value from 0 to 255, held in a short.
		for (int i = 0; i < 2 * len; i += 2) {
			seed[i / 2] = Short.parseShort(
					Config.appKey.substring(i, i + 2), 16);
		}
		short[] mask = new short[len];
		for (int i = 0; i < 2 * len; i += 2) {
			mask[i / 2] = 0x0;
		}
		short[] book = new short[len];
		// Byte i of the key, after the XOR with mask[i], is stored at book[sequence[i]], which
		// reorders the eight bytes.
		int[] sequence = { 5, 0, 7, 2, 6, 1, 4, 3 };
		for (int i = 0; i < len; i++) {
			short value = seed[i];
			short pen = mask[i];
			value = (short) (value ^ pen);
			book[sequence[i]] = value;
		}
		// book[7] goes into the lowest byte and book[0] into the highest. A book[0] of 0x80 or
		// more makes the long negative, and getHighId's mask absorbs that.
		for (int i = 0; i < len; i++) {
			result += ((long) book[len - i - 1]) << (8 * i);
		}
		return result;

	}

	public static String getFullQuery(Context context) {
		// The base ids come first, then the device parameters; the URL builders sign this exact
		// string.
		String baseQuery = getBaseQuery();
		String query = new StringBuilder(baseQuery).append("&")
				.append(DeviceInfo.buildQueryString(context)).toString();
		return query;
	}

}
