/*
 * Runnable that reports the stored error to a ResponseCallback through onFailure with status -1
 * when run.
 */
package com.cyrevan.callback;

final class ErrorNotifier implements Runnable {

	private final ResponseCallback callback;
	private final Throwable error;

	ErrorNotifier(ResponseCallback callback, Throwable error) {
		this.callback = callback;
		this.error = error;
	}

	@Override
	public final void run() {
		callback.onFailure(-1, error);
	}
}
