/*
 * Shows one child view at a time, built from a list of item maps, and can cycle through them on a
 * timer. setData rebuilds the children through the engine's view builder and then restarts the
 * hasitem or noitem action. showItemAt wraps the index, and applyVisibility makes the child at
 * that index visible and the rest GONE, with optional show and hide animations. startAutoScroll
 * schedules the shared ScrollTask, whose ticks reach ScrollHandler on its thread and step back to
 * the previous item. currentIndex, firstShow and firstItemFlag are shared by these paths, and the
 * child-removal overrides keep currentIndex inside the child range.
 */
package com.cyrevan.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.cyrevan.action.ActionContext;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.engine.ViewEngine;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.ViewBuilder;
import com.cyrevan.view.assist.ViewNode;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class AutoPlayLayout extends RelativeLayout implements
		DrViewElement {

	private Bounds frame = new Bounds();
	private Map attributes = null;
	/**
	 * Holds the views created in setData, in order; equals and hashCode compare layouts by this
	 * list.
	 */
	private ArrayList items = new ArrayList();
	private SdkContext loader = null;
	private Object data = null;
	private ViewNode style = null;
	private String bindKey = null;
	private Animation showAnimation;
	private Animation hideAnimation;
	private int currentIndex = 0;
	private boolean firstShow = true; // 标识是否是初次显示
	/**
	 * Cleared by setData when item 0 is non-null; together with firstShow it decides whether the
	 * first display is animated.
	 */
	private boolean firstItemFlag = true;
	static final int SCROLL_MESSAGE = 1;
	/**
	 * There is one task instance per layout, so startAutoScroll can succeed only once, because a
	 * TimerTask cannot be scheduled a second time.
	 */
	private TimerTask scrollTask = new ScrollTask(this);
	/**
	 * Package-visible so ScrollTask can post to it; it is bound to the Looper of the thread that
	 * constructs this layout.
	 */
	ScrollHandler handler = new ScrollHandler(this);
	private Animation enterAnimation;
	private Animation exitAnimation;

	public AutoPlayLayout(Context context) {
		super(context);
	}

	@Override
	public final void runLoadScript() {
		if (attributes != null) {
			ActionContext loadScriptContext = (ActionContext) attributes.get("loadscript");
			if (loadScriptContext != null)
				loadScriptContext.restart();
		}
	}

	@Override
	public final void setData(Object data) {
		// Rebuilds only when the new data differs; a null on either side always triggers a
		// rebuild, even null to null.
		if (this.data == null || data == null || !this.data.equals(data)) {
			this.data = data;
			// Animations are dropped with the old children, so setShowAnimation and
			// setHideAnimation take effect only if called after setData.
			hideAnimation = null;
			showAnimation = null;
			removeAllViews();
			items.clear();
			int count = 0; // 用于记录子节点的个数
			if (this.data instanceof ArrayList) {
				ArrayList children = (ArrayList) data;
				for (int i = 0; i < children.size(); i++) {
					// count includes null entries, so a list holding only nulls still selects
					// hasitem below.
					count++;
					Map item = (Map) children.get(i);
					if (item != null) {
						// With a non-null first item, the first display of the new children skips
						// animation (see applyVisibility).
						if (i == 0)
							firstItemFlag = false;
						ViewBuilder viewFactory = ((ViewEngine) loader).getViewBuilder();
						String id = item.get("type").toString();
						View view = viewFactory.createNamedView(id,frame);
						this.addView(view);
						// After the loop currentIndex holds the index of the last non-null item.
						this.currentIndex = i;
						((DrViewElement) view).setData(item);
						items.add(view);
					}
				}
			}
			ActionContext actionContext;
			if (attributes != null) {
				// An empty list, a non-list value or null all run the noitem action.
				if (count > 0) {
					actionContext = (ActionContext) attributes.get("hasitem");
				}else {
					actionContext = (ActionContext) attributes.get("noitem");
				}
				if (actionContext != null) {
					actionContext.restart();
				}
			}
		}
	}

	/**
	 * 开始自动滚动
	 */
	public void startAutoScroll() {
		Timer timer = new Timer();
		// 交给引擎管理，关闭视图时随其它定时器一起取消
		loader.getTimers().put(scrollTask, timer);
		// Duration is in seconds and is scaled to milliseconds, so 2.5 gives a 2500 ms period; the
		// zero delay fires the first step at once.
		timer.schedule(scrollTask, 0, (long) (style.getDuration() * 1000));
	}

	/**
	 * 显示上一项
	 */
	public void goToPreviousItem() {
		this.showPrevious();
	}

	@Override
	public final Object getData() {
		return this.data;
	}

	@Override
	public final void setStyle(ViewNode node) {
		if (this.style == null || node == null
				|| !this.style.equals(node)) {
			this.style = node;
			DRUtil.applyViewStyle(this, node);
		}
	}

	@Override
	public final void refresh() {
		DRUtil.dispatchOrientation(this);
	}

	@Override
	public final ViewNode getStyle() {
		return this.style;
	}

	@Override
	public final void setBindKey(String key) {
		this.bindKey = key;
	}

	@Override
	public final String getBindKey() {
		return this.bindKey;
	}

	@Override
	public final void setLoader(SdkContext loader) {
		this.loader = loader;
	}

	@Override
	public final SdkContext getLoader() {
		return this.loader;
	}

	@Override
	public final void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	@Override
	public final Map getAttributes() {
		return this.attributes;
	}

	@Override
	public final void setFrame(Bounds rect) {
		this.frame = rect;
		DRUtil.setLayoutRect(this, rect);
		DRUtil.dispatchOrientation(this);
	}

	@Override
	public final Bounds getFrame() {
		return this.frame;
	}

	/**
	 * shows next child
	 */
	private void showNext() {
		this.showItemAt(this.currentIndex + 1);
	}

	/**
	 * shows previous child
	 */
	private void showPrevious() {
		this.showItemAt(this.currentIndex - 1);
	}

	private boolean isFirstItemFlag() {
		return firstItemFlag;
	}

	private void setFirstItemFlag(boolean firstItemFlag) {
		this.firstItemFlag = firstItemFlag;
	}

	/**
	 * 显示指定视图
	 * 
	 * @param item
	 *            显示的视图序号
	 */
	private void showItemAt(int item) {
		// 判断要显示的是子视图序列的哪个
		this.currentIndex = item;
		// Wraps both ways: with 3 children, 3 becomes 0 and -1 becomes 2.
		if (item >= this.getChildCount())
			this.currentIndex = 0;
		else if (item < 0)
			this.currentIndex = this.getChildCount() - 1;
		// Focus is read before children are hidden, so focus can be requested again after the
		// focused child may have been set GONE.
		boolean hasFocus = this.getFocusedChild() != null;
		applyVisibility((this.currentIndex));
		if (hasFocus)
			this.requestFocus(View.FOCUS_FORWARD);
		return;
	}

	private void updateChildVisibility(int index,boolean animation) {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (i == index) {
				//显示view
				if(animation){
					if (this.showAnimation != null) {
						child.startAnimation(this.showAnimation);
					}
				}
				child.setVisibility(View.VISIBLE);
				this.firstShow = false;
			}else {
				// The hide animation plays only on a child that was visible, so only the outgoing
				// child animates.
				if (animation&&this.hideAnimation != null&&child.getVisibility()== View.VISIBLE){
					child.startAnimation(this.hideAnimation);
				}else if(child.getAnimation() == this.showAnimation){
					child.clearAnimation();
				}child.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 增加子视图显示效果
	 * 
	 * @param which
	 */
	private void applyVisibility(int which) {
		// Animation is off only while firstShow is true and firstItemFlag is false: after setData
		// with a non-null item 0, the first showItemAt appears without animation, and every later
		// one animates.
		this.updateChildVisibility(which, !(this.firstShow && !this.firstItemFlag));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		// The first child added is visible and later ones start GONE, so only one shows before any
		// showItemAt call.
		if (getChildCount() == 1) {
			child.setVisibility(View.VISIBLE);
		} else {
			child.setVisibility(View.GONE);
		}

		// addView(View) passes index -1, so this step runs only for explicit non-negative insert
		// positions at or before the current item.
		if (index >= 0 && this.currentIndex >= index) {
			this.showItemAt(this.currentIndex + 1);
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		this.currentIndex = 0;
		this.firstShow = true;
	}

	@Override
	public void removeView(View view) {
		int index = indexOfChild(view);
		if (index >= 0) {
			removeViewAt(index);
		}
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		final int childCount = getChildCount();
		// Removing the last child resets state, so the next setData behaves like a first show.
		if (childCount == 0) {
			this.currentIndex = 0;
			this.firstShow = true;
		} else if (this.currentIndex >= childCount) {
			this.showItemAt(childCount - 1);
		} else if (this.currentIndex == index) {
			this.showItemAt(this.currentIndex);
		}
	}

	@Override
	public void removeViewInLayout(View view) {
		removeView(view);
	}

	@Override
	public void removeViews(int start, int count) {
		super.removeViews(start, count);
		if (this.getChildCount() == 0) {
			this.currentIndex = 0;
			this.firstShow = true;
		} else if (this.currentIndex >= start
				&& this.currentIndex < start + count) {
			this.showItemAt(this.currentIndex);
		}
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		removeViews(start, count);
	}

	public int getBaseline() {
		return getCurrentChild() != null ? getCurrentChild().getBaseline()
				: super.getBaseline();
	}

	private View getCurrentChild() {
		// getChildAt returns null for an out-of-range index, which getBaseline falls back on.
		return this.getChildAt(this.currentIndex);
	}

	/**
	 * 显示动画
	 * 
	 * @return Animation
	 */
	private Animation getShowAnimation() {
		return this.showAnimation;
	}

	/**
	 * 设置视图显示效果
	 * 
	 * @param showAnim
	 */
	public void setShowAnimation(final Animation showAnim) {
		this.showAnimation = showAnim;
	}

	/**
	 * 消失动画
	 * 
	 * @return Animation
	 */
	private Animation getHideAnimation() {
		return this.hideAnimation;
	}

	/**
	 * 设置视图消失效果
	 * 
	 * @param hideAnim
	 */
	public void setHideAnimation(final Animation hideAnim) {
		this.hideAnimation = hideAnim;
	}

	/**
	 * 返回当前视图的序号
	 * 
	 * @return int
	 */
	private int getCurrentIndex() {
		return this.currentIndex;
	}

	private ArrayList getItems() {
		return items;
	}

	private void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		final AutoPlayLayout that = (AutoPlayLayout) o;
		// Two layouts are equal when their item view lists are equal, which matches hashCode.
		if (!items.equals(that.items))
			return false;
		return true;
	}

	public int hashCode() {
		return items.hashCode();
	}
}
