/*
 * Wraps an action so that releasing a pull-to-refresh can restart it through trigger.
 */
package com.cyrevan.view;

import com.cyrevan.action.ActionContext;

public class RefreshCallback{
	
	final ActionContext callback;
	PullRefreshListView owner;
	
	RefreshCallback(PullRefreshListView owner, ActionContext callback){
		this.callback = callback;
	}
	
	public void trigger(){
		callback.restart();
	}

}
