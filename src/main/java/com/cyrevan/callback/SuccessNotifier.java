/*
 * Delivers a finished task's result on the Handler's thread by calling handleResponse for every
 * callback that joined the task.
 */
package com.cyrevan.callback;

import com.cyrevan.download.DownloadNotification;
import com.cyrevan.util.DRUtil;

import java.util.Iterator;

final class SuccessNotifier implements Runnable {

	private RequestTask task = null;
	private final Object result;

	SuccessNotifier(RequestTask task, Object responseBody) {
		this.task = task;
		this.result = responseBody;
	}

	@Override
	public final void run() {
		// URLs containing click.do are not logged; other URLs log at info or error level depending
		// on whether the result is empty.
		if (!task.request.getUrl().contains("click.do")) {
			if (!DRUtil.isEmpty(result)) {
				DownloadNotification.logInfo("DRHttpRunnable", task.request.getUrl());
			} else {
				DownloadNotification.logError("DRHttpRunnable", task.request.getUrl());
			}
		}
		// The same result object goes to each callback in the order the callbacks joined.
		Iterator i = task.callbacks.iterator();
		while (i.hasNext()) {
			ResponseCallback callbackRef = (ResponseCallback) i.next();
			task.manager.handleResponse(callbackRef, task.request.getUrl(),
					result);
		}
	}
}
