/*
 * Button listener with no work to do; the dialog dismisses itself when the button is clicked.
 */
package com.cyrevan.action;

import android.content.DialogInterface;

final class AlertClickListener implements DialogInterface.OnClickListener {
	AlertClickListener() {
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		return;
	}
}
