/*
 * Each run posts message 1, carrying this task's ActionContext, to the owning TimerAction's
 * handler, so the command is handled on that handler's thread rather than the timer thread.
 */
package com.cyrevan.action;

import java.util.TimerTask;

final class MessageTimerTask extends TimerTask {
	private final ActionContext command;
	private TimerAction owner;
	
	MessageTimerTask(TimerAction owner, ActionContext command) {
		this.owner = owner;
		this.command = command;
	}

	@Override
	public final void run() {
		this.owner.handler.sendMessage(this.owner.handler.obtainMessage(1, this.command));
	}
}
