/*
 * Runnable posted after a request task throws; it passes a null result to the manager for the
 * task's first callback only.
 */
package com.cyrevan.callback;

final class FailureNotifier implements Runnable {

	private RequestTask task = null;

	FailureNotifier(RequestTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.manager.handleResponse(task.callback, task.request.getUrl(), null);
	}

}
