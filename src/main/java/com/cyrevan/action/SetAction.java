/*
 * Stores the interpolated second item in the manager's variables under the name given by the first
 * item.
 */
package com.cyrevan.action;

import java.util.ArrayList;
import java.util.Map;

public final class SetAction extends Action {
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		
		if (item.size() < 2)
			return false;
		
		String key = item.get(0).toString();
		Object content = item.get(1);
		String value = context.getManager().interpolate(content.toString(), context.view);
		
		// A null interpolation leaves any existing value untouched; items beyond the second are
		// ignored.
		if (value != null)
			context.getManager().getVariables().put(key, value);
		
		return true;
	}
}
