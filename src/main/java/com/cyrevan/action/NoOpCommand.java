/*
 * An Action that ignores its arguments, context and attributes and always reports success.
 */
package com.cyrevan.action;

import java.util.ArrayList;
import java.util.Map;

public final class NoOpCommand extends Action {
	@Override
	public final boolean execute(ArrayList args, ActionContext actionContext, Map attrs) {
		return true;
	}
}
