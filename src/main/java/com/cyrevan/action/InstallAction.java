package com.cyrevan.action;

import java.util.ArrayList;
import java.util.Map;

/**
 * Registered under "install", but it does nothing and always reports success.
 */
public final class InstallAction extends Action {
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		return true;
	}
}
