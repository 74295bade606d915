/*
 * Marker for a block header; ActionContext handles block jumps, so execute keeps the inherited
 * no-op.
 */
package com.cyrevan.action;

public final class BlockAction extends Action {
}
