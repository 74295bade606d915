/*
 * Runs the ActionContext stored under "click" in the clicked view's attributes.
 */
package com.cyrevan.view.assist;

import android.view.View;
import android.view.View.OnClickListener;

import com.cyrevan.action.ActionContext;
import com.cyrevan.view.DrViewElement;

import java.util.Map;

/**
 * 点击时执行视图的click动作
 */
final class ClickHandler implements OnClickListener {

    public final void onClick(View view) {
        Map attrs;
        // The view must be a DrViewElement; with no attributes or no click entry the click does
        // nothing.
        if ((attrs = ((DrViewElement)view).getAttributes()) != null) {
            ActionContext clickAction;
            if ((clickAction = (ActionContext)attrs.get("click")) != null) {
                clickAction.restart();
            }
        }
    }

    ClickHandler() {
    }
}
