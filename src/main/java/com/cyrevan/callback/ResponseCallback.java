package com.cyrevan.callback;

public interface ResponseCallback {

	/**
	 * success
	 * 
	 * @param responseCode
	 *            code 200
	 */
	public abstract void onSuccess(int responseCode, String url,
			Object responseBody);

	/**
	 * failure
	 * 
	 * @param responseCode
	 *            code -1
	 */
	public abstract void onFailure(int responseCode, Throwable e);
}
