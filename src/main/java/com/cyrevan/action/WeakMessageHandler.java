package com.cyrevan.action;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its TimerAction only weakly, so a pending message does not
 * keep it alive. Message 1 restarts the ActionContext carried in the message.
 */
final class WeakMessageHandler extends Handler {
	private final WeakReference owner;

	public  WeakMessageHandler(TimerAction timerAction){
		owner = new WeakReference(timerAction);
	}
	
	@Override
	public final synchronized void handleMessage(Message message){
		super.handleMessage(message);
		TimerAction timerAction = (TimerAction)owner.get();
		// Once the owner has been collected, messages are dropped, so late timer ticks do nothing.
		if(timerAction!=null&&message!=null){
			switch(message.what){
				case 1:
					ActionContext actionContext = (ActionContext)message.obj;
					 if (actionContext != null) {
	                        actionContext.restart();
	                 }
					break;
				default :
					break;
			
			}
		}
	}
}
