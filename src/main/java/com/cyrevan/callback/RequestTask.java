/*
 * One queued fetch, run on an executor thread. run chooses GET, form POST or bitmap by mode, turns
 * the HttpUtil result into a String or a Bitmap, and posts a SuccessNotifier or a FailureNotifier
 * through a Handler. callbacks collects every caller that joined the fetch through RequestManager,
 * while callback keeps only the first, which is the only one FailureNotifier reports to.
 */
package com.cyrevan.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.cyrevan.download.DownloadNotification;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public final class RequestTask implements Runnable {
	private static final String TAG = "DRHttpRunnable";

	public RequestTask(HttpRequest request, RequestManager manager,
			ResponseCallback callbackRef) {
		this.manager = manager;
		this.request = request;
		this.callback = callbackRef;
		// The first callback is both the primary callback and the first element of callbacks.
		this.callbacks.add(callbackRef);
	}

	public RequestTask(HttpRequest request, int mode, RequestManager manager,
			ResponseCallback callbackRef) {
		this(request, manager, callbackRef);
		this.mode = mode;
	}

	/**
	 * Joined callbacks receive a success result, but not the failure that FailureNotifier reports.
	 */
	public final void addCallback(ResponseCallback callbackRef) {
		callbacks.add(callbackRef);
	}

	@Override
	public final void run() {
		Object result = null;
		Object responseBody = null;
		DownloadNotification.logInfo(TAG, String.valueOf(request.getUrl()));

		try {
			if (RequestExecutor.TYPE_GET == mode) {
				responseBody = HttpUtil.fetchGet(request);
				// In the text modes, a non-entity result such as a 304 Bitmap leaves result null,
				// which handleResponse reports as a failure.
				if ((responseBody != null)
						&& (responseBody instanceof HttpEntity)) {
					result = EntityUtils.toString(
							(HttpEntity) responseBody, "UTF-8");
				}
			} else if (RequestExecutor.TYPE_POST_LIST == mode) {
				List params = request.getParams();
				responseBody = HttpUtil.fetchPost(request, params);
				if ((responseBody != null)
						&& (responseBody instanceof HttpEntity)) {
					result = EntityUtils.toString(
							(HttpEntity) responseBody, "UTF-8");
				}
			} else if (RequestExecutor.TYPE_BITMAP == mode) {
				responseBody = HttpUtil.fetchGet(request);
				if ((responseBody != null)) {
					if (responseBody instanceof HttpEntity) {
						// try-with-resources closes the entity stream after decoding; decodeStream
						// gives null for data it cannot decode.
						try (InputStream content = ((HttpEntity) responseBody).getContent()) {
							result = BitmapFactory.decodeStream(content);
						}
					} else if (responseBody instanceof Bitmap) {
						result = responseBody;
					}
				}
			}

			// Every outcome without an exception goes through SuccessNotifier, even with a null
			// result, and handleResponse then turns null into onFailure.
			Runnable notifier = new SuccessNotifier(this, result);
			postResult(notifier);
		} catch (Exception e) {

			DownloadNotification.logError(TAG, request.getUrl() + e);
			Runnable notifier = new FailureNotifier(this);
			postResult(notifier);
		}
	}

	/**
	 * The initializer binds this Handler to the looper of the thread that constructs the task;
	 * that thread needs a Looper, or construction throws.
	 */
	private Handler handler = new Handler();
	/**
	 * The mode used when the three-argument constructor is called.
	 */
	private int mode = RequestExecutor.TYPE_GET;
	RequestManager manager;
	HttpRequest request;
	ResponseCallback callback;
	ArrayList callbacks = new ArrayList();

	private void postResult(Runnable runnable) {
		if (handler == null) {
			Looper.prepare();
			handler = new Handler();
			Looper.loop();
		}
		handler.post(runnable);
	}
}
