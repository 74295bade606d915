/*
 * Runs on the Timer thread and only posts a scroll message to the layout's handler.
 */
package com.cyrevan.view;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
	private AutoPlayLayout owner = null;

	/**
	 * Constructs by owner
	 */
	ScrollTask(final AutoPlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.handler.sendEmptyMessage(AutoPlayLayout.SCROLL_MESSAGE);
	}
}
