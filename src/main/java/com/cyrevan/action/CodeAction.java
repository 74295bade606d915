/*
 * Evaluates a conditional branch from five items: arg1, operator, arg2, true-label and
 * false-label. It interpolates both operands, compares them and jumps to one of two block labels
 * in the running context.
 */
package com.cyrevan.action;

import java.util.ArrayList;
import java.util.Map;

public final class CodeAction extends Action {
    private boolean parseCond(ActionContext context, String arg1, String oper, String arg2, String label1, String label2)
    {
        boolean cond = false;
        Object value1 = resolveValue(arg1, context);
        Object value2 = resolveValue(arg2, context);
        
        // == and != compare with equals on the interpolated values. A null operand makes every
        // operator except 'true' false, which takes label2.
        if (oper.equals("=="))
        {
            cond = (value1 != null && value2 != null && value1.equals(value2));
        } else if (oper.equals("!=")) {
            cond = (value1 != null && value2 != null && !value1.equals(value2));
        } else if (oper.equals("<=")) {
        	// Ordering operators parse both values as floats, so '10' > '9' holds numerically.
        	// Non-numeric text throws NumberFormatException.
        	cond = (value1 != null && value2 != null && Float.parseFloat(value1.toString()) <= Float.parseFloat(value2.toString()));
        }else if (oper.equals(">=")) {
        	cond = (value1 != null && value2 != null && Float.parseFloat(value1.toString()) >= Float.parseFloat(value2.toString()));
        }else if (oper.equals(">")) {
        	cond = (value1 != null && value2 != null && Float.parseFloat(value1.toString()) > Float.parseFloat(value2.toString()));
        }else if (oper.equals("<")) {
        	cond = (value1 != null && value2 != null && Float.parseFloat(value1.toString()) < Float.parseFloat(value2.toString()));
        }else if (oper.equals("true")) {
        	// 'true' tests only that arg1 interpolates to non-null; arg2 is ignored.
        	cond = (value1 != null);
        }
        
        // An unknown operator leaves cond false. The chosen block's body runs at once inside this
        // call; an unknown label does nothing and the script goes on after this step.
        if (cond)
            context.jumpToLabel(label1);
        else
            context.jumpToLabel(label2);
        
        return true;
    }
    
	@Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {

		// Exactly five items are required; any other count returns false without jumping.
		if (item == null || item.size() != 5)
			return false;
		
		String arg1 = item.get(0).toString();
		String oper = item.get(1).toString();
		String arg2 = item.get(2).toString();
		String label1 = item.get(3).toString();
		String label2 = item.get(4).toString();
		
		return parseCond(context, arg1, oper, arg2, label1, label2);
	}
	
	private static Object resolveValue(String key, ActionContext context) {
		return context.manager.interpolate(key, context.view);
	}
}
