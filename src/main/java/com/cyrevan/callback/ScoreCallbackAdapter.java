/*
 * Adapts a score delegate to ResponseCallback: the text reply is decrypted with DesCrypto and
 * parsed as an int, and a failure reports 0.
 */
package com.cyrevan.callback;

import com.cyrevan.sdk.DRScoreInterface;
import com.cyrevan.util.DRUtil;
import com.cyrevan.util.DesCrypto;

final class ScoreCallbackAdapter implements ResponseCallback {
	private final DRScoreInterface callback;

	ScoreCallbackAdapter(DRScoreInterface callback) {
		this.callback = callback;
	}

	@Override
	public final void onSuccess(int responseCode, String url,
			Object responseBody) {
		// An empty reply never reaches the delegate. A decrypted value that is not a number throws
		// NumberFormatException, and an empty one reports 0.
		if (!DRUtil.isEmpty(responseBody)) {
			String score = DesCrypto.decrypt(String.valueOf(responseBody));
			callback.scoreResultCallback(DRUtil.isEmpty(score) ? 0 : Integer
					.parseInt(score));
		}
	}

	@Override
	public final void onFailure(int responseCode, Throwable e) {
		callback.scoreResultCallback(0);
	}
}
