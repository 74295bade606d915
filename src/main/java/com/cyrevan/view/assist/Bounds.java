/*
 * Holds the four edges of a rectangle as floats; the package-private constructor limits creation
 * to classes in this package.
 */
package com.cyrevan.view.assist;

/**
 * 视图信息构造体
 */
public final class Bounds {
    public float left;
    public float top;
    public float right;
    public float bottom;

    Bounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

}
