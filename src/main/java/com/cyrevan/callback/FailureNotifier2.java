/*
 * Runnable that reports an absent response as onFailure with status -1 and a fresh
 * NullPointerException.
 */
package com.cyrevan.callback;

final class FailureNotifier2 implements Runnable {

	private final ResponseCallback callback;

	FailureNotifier2(ResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.onFailure(-1, new NullPointerException("Response is null"));
	}
}
