/*
 * Each decoration owns a separate bit (1, 2 and 4), so decorations can be OR-ed together; normal
 * is 0, meaning no bit is set.
 */
package com.cyrevan.view.assist;

/**
 * 字体装饰，按位组合在Range的fontStyle中
 */
public enum FontStyle {
    DRFontNormal(0),
    DRFontUnderLine(1),
    DRFontDELETE(2),
    DRFontBold(4);

    private final int value;

    FontStyle(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
