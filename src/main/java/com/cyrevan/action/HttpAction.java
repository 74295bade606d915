/*
 * Sends an HTTP request for a script step and, when the request is blocking, pauses the script
 * until the response arrives. execute reads the URL and an optional signing type from the items,
 * and the timeout, async and result options from params. It then passes a fresh HttpAction holding
 * those settings to the store as the callback. On a blocking response, that callback stores the
 * body under the result name, resumes the script, and runs the view's httpfail script when no body
 * came back.
 */
package com.cyrevan.action;

import com.cyrevan.callback.ResponseCallback;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.util.DRUtil;
import com.cyrevan.util.SignatureUtil;
import com.cyrevan.view.DrViewElement;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class HttpAction extends Action implements ResponseCallback {
	
	private static final String TAG = "DRHttpAction";
	
	/**
	 * execute fills these fields on the registered instance, but callbacks go only to the
	 * per-request copy built below.
	 */
	private ActionContext actionContext = null;
	private boolean async = false;
	private String resultKey = null;
	private String responseType = null;
    
	@Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		
		if (item == null || (item.size() != 1 && item.size() != 2))
			return false;
		
		String uri = (String)item.get(0);
		
		if (uri == null)
			return false;
		
		uri = context.manager.interpolate(uri, context.getView());
		
		actionContext = context;
		
		int timeout = 20000;
		
		// Reset on each call because the registered instance is shared by every step and script.
		async = false;
		resultKey = null;
		responseType = "json";
		
		if (params != null) {
			Set entries = params.keySet();
			Iterator iterator = entries.iterator();
			String key;
			String value;
			
			while (iterator.hasNext()) {
				key = (String)iterator.next();
				// Param values are cast to String; timeout must parse as an int, and unknown keys
				// are ignored.
				value = (String)params.get(key);
				
				if (key.equals("timeout")) {
					timeout = Integer.parseInt(value);
				} else if (key.equals("async")) {
					async = Boolean.parseBoolean(value);
				} else if (key.equals("cache")) {
					// caching is not supported
				} else if (key.equals("result")) {
					resultKey = value;
				}
			}
		}
		
		// Type 0 sends the URL unchanged; types 1, 2 and 3 append a checksum of the query string
		// made by plain hash, salted hash or signature.
		int type = 0;
		
		if (item.size() == 2) {
			String tmp = (String)item.get(1);
			if (tmp != null)
				type = Integer.parseInt(tmp);
		}
		
		try {
			if (type == 1) {
				URL url = new URL(uri);
				String sum = DRUtil.hashString(url.getQuery());
				uri += "&checksum=" + sum;
			} else if (type == 2) {
				URL url = new URL(uri);
				String sum = DRUtil.hashStringWithSalt(url.getQuery());
				uri += "&checksum=" + sum;
			} else if (type == 3) {
				URL url = new URL(uri);
				String sum = SignatureUtil.sign(url.getQuery());
				uri += "&checksum=" + sum;
			}
			
			if (DRUtil.isEmpty(uri))
				return true;
			
			// Pausing before the fetch stops the running loop after this step, and the callback's
			// resume continues it. Async requests keep the loop running, and their responses are
			// not stored.
			if (!async)
				context.pause();
	
			// 每个请求一个回调对象，避免并发请求互相覆盖上下文与结果key
			HttpAction request = new HttpAction();
			request.actionContext = context;
			request.async = async;
			request.resultKey = resultKey;
			request.responseType = responseType;
			context.getManager().getStore().fetchUrl(uri, 1, timeout, request);
			
		} catch (MalformedURLException e) {
			DownloadNotification.logDebug("drsdk", "请求url格式出问题了" + uri);
			// With a signing type, a malformed URL is logged and returns false before any pause,
			// so the script continues.
			return false;
		}
		
		return true;
	}
	
	private static void storeResult(ActionContext context, String resultKey, String content, String responseType) {
		// Without a result option, the response is discarded.
		if (DRUtil.isEmpty(resultKey))
			return;
		
		Object data = null;
		
		// Text bodies are stored raw; JSON bodies are stored only when parsing yields non-null
		// data; any other response type stores nothing.
		if (responseType.equals("text")) {
			if (content != null) {
				context.getManager().getVariables().put(resultKey, content);
			}
		} else if (responseType.equals("json")) {
			if (content != null) {
				data = DRUtil.parseJson(content);
				if (data != null)
					context.getManager().getVariables().put(resultKey, data);
			}
		}
	}
	
	private static void runFailureHandler(ActionContext context) {
		final DrViewElement parentView = (DrViewElement)context.getView();
		final Map attr = parentView.getAttributes();
		ActionContext failAction = (ActionContext)attr.get("httpfail");
		if (failAction != null) {
			failAction.restart();
		}
	}
	
	@Override
	public final void onFailure(int statusCode, Throwable error) {
		DownloadNotification.logError(TAG, "DRHttpAction request failure:" + error);
		// A failure reuses the success path with a null body, which resumes the script and then
		// triggers httpfail.
		onSuccess(statusCode, null, null);
	}
	
	@Override
	public final void onSuccess(int statusCode, String url, Object response) {
		// resume runs the rest of the script before the failure script starts.
		if (!async) {
			HttpAction.storeResult(actionContext, resultKey, (String)response, responseType);
			actionContext.resume();
			
			if (response == null) {
				HttpAction.runFailureHandler(actionContext);
			}
		}
	}
}
