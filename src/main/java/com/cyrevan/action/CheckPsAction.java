/*
 * Checks whether the package named by the first item, after interpolation, is among the
 * user-installed packages. It then restarts the view's pstrue script when the package is found, or
 * its psfalse script when it is not.
 */
package com.cyrevan.action;

import android.content.Context;

import com.cyrevan.engine.ViewEngine;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.DrViewElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CheckPsAction extends Action {
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		
		if (item == null || item.size() <= 0)
			return false;
		
		String packageName = (String)item.get(0);
		
		// Interpolation lets the name come from variables; an empty result returns false and
		// neither branch runs.
		packageName = context.manager.interpolate(packageName, context.getView());
		
		if (DRUtil.isEmpty(packageName))
			return false;
		
		Context appContext = ((ViewEngine)context.getManager()).getContext();
		
		List<String> packages = DRUtil.getUserInstalledPackages(appContext);
		boolean installed = false;
	    
		// A null or empty package list counts as not installed, so psfalse runs.
		if (packages != null && packages.size() > 0) {
		    for (String name : packages) {
		    	if (packageName.equals(name)) {
		    		installed = true;
		    		break;
		    	}
		    }
		}
	    
		// Branch scripts are ActionContext values in the view's attributes; a missing entry means
		// that branch does nothing.
		Map attr = ((DrViewElement)context.view).getAttributes();
		
		if (installed) {
			ActionContext trueAction = (ActionContext)attr.get("pstrue");
			if (trueAction != null) {
				trueAction.restart();
			}
		} else {
			ActionContext falseAction = (ActionContext)attr.get("psfalse");
			if (falseAction != null) {
				falseAction.restart();
			}
		}
		
		return true;
	}
}
