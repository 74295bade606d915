/*
 * Runnable that hands a stored url and result to a ResponseCallback as onSuccess with status 200,
 * on whichever thread ends up running it.
 */
package com.cyrevan.callback;

final class SuccessNotifier2 implements Runnable {

	private final ResponseCallback callback;
	private final String url;
	private final Object result;

	SuccessNotifier2(ResponseCallback callback, String url, Object result) {
		this.callback = callback;
		this.url = url;
		this.result = result;
	}

	@Override
	public final void run() {
		callback.onSuccess(200, url, result);
	}
}
