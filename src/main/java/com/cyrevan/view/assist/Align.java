/*
 * Names three alignment choices, left, center and right, with no values attached.
 */
package com.cyrevan.view.assist;

public enum Align {
    DRAlignLeft,
    DRAlignCenter,
    DRAlignRight
}
