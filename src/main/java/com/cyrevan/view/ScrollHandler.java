/*
 * Receives scroll ticks on its Looper thread and steps the owning AutoPlayLayout back one item.
 */
package com.cyrevan.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ScrollHandler extends Handler {
	/**
	 * Held weakly; once the layout is collected, pending messages are dropped.
	 */
	private final WeakReference ownerRef;

	public ScrollHandler(final AutoPlayLayout owner) {
		ownerRef = new WeakReference(owner);
	}

	@Override
	public final synchronized void handleMessage(final Message msg) {
		super.handleMessage(msg);
		final AutoPlayLayout targetView = (AutoPlayLayout) ownerRef.get();
		if (targetView == null || msg == null)
			return;
		switch (msg.what) {
		// 滚动item
		case AutoPlayLayout.SCROLL_MESSAGE:
			targetView.goToPreviousItem();
			break;
		}
	}
}
