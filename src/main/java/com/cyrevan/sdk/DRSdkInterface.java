/*
 * Host-side callbacks for a view's lifecycle and events: opening, closing, jumps, clicks, data
 * arrival and reports, each given the view concerned.
 */
package com.cyrevan.sdk;

import android.view.View;

/**
 * 宿主应用实现的回调接口
 */
public interface DRSdkInterface {
	/** 视图打开完成，失败时view为null */
	void didViewOpen(View view);

	void didViewClose(View view);

	void didJumped(View view, Object data);

	void didClicked(View view, Object data);

	/** 数据到达：0 有数据，-1 无数据 */
	void didDataReceived(View view, int state);

	void didReported(View view, Object data);
}
