/*
 * Shows a short Android toast whose text is the single argument, after its ${...}, @{...} and
 * #{...} expressions are interpolated against the action's view; with no arguments it returns
 * false.
 */
package com.cyrevan.action;

import android.content.Context;
import android.widget.Toast;

import com.cyrevan.engine.ViewEngine;
import com.cyrevan.util.DRUtil;

import java.util.ArrayList;
import java.util.Map;

public final class ToastCommand extends Action {
	@Override
	public final boolean execute(ArrayList args, ActionContext actionContext, Map attrs) {
		if (args == null || args.size() <= 0) {
			return false;
		}
		// TODO 暂时只支持一个参数
		Context context = ((ViewEngine) actionContext.getManager()).getContext();
		// With more than one argument, content stays the empty string and the method still returns
		// true.
		String content = "";
		if (args.size() == 1) {
			content = actionContext.getManager().interpolate(args.get(0).toString(), actionContext.getView());
		}
		if (!DRUtil.isEmpty(content)) {
			Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
