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
		if (!task.request.getUrl().contains("click.do")) {
			if (!DRUtil.isEmpty(result)) {
				DownloadNotification.logInfo("DRHttpRunnable", new StringBuilder()
						.append(task.request.getUrl()).toString());
			} else {
				DownloadNotification.logError("DRHttpRunnable", new StringBuilder()
						.append(task.request.getUrl()).toString());
			}
		}
		Iterator i = task.callbacks.iterator();
		while (i.hasNext()) {
			ResponseCallback callbackRef = (ResponseCallback) i.next();
			task.manager.handleResponse(callbackRef, task.request.getUrl(),
					result);
		}
	}
}
