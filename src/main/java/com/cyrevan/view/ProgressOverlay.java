/*
 * Adds and removes a centered spinner inside a container, using the fixed id PROGRESS_ID as a
 * marker, so repeated show calls add only one bar and hide can find it again.
 */
package com.cyrevan.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrevan.engine.ViewEngine;

public final class ProgressOverlay {

    public static final int PROGRESS_ID = 1111;

    public static void showProgress(ViewGroup view) {
        View progress = view.findViewById(PROGRESS_ID);
        if (progress == null) {
            // The container must also be a DrViewElement whose loader is a ViewEngine, or these
            // casts throw.
            ViewEngine context = (ViewEngine) ((DrViewElement) view).getLoader();
            ProgressBar bar = new ProgressBar(context.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            bar.setLayoutParams(params);

            bar.setId(PROGRESS_ID);
            view.addView(bar);
        }
    }

    public static void hideProgress(ViewGroup view) {
        View progress = view.findViewById(PROGRESS_ID);
        if (progress != null) {
            ((ViewGroup) progress.getParent()).removeView(progress);
        }
    }

}
