/*
 * Shares one lazily created binder that sets a fresh ClickHandler as a view's click listener,
 * replacing any earlier one.
 */
package com.cyrevan.view.assist;

import android.view.View;

/**
 * 为视图绑定点击处理
 */
public class ClickBinder {

    /* 全局单例 */
    private static ClickBinder instance = null;

    private ClickBinder() {
    }

    public static ClickBinder getInstance() {
        if (instance != null) return instance;

        synchronized (ClickBinder.class) {
            // Rechecked under the lock so threads racing past the first check do not each create
            // one.
            if (instance != null) return instance;
            instance = new ClickBinder();
        }

        return instance;
    }

    public final void bindClick(View view) {
        view.setOnClickListener(new ClickHandler());
    }
}
