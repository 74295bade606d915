/*
 * Base type for script commands; the default execute does nothing and returns true.
 */
package com.cyrevan.action;

import java.util.ArrayList;
import java.util.Map;

public class Action {

    public boolean execute(ArrayList item, ActionContext context, Map params) {
        return true;
    }
}
