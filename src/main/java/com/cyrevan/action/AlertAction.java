/*
 * Shows a modal alert dialog on the engine's context with a title, a message and one button that
 * does nothing extra.
 */
package com.cyrevan.action;

import android.app.AlertDialog;
import android.content.Context;

import com.cyrevan.engine.ViewEngine;

import java.util.ArrayList;
import java.util.Map;

public final class AlertAction extends Action {
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		
		if (item == null || item.size() <= 0)
			return false;
		
		// The manager must be a ViewEngine to supply an Android context.
		Context viewContext = ((ViewEngine)context.getManager()).getContext();
		
		String title = "温馨提示";
		String message = "";
		// One item is the message under the default title; two items are title then message; three
		// or more leave the message empty.
		if (item.size() == 1) {
			message = item.get(0).toString();
		} else if (item.size() == 2) {
			title = item.get(0).toString();
			message = item.get(1).toString();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(viewContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new AlertClickListener());
		AlertDialog dialog = builder.create();
		
		dialog.show();
		
		return true;
	}
}
