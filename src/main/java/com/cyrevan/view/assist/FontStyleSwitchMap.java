/*
 * Prints a fixed string to standard output for the normal font style only.
 */
package com.cyrevan.view.assist;

public final class FontStyleSwitchMap {
    private static void printFontStyle(FontStyle style) {
        switch (style) {
        case DRFontNormal:
            System.out.print("aaaaa");
            break;
        default:
            break;
        }
    }
}
