/*
 * Callback the host supplies to receive a score, as HttpUtil.requestScore uses it in the example
 * test.
 */
package com.cyrevan.sdk;

/**
 * 宿主应用实现的积分回调接口
 */
public interface DRScoreInterface {
	void scoreResultCallback(int score);
}
