/*
 * Decrements each variable named in the items by one, reading from and writing to the manager's
 * variable store as strings.
 */
package com.cyrevan.action;

import java.util.ArrayList;
import java.util.Map;

public final class MinusAction extends Action {
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		
		if (item.size() <= 0)
			return false;
		
		for (Object temp : item) {
			
			Object number = context.getManager().getVariables().get(temp.toString());
			
			if (number != null) {
				// For example, a stored value of '4' becomes '3'. A name with no variable is
				// skipped, and a non-numeric value throws NumberFormatException.
				int numberValue = Integer.parseInt(number.toString());
				--numberValue;
				context.getManager().getVariables().put(temp.toString(), "" + numberValue);
			}
		}
		
		return true;
	}
}
