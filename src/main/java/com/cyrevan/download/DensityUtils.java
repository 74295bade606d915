/*
 * Converts dp to pixels with the display density, rounding to nearest: 11 dp at density 1.5 gives
 * 16.5 + 0.5 = 17 px.
 */
package com.cyrevan.download;

import android.content.Context;

public final class DensityUtils {

	/** dp转换为像素 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
