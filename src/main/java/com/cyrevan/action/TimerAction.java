/*
 * Starts or cancels a named repeating timer kept in the manager's timer map. Items are an enable
 * flag and a timer id. When enabling, they also give a delay and an interval in milliseconds, and
 * the view attribute key of the script that each MessageTimerTask tick receives.
 */
package com.cyrevan.action;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import com.cyrevan.view.DrViewElement;

public final class TimerAction extends Action {
	WeakMessageHandler handler = new WeakMessageHandler(this);
	
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		// Any text other than 'true', in any letter case, disables.
		boolean enable = Boolean.parseBoolean(item.get(0).toString());
		String id = item.get(1).toString();
		
		if (!enable) {
			// A cancelled timer stays in the map until a later start replaces it.
			Timer timer = (Timer)context.getManager().getTimers().get(id);
			
			if (timer != null) {
				timer.cancel();
			}
		} else {
			int delay = Integer.valueOf(item.get(2).toString());
			int interval = Integer.valueOf(item.get(3).toString());
			
			final DrViewElement parentView = (DrViewElement)context.view;
			final Map attr = parentView.getAttributes();
			ActionContext timerAction = (ActionContext)attr.get(item.get(4).toString());
			
			// A missing script returns false before any timer is created.
			if (timerAction == null)
				return false;
			
			Timer timer = new Timer();
			// Starting an id that already exists cancels the old timer, so two never run under one
			// name.
			Timer previous = (Timer)context.getManager().getTimers().put(id, timer);
			if (previous != null) {
				previous.cancel();
			}
			timer.schedule(new MessageTimerTask(this, timerAction), delay, interval);
		}
		
		return true;
	}
}
