/*
 * Removes the variable named by the first item from the manager's variable store; any extra items
 * are ignored.
 */
package com.cyrevan.action;

import java.util.ArrayList;
import java.util.Map;

public final class DeleteAction extends Action {
    
	@Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {

		if (item.size() <= 0)
			return false;
		
		String key = item.get(0).toString();
		
		if (key != null) {
			context.getManager().getVariables().remove(key);
		}
		
		return true;
	}
}
