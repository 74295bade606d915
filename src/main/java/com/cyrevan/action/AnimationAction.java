/*
 * Looks up a view by key path through the manager and starts, stops or configures an animation on
 * it according to a numeric type. Items are the key path and the type, then optional
 * comma-separated frame values, a duration in milliseconds (default 1000), a repeat count (default
 * -1) and an interpolator class name. Only the types that build an Animation reach the shared
 * duration, interpolator and repeat setup at the end.
 */
package com.cyrevan.action;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.cyrevan.config.Config;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.AnimationView;
import com.cyrevan.view.AutoPlayLayout;
import com.cyrevan.view.DrViewElement;
import com.cyrevan.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Map;

public final class AnimationAction extends Action {
	
	private static final String TAG = "DRAnimationAction";
	
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		
		if (item == null || item.size() < 2)
			return false;
		
		String keyPath = (String)item.get(0);
		int type = Integer.parseInt(item.get(1).toString());
		View selectedView = (View)context.getManager().resolve(keyPath, 'v', null);
		
		if (selectedView == null)
			return false;
		
		// Frame values are used by position: alpha reads 2, scale reads 8 and translate reads 4.
		// Fewer values throw ArrayIndexOutOfBoundsException.
		String[] frame = null;
		long duration = 1000;
		int repeat = -1;
		String curve = null;
		
		if (item.size() > 2)
			frame = item.get(2).toString().split(",");
		
		if (item.size() > 3)
			duration = Long.parseLong(item.get(3).toString());
		
		if (item.size() > 4)
			repeat = Integer.parseInt(item.get(4).toString());
		
		if (item.size() > 5)
			curve = item.get(5).toString();
		
		Animation anim = null;
		
		// Types 2, 4 and 8 act on the view directly and leave anim null. Any unlisted type returns
		// true without doing anything.
		switch (type) {
		case 5:
			anim = new AlphaAnimation(frame != null ? Float.parseFloat(frame[0]) : 0, frame != null ? Float.parseFloat(frame[1]) : 1);
			break;
		case 6:
			// Frame order is fromX, toX, fromY, toY, pivotXType, pivotX, pivotYType, pivotY.
			anim = new ScaleAnimation(frame != null ? Float.parseFloat(frame[0]) : 0, frame != null ? Float.parseFloat(frame[1]) : 1, frame != null ? Float.parseFloat(frame[2]) : 0, frame != null ? Float.parseFloat(frame[3]) : 0, frame != null ? Integer.parseInt(frame[4]) : Animation.RELATIVE_TO_SELF, frame != null ? Float.parseFloat(frame[5]) : 0.5F, frame != null ? Integer.parseInt(frame[6]) : Animation.RELATIVE_TO_SELF, frame != null ? Float.parseFloat(frame[7]): 0.5F);
			break;
		case 7:
			// Frame values are multiplied by Config.scale. Without a frame, the view slides from
			// 600 pixels right to its place, and fillAfter keeps the end position.
			anim = new TranslateAnimation(frame != null ? Float.parseFloat(frame[0]) * Config.scale : 600, frame != null ? Float.parseFloat(frame[1]) * Config.scale : 0, frame != null ? Float.parseFloat(frame[2]) * Config.scale : 0, frame != null ? Float.parseFloat(frame[3]) * Config.scale : 0);
			anim.setFillAfter(true);
			break;
		case 1:
			// Lays the view out at its declared frame before it rotates one full turn about its
			// centre.
			DRUtil.setLayoutRect(selectedView, ((DrViewElement)selectedView).getFrame());
			anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
			break;
		case 2:
			if (selectedView instanceof AnimationView) {
				((AnimationView)selectedView).stopAnimation();
			} else {
				selectedView.clearAnimation();
			}
			break;
		case 4:
			if (selectedView instanceof PullRefreshListView) {
				((PullRefreshListView)selectedView).markRefreshed();
			}
			break;
		case 8:
			{
				AlphaAnimation animationIn = new AlphaAnimation(0, 1);
				animationIn.setDuration(1000);
				AlphaAnimation animationOut = new AlphaAnimation(1, 0);
				animationOut.setDuration(1000);
				
				// Only an auto-play layout whose data list has more than one entry starts
				// scrolling, with one-second fade-in and fade-out.
				if ((selectedView instanceof AutoPlayLayout) && ((ArrayList)((DrViewElement)selectedView).getData()).size() > 1) {
					((AutoPlayLayout)selectedView).setShowAnimation(animationIn);
					((AutoPlayLayout)selectedView).setHideAnimation(animationOut);
					((AutoPlayLayout)selectedView).startAutoScroll();
				}
			}
			break;
		default:
			return true;
		}
		
		if (anim != null) {
			anim.setDuration(duration);
			
			try {
				// A named interpolator is loaded by reflection and needs a public no-argument
				// constructor. If loading fails, the error is logged and no interpolator is set
				// here.
				anim.setInterpolator(curve == null ? new LinearInterpolator() : (Interpolator)Class.forName(curve).newInstance());
			} catch (InstantiationException e) {
				DownloadNotification.logError(TAG, e + "");
			} catch (IllegalAccessException e) {
				DownloadNotification.logError(TAG, e + "");
			} catch (ClassNotFoundException e) {
				DownloadNotification.logError(TAG, e + "");
			}
			
			// -1 equals Animation.INFINITE, so by default the animation loops until type 2 clears
			// it.
			anim.setRepeatCount(repeat);
			
			selectedView.startAnimation(anim);
		}
		
		return true;
	}
}
