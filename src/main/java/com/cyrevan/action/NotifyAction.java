/*
 * Reports an event named by the first item to the SDK callback interface, passing the engine's
 * view and an optional second item as data. The 'exit' type removes the engine's view instead.
 */
package com.cyrevan.action;

import com.cyrevan.engine.ViewEngine;
import com.cyrevan.sdk.DRSdkInterface;

import java.util.ArrayList;
import java.util.Map;

public final class NotifyAction extends Action {
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		
		if (item == null || item.size() <= 0)
			return false;
		
		String type = (String)item.get(0);
		Object data = null;
		
		// Data is read only when there are exactly two items.
		if (item.size() == 2)
			data = item.get(1);
		
		// The data must be a String; when interpolation gives null or empty text, the raw text is
		// kept.
		if (data != null) {
			String value = context.getManager().interpolate((String)data, context.getView());
			if (value != null && !value.equals(""))
				data = value;
		}
		
		DRSdkInterface sdk = context.getManager().getSdkInterface();
		
		// With no SDK interface nothing happens, including for the exit type.
		if (sdk != null) {
			if ("jump".equals(type)) {
				sdk.didJumped(((ViewEngine)context.getManager()).getView(), data);
			} else if ("click".equals(type)) {
				sdk.didClicked(((ViewEngine)context.getManager()).getView(), data);
			} else if ("noitem".equals(type)) {
				// noitem passes -1 and hasitem passes 0 to didDataReceived.
				sdk.didDataReceived(((ViewEngine)context.getManager()).getView(), -1);
			} else if ("hasitem".equals(type)) {
				sdk.didDataReceived(((ViewEngine)context.getManager()).getView(), 0);
			} else if ("report".equals(type)) {
				sdk.didReported(((ViewEngine)context.getManager()).getView(), data);
			} else if ("exit".equals(type)) {
				((ViewEngine)context.getManager()).removeView();
			}
		}
		
		return true;
	}
}
