/*
 * Checks HttpRequest's URL building and app identity, and HttpUtil's score requests, against the
 * server that SdkHost starts. Score callbacks append to scores, and await blocks until the list
 * reaches a given size, so each request finishes before the next one starts. The URL tests compare
 * against the query pieces HttpRequest exposes and against SignatureUtil's checksum.
 */
package com.cyrevan.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.cyrevan.SdkHost;
import com.cyrevan.config.Config;
import com.cyrevan.device.DeviceInfo;
import com.cyrevan.sdk.DRScoreInterface;
import com.cyrevan.util.SignatureUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	@Rule
	public SdkHost host = new SdkHost();

	private final List<Integer> scores = new ArrayList<>();
	private final DRScoreInterface callback = scores::add;

	private void await(int count) {
		SdkHost.waitFor(() -> scores.size() == count);
	}

	@Test
	public void scoreIsReadAndSpentThroughTheServerAndFailureGivesZero() {
		Context context = host.activity;
		// Sequence: the first read gives 100, spending 30 leaves 70, spending 500 is refused so 70
		// is reported again, and an unreachable server at port 1 gives 0.
		HttpUtil.requestScore(HttpRequest.buildGetScoreUrl(context), callback);
		await(1);
		HttpUtil.requestSpend(HttpRequest.buildSpendScoreUrl(30, context), callback);
		await(2);
		HttpUtil.requestSpend(HttpRequest.buildSpendScoreUrl(500, context), callback);
		await(3);
		Config.serverUrl = "http://127.0.0.1:1";
		HttpUtil.requestScore(HttpRequest.buildGetScoreUrl(context), callback);
		await(4);
		assertEquals(Arrays.asList(100, 70, 70, 0), scores);
	}

	@Test
	public void appIdentityGivesIdsQueryAndParams() {
		// A 16-character key splits into a high id and a low id; the base query carries appid (the
		// low id), uid (the high id) and appuserid.
		HttpRequest.setAppInfo("0000000000000001", "u7");
		assertEquals("1", HttpRequest.getHighId());
		assertEquals("0", HttpRequest.getLowId());
		assertEquals("appid=0&uid=1&appuserid=u7", HttpRequest.getBaseQuery());
		assertEquals("1", HttpRequest.getParamValue("uid"));
		assertEquals("u7", HttpRequest.getParamValue("appuserid"));
		assertNull(HttpRequest.getParamValue("other"));
		// A key that is not 16 characters still gives the low id "0".
		HttpRequest.setAppInfo("abc", "u7");
		assertEquals("0", HttpRequest.getLowId());

		ApplicationInfo app = shadowOf(host.activity.getPackageManager())
				.getInternalMutablePackageInfo(host.activity.getPackageName()).applicationInfo;
		// With no meta-data, readAppKey returns an empty string; with DR_APPKEY set, it returns
		// that value.
		app.metaData = null;
		assertEquals("", HttpRequest.readAppKey(host.activity));
		Bundle metaData = new Bundle();
		metaData.putString("DR_APPKEY", "0123456789abcdef");
		app.metaData = metaData;
		assertEquals("0123456789abcdef", HttpRequest.readAppKey(host.activity));
	}

	@Test
	public void urlsStartAtTheServerSettingAndCarryTheirChecksum() {
		Context context = host.activity;
		String full = HttpRequest.getFullQuery(context);
		// The full query is the base query, "&", then the device query; the deep space URL appends
		// viewid and signs exactly that string.
		assertEquals(HttpRequest.getBaseQuery() + "&" + DeviceInfo.buildQueryString(context), full);
		String deep = full + "&viewid=5";
		assertEquals(Config.serverUrl + "/deep/space.do?" + deep + "&checksum=" + SignatureUtil.sign(deep),
				HttpRequest.buildDeepSpaceUrl(5, context));
		String[] urls = { HttpRequest.buildGetScoreUrl(context), HttpRequest.buildSpendScoreUrl(3, context),
				HttpRequest.buildCallbackCheckUrl(context), HttpRequest.buildCallbackUrl("p", context),
				HttpRequest.buildSpecialUrl(context), HttpRequest.buildCollectionUrl(context, 1, "p") };
		// Path prefixes in the same order as urls; all URLs except the collection URL at index 5
		// carry a checksum.
		String[] paths = { "/sdk/score.do?type=get&", "/sdk/score.do?type=spend&value=3&", "/sdk/callbackcheck.do?",
				"/sdk/callback.do?", "/sdk/special.do?", "/collection/index.do?mac=" };
		for (int i = 0; i < urls.length; i++) {
			assertTrue(urls[i], urls[i].startsWith(Config.serverUrl + paths[i]));
			assertTrue(urls[i], i == 5 || urls[i].contains("&checksum="));
		}
	}
}
