/*
 * Marker for the end of a block; ActionContext sets the index here after a block header.
 */
package com.cyrevan.action;

public final class BreakAction extends Action {
}
