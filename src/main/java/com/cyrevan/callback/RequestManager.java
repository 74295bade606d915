/*
 * Puts de-duplication and two cache layers in front of RequestTask. load decides expiry from the
 * fetch times HttpUtil stored. loadText and loadBitmap then serve from the in-memory map or from
 * FileStore, or they start a task and record it in pendingRequests so later callers for the same
 * URL join it. When the task finishes, SuccessNotifier calls handleResponse once for each joined
 * callback. /space URLs are keyed by DRUtil.filterUrlParams, so URLs that differ only in the
 * filtered parameters share one entry.
 */
package com.cyrevan.callback;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyrevan.config.Config;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.storage.FileStore;
import com.cyrevan.storage.PropertyStore;
import com.cyrevan.util.DRUtil;

import java.util.HashMap;
import java.util.Map;

public class RequestManager {

	/**
	 * Maps a URL key to the RequestTask fetching it; this is a plain HashMap with no locking.
	 */
	public Map pendingRequests = null;
	/**
	 * Maps a URL key to its String or Bitmap result.
	 */
	public Map cache = null;
	public RequestExecutor executor = RequestExecutor.getInstance();

	public void handleResponse(ResponseCallback callbackRef, String url,
			Object result) {
		// The first call for a task removes the entry, so the task's later callbacks find the key
		// already gone.
		pendingRequests.remove(url.contains("/space") ? DRUtil.filterUrlParams(url) : url);
		if (result != null) {
			String tempUrl = url;
			if (url.contains("/space")) {
				tempUrl = DRUtil.filterUrlParams(url);
				cache.put(tempUrl, result);
			} else {
				cache.put(url, result);
			}
			callbackRef.onSuccess(SUCCESS_CODE, url, result);
			// This runs once per callback, so a task with three callbacks caches and saves the
			// same result three times.
			FileStore.saveFile(result, url);
		} else {
			// A null result, from an exception or from an undecodable or non-200/304 reply, is
			// reported with code -1 and nothing is cached.
			callbackRef.onFailure(FAILURE_CODE, new NullPointerException(
					"Response is null"));
		}
	}

	public void cancelAll() {
		DownloadNotification.logDebug("", " 所有请求释放 ");
		executor.purgeQueue();
		this.cache.clear();
		this.pendingRequests.clear();
		PropertyStore.clearExpired();
	}

	public RequestManager() {
		this.pendingRequests = new HashMap();
		this.cache = new HashMap();
	}

	/**
	 * When expired is set, the fetch goes to the network and skips both caches; otherwise the
	 * order is memory, then file, then network.
	 */
	public void loadText(String url, ResponseCallback callback, boolean expired) {
		RequestTask loadingTask = null;
		String tempUrl = url;
		if (url.contains("/space")) {
			tempUrl = DRUtil.filterUrlParams(url);
		}
		// The join check comes before the expiry check, so an in-flight fetch is reused even when
		// the data has expired.
		loadingTask = (RequestTask) pendingRequests.get(tempUrl);
		if (loadingTask != null) {
			// 如果任务已经存在，则加入到回调队列
			loadingTask.addCallback(callback);
			return;
		}
		if (expired) {
			loadingTask = executor.submit(new HttpRequest(url), this,
					callback);
			pendingRequests.put(tempUrl, loadingTask);
			return;
		}
		// 如果缓存中存在，则直接拿出来复用
		String result = (String) cache.get(tempUrl);
		// An empty cached string counts as a miss.
		if (!TextUtils.isEmpty(result)) {
			callback.onSuccess(SUCCESS_CODE, url, result);
			return;
		} else {
			// 如果没有缓存在内存中，则去看看文件中有没有，重新构建一次，减少请求
			result = (String) FileStore.readText(url);
			if (!TextUtils.isEmpty(result)) {
				cache.put(tempUrl, result);
				callback.onSuccess(SUCCESS_CODE, url, result);
				return;
			}
		}
		loadingTask = executor.submit(new HttpRequest(url), this, callback);
		pendingRequests.put(tempUrl, loadingTask);
	}

	public void loadBitmap(String url, ResponseCallback callback, boolean expired) {
		RequestTask loadingTask = null;
		loadingTask = (RequestTask) pendingRequests.get(url);
		if (loadingTask != null) {
			// 如果任务已经存在，则加入到回调队列
			loadingTask.addCallback(callback);
			return;
		}
		if (expired) {
			// Only this expired path passes useCache=true, so only it sends If-Modified-Since and
			// can receive a file bitmap on 304.
			loadingTask = executor.submitBitmap(new HttpRequest(url, expired), this,
					callback);
			pendingRequests.put(url, loadingTask);
			return;
		}
		Bitmap result = (Bitmap) cache.get(url);
		if (null != result) {
			callback.onSuccess(SUCCESS_CODE, url, result);
			return;
		} else {
			result = FileStore.loadBitmap(url);
			if (null != result) {
				cache.put(url, result);
				callback.onSuccess(SUCCESS_CODE, url, result);
				return;
			}
		}
		loadingTask = executor.submitBitmap(new HttpRequest(url), this,
				callback);
		pendingRequests.put(url, loadingTask);
	}

	public void load(String url, ResponseCallback callback) {
		PropertyStore store = PropertyStore.getInstance();
		String lastLoadingTime = null;
		long expireMs = Config.cacheExpireMs;
		// Images compare their "time" property with Config.cacheExpireMs. Other URLs use the
		// per-app-key time and the "modify_time_space" setting, which defaults to 60000 ms.
		if (url.contains(".jpg") || url.contains(".png")) {
			lastLoadingTime = store.readProperty(url, "time");
		} else {
			String modifyTime = "time_" + HttpRequest.getLowId();
			lastLoadingTime = store.readProperty(url, modifyTime);
			String modifyTimeStr = store.readProperty("modify_time",
					"modify_time_space");
			modifyTimeStr = DRUtil.isEmpty(modifyTimeStr) ? String
					.valueOf(60000) : modifyTimeStr;
			// A stored value that is not a number throws NumberFormatException here.
			expireMs = Long.parseLong(modifyTimeStr);
		}
		boolean expired = false;
		if (DRUtil.isEmpty(lastLoadingTime)) {
			expired = true;
		} else {
			Long lasttime = Long.valueOf(lastLoadingTime);
			// For example, a fetch 90000 ms ago against the 60000 default counts as expired; a
			// missing stored time always counts as expired.
			expired = (System.currentTimeMillis() - lasttime) > expireMs;
		}
		if (url.contains(".jpg") || url.contains(".png")) {
			loadBitmap(url, callback, expired);
		} else {
			loadText(url, callback, expired);
		}
	}

	public void loadImage(String url, ResponseCallback callback) {
		fetchUrl(url, RequestExecutor.TYPE_BITMAP, 20000, callback);
	}

	/**
	 * Skips de-duplication and the cache lookups; handleResponse still caches the result when the
	 * task ends.
	 */
	public void fetchUrl(String url, int type, int timeout,
			ResponseCallback callback) {
		executor.submitWithMode(new HttpRequest(url, timeout),
				type, this, callback);
	}

	private static final int SUCCESS_CODE = 200;

	private static final int FAILURE_CODE = -1;
}
