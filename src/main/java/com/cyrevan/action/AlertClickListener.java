package com.cyrevan.action;

import android.content.DialogInterface;

final class AlertClickListener implements DialogInterface.OnClickListener {
	private AlertAction alertAction;
	
	AlertClickListener(AlertAction alert) {
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		return;
	}
}
