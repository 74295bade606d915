/*
 * Holds a font style and two long color values, both starting at 255, plus a line width starting
 * at 0. Only the font style can be read from outside; the other three have public setters but
 * private getters.
 */
package com.cyrevan.view.assist;

public final class Range {
    public final int getFontStyle() {
        return this.fontStyle;
    }

    public final void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    private final long getDeleteColor() {
        return this.deleteColor;
    }

    public final void setDeleteColor(long deleteColor) {
        this.deleteColor = deleteColor;
    }

    private final long getUnderColor() {
        return this.underColor;
    }

    public final void setUnderColor(long underColor) {
        this.underColor = underColor;
    }

    private final float getLineWidth() {
        return this.lineWidth;
    }

    public final void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }


    private int fontStyle;
    private long deleteColor = 255L;
    private long underColor = 255L;

    private float lineWidth = 0.0F;
}
