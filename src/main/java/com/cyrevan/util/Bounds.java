/*
 * Plain mutable float rectangle, with left and top plus width and height, used for both layout
 * frames and screen areas.
 */
package com.cyrevan.util;

/**
 * 视图区域：左上角与宽高
 */
public final class Bounds {
	public float left;
	public float top;
	public float width;
	public float height;

	public Bounds() {
	}

	public Bounds(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Builds an independent instance, so later edits to either one leave the other unchanged.
	 */
	public static Bounds copy(Bounds other) {
		return new Bounds(other.left, other.top, other.width, other.height);
	}
}
