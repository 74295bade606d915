/*
 * Pairs a bitmap, null until assigned, with an integer index.
 */
package com.cyrevan.view.assist;

import android.graphics.Bitmap;

public final class BitmapFrame {
    public Bitmap bitmap = null;

    public int index;
}
