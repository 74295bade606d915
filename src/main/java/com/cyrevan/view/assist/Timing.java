/*
 * Both values start at zero, and the setters store any value, negative widths included, without
 * checks.
 */
package com.cyrevan.view.assist;

/**
 * 边框：宽度与颜色("border": "width,color")。
 */
public final class Timing {
    public final long getColor() {
        return this.color;
    }

    public final void setColor(long color) {
        this.color = color;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    private long color = 0L;
    private int width = 0;
}
