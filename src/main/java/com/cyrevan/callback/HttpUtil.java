/*
 * Performs the blocking HTTP work with Apache HttpClient and hands results back to the main
 * thread. fetchGet and fetchPost prepare a request, then executeWithRetry runs it, records fetch
 * times in PropertyStore for image and /space URLs, and maps the status to an entity, a
 * file-cached bitmap or null. RequestManager.load later reads those stored times to decide expiry,
 * so the property names written here must match the ones it reads. fetchAsync runs a single GET on
 * its own thread, and postToMainThread delivers the outcome through a Handler bound to the main
 * looper.
 */
package com.cyrevan.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrevan.download.DownloadNotification;
import com.cyrevan.sdk.DRScoreInterface;
import com.cyrevan.storage.FileStore;
import com.cyrevan.storage.PropertyStore;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpUtil {

	private static final String TAG = "DRHttpUtil";
	/**
	 * Created at class load and bound to the main looper, so posted runnables run on the UI thread
	 * whichever thread posts them.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Exceptions raised while posting are only logged, so in that case the runnable never runs.
	 */
	static void postToMainThread(Runnable runnable) {
		// 避免在主线程上执行耗时操作，线程先去执行耗时操作，然后通知主线程.

		try {
			if (mainHandler == null) {
				Looper.prepare();
				mainHandler = new Handler(Looper.getMainLooper());
				Looper.loop();
			}
			mainHandler.post(runnable);
		} catch (Exception e) {
			Log.e(TAG, "Handler has an exception:" + e.getMessage());
		}
	}

	/**
	 * The adapter turns the text reply into an int score for the delegate; requestSpend works the
	 * same way.
	 */
	public static void requestScore(String url, DRScoreInterface delegate) {
		ScoreCallbackAdapter callback = new ScoreCallbackAdapter(delegate);
		fetchAsync(url, callback);
	}

	/**
	 * Each call starts a new thread instead of using RequestExecutor's pool.
	 */
	public static void fetchAsync(String url, ResponseCallback callbackRef) {
		new UrlFetchThread(url, callbackRef).start();
	}

	public static void requestSpend(String url, DRScoreInterface delegate) {
		ScoreCallbackAdapter callback = new ScoreCallbackAdapter(delegate);
		fetchAsync(url, callback);
	}

	/** 执行请求，遇到502/504时最多重试3次 */
	private static Object executeWithRetry(HttpUriRequest request,
			HttpRequest requestObj) throws IOException {
		// Up to three attempts. Only a null response, a 502 or a 504 moves on to the next attempt;
		// any other status ends the loop at once.
		int retry = 3;
		int i = 0;
		while (i < retry) {
			i++;
			HttpClient client = createClient(requestObj);
			HttpResponse response = client.execute(request);
			if (response == null) {
				continue;
			}
			int responseCode = response.getStatusLine().getStatusCode();
			String url = requestObj.getUrl();
			PropertyStore store = PropertyStore.getInstance();
			DownloadNotification.logVerbose("HttpResponseCode",
					String.valueOf(responseCode));
			// Timestamps are written for every response received, whatever its status, before the
			// status is checked.
			if (url.contains(".jpg") || url.contains(".png")) {
				Header lastModified = response.getFirstHeader("Last-Modified");
				if (lastModified != null) {
					store.writeProperty(url, "lastModified",
							lastModified.getValue());
				}
				store.writeProperty(url, "time",
						String.valueOf(System.currentTimeMillis()));
			} else if (url.contains("/space")) {
				// The key is suffixed with the low id, so each app key keeps its own /space
				// timestamp; RequestManager.load reads the same name.
				store.writeProperty(url, "time_" + HttpRequest.getLowId(),
						String.valueOf(System.currentTimeMillis()));
			}
			if (502 == responseCode || 504 == responseCode) {
				continue;
			}
			Object entity = null;
			// Returns an HttpEntity on 200, the Bitmap from FileStore on 304 (the reply to the
			// If-Modified-Since header that applyHeaders may set), and null for any other status,
			// so callers must check the type.
			if (200 == responseCode) {
				entity = response.getEntity();
				return entity;
			} else {
				if (304 == responseCode) {
					entity = FileStore
							.loadBitmap(url);
					return entity;
				} else {
					return null;
				}
			}

		}
		// Reached after three null, 502 or 504 responses.
		return null;
	}

	/** GET请求，遇到502/504时最多重试3次 */
	public static HttpEntity fetchEntity(HttpRequest requestObj)
			throws IOException {
		// Uses the same retry rule as executeWithRetry but sends no extra headers, records no
		// timestamps and has no 304 case; a new HttpGet is built for each attempt.
		int retry = 3;
		int i = 0;
		while (i < retry) {
			i++;
			HttpGet request = new HttpGet(requestObj.getUrl());
			HttpClient client = createClient(requestObj);
			HttpResponse response = client.execute(request);
			if (response == null) {
				continue;
			}
			int responseCode = response.getStatusLine().getStatusCode();
			if (502 == responseCode || 504 == responseCode) {
				continue;
			}
			HttpEntity entity = null;
			if (200 == responseCode) {
				entity = response.getEntity();
				return entity;
			} else {
				return null;
			}
		}
		return null;
	}

	/** 创建Http客户端 */
	private static HttpClient createClient(HttpRequest requestObj) {
		// Both the connect and the read timeout come from the request object, in milliseconds.
		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("charset", "UTF-8");
		httpParams.setParameter("http.useragent", "android");
		// 设置连接超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams,
				requestObj.getTimeout());
		// 设置socket超时时间
		HttpConnectionParams.setSoTimeout(httpParams, requestObj.getTimeout());
		// This replaces the "android" value set above, because both calls write the http.useragent
		// parameter.
		HttpProtocolParams.setUserAgent(httpParams, "drandroid");
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}

	/** 设置HTTP请求头信息(统一utf8) */
	private static void applyHeaders(HttpRequestBase httpRequest,
			HttpRequest requestObj) {
		httpRequest.setHeader("Content-Type",
				"text/plain; charset=utf-8");
		// Only cache-flagged requests send If-Modified-Since, using the Last-Modified value that
		// executeWithRetry stored for this URL.
		if (requestObj.isUseCache()) {
			PropertyStore store = PropertyStore.getInstance();
			String lastModifiedStr = store.readProperty(requestObj.getUrl(),
					"lastModified");
			httpRequest.setHeader("If-Modified-Since", lastModifiedStr);
		}
	}

	/**
	 * SneakyThrows lets URISyntaxException and IOException escape unchecked; RequestTask and
	 * UrlFetchThread catch them as Exception.
	 */
	@SneakyThrows
	public static Object fetchGet(HttpRequest requestObj) {
		URI uri = new URI(requestObj.getUrl());
		HttpGet request = new HttpGet(uri);
		applyHeaders(request, requestObj);
		return executeWithRetry(request, requestObj);
	}

	@SneakyThrows
	public static Object fetchPost(HttpRequest requestObj, List params) {
		URI uri = new URI(requestObj.getUrl());
		HttpPost request = new HttpPost(uri);
		applyHeaders(request, requestObj);
		request.addHeader("Accept", "application/json");
		// setHeader replaces the text/plain Content-Type that applyHeaders set.
		request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		request.addHeader("charset", "UTF-8");
		// With null params, the POST is sent with no body.
		if (params != null) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);
		}
		return executeWithRetry(request, requestObj);
	}
}
