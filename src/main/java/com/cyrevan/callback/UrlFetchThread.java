/*
 * Runs a single GET outside the pool for HttpUtil.fetchAsync and posts the outcome to the main
 * thread: FailureNotifier2 for a null result, SuccessNotifier2 with the UTF-8 text, or
 * ErrorNotifier with any exception.
 */
package com.cyrevan.callback;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import com.cyrevan.download.DownloadNotification;

final class UrlFetchThread extends Thread {
	private final String url;
	private final ResponseCallback callback;

	UrlFetchThread(String url, ResponseCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Uses the default 20000 ms timeout and sends no If-Modified-Since header.
		HttpRequest requestObj = new HttpRequest(url);
		try {
			Object responseBody = HttpUtil.fetchGet(requestObj);
			// The cast below expects an HttpEntity; any other non-null result throws
			// ClassCastException, which goes to ErrorNotifier.
			if (responseBody == null) {
				HttpUtil.postToMainThread(new FailureNotifier2(callback));
			} else {
				String result = EntityUtils.toString(
						(HttpEntity) responseBody, "UTF-8");
				HttpUtil.postToMainThread(new SuccessNotifier2(callback, url,
						result));
			}
		} catch (Exception e) {
			DownloadNotification.logError("DRHttpUtil", requestObj.getUrl() + e);
			HttpUtil.postToMainThread(new ErrorNotifier(callback, e));
		}
	}
}
