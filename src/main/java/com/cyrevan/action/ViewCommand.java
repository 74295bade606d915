/*
 * Carries out view script commands: the first argument names the operation (hide, enable, close,
 * bind, script, show, loadani, content or frame) and the remaining arguments are its operands,
 * each checked by exact count. Most operations find their target through findView, which resolves
 * a dotted key path either from the engine's named views or, with a leading 'v', from the action's
 * own view. A wrong argument count returns false. Unknown operation names and targets that cannot
 * be found still return true.
 */
package com.cyrevan.action;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrevan.download.DownloadManager;
import com.cyrevan.engine.ViewEngine;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.DrViewElement;
import com.cyrevan.view.ProgressOverlay;
import com.cyrevan.view.assist.ViewTreeParser;

import java.util.ArrayList;
import java.util.Map;

public final class ViewCommand extends Action {
	@Override
	public final boolean execute(ArrayList args, ActionContext actionContext, Map attrs) {
		// An empty list has no operation name, so it fails.
		if (args.size() <= 0) {
			return false;
		}

		String functionName = (String) args.get(0);

		if ("hide".equals(functionName)) {
			if (args.size() != 3) {
				return false;
			}
			String viewName = (String) args.get(1);
			Log.d("drsdk", "显示窗口：" + viewName);
			// Boolean.parseBoolean treats only "true" (ignoring case) as true, so any other third
			// argument shows the view.
			setViewVisible(viewName, Boolean.parseBoolean((String) args.get(2)), actionContext);

		} else if ("enable".equals(functionName)) {
			if (args.size() != 3) {
				return false;
			}
			setViewClickable((String) args.get(1), Boolean.parseBoolean((String) args.get(2)), actionContext);

		} else if ("close".equals(functionName)) {
			// The optional third argument of close is accepted but never read.
			if (args.size() != 2 && args.size() != 3) {
				return false;
			}
			String viewName = (String) args.get(1);
			// Closing the view named main also cancels every timer and pending request, reports
			// the engine's view as closed to the SDK callback, and calls dismissInstall on the
			// download manager before the view is removed.
			if (viewName.equals("main")) {
				actionContext.getManager().stopAllTimers();
				final ViewEngine viewEngine = ((ViewEngine) actionContext.getManager());
				// 通知游戏View关闭
				viewEngine.getSdkInterface().didViewClose(viewEngine.getView());
				DownloadManager.getInstance(viewEngine.getContext()).dismissInstall();
			} 
			
			Log.d("drsdk", "关闭窗口：" + viewName);
			removeView(viewName, actionContext);

		} else if ("bind".equals(functionName)) {
			if (args.size() != 3) {
				return false;
			}
			bindView((String) args.get(1), (String) args.get(2), actionContext);

		} else if ("script".equals(functionName)) {
			if (args.size() != 3) {
				return false;
			}
			// Mind the order: args[1] is the view path and args[2] is the attribute key, but
			// runScript takes the key first.
			runScript((String) args.get(2), (String) args.get(1), actionContext);

		} else if ("show".equals(functionName)) {
			if (args.size() != 3 && args.size() != 4) {
				return false;
			}
			// args[2] is the default layout type. A ptype entry in the context data, named by the
			// optional args[3], overrides it inside showView.
			String viewType = (String) args.get(2);
			String contextNode = null;
			if (args.size() == 4) {
				contextNode = (String) args.get(3);
			}
			Log.d("drsdk", "展示窗口：" + args.get(1));
			showView((String) args.get(1), viewType, contextNode, actionContext);

		} else if ("loadani".equals(functionName)) {
			if (args.size() != 3) {
				return false;
			}
			setLoading((String) args.get(1), Boolean.parseBoolean((String) args.get(2)), actionContext);

		} else if ("content".equals(functionName)) {
			if (args.size() != 2) {
				return false;
			}
			// The action's own view receives the interpolated text as its data, so that view must
			// be a DrViewElement.
			View view = actionContext.getView();
			String dataExpr = (String) args.get(1);
			String result = actionContext.getManager().interpolate(dataExpr, actionContext.getView());
			Log.d("drsdk", "设置内容：" + result);
			((DrViewElement)view).setData(result);
		} else if ("frame".equals(functionName)) {
			if (args.size() != 5) {
				return false;
			}

			// The four operands are rebuilt as strings for parseFrame. For example, arguments
			// [frame, 10, 20, 100, 50] become ["10","20","100","50"] for x, y, width and height.
			ArrayList temp = new ArrayList();
			String x = "" + args.get(1);
			String y = "" + args.get(2);
			String width = "" + args.get(3);
			String height = "" + args.get(4);
			temp.add(x);
			temp.add(y);
			temp.add(width);
			temp.add(height);

			Bounds result = ViewTreeParser.parseFrame(temp);
			DrViewElement tempView = (DrViewElement) actionContext.view;
			// The parsed frame is stored on the style first, then resolved against a reference
			// rectangle into the absolute frame that is actually applied.
			tempView.getStyle().setFrame(result);
			// 设置转换设置
			Bounds referFrame;
			// The parent's frame is the reference when the view has a parent, otherwise the screen
			// rectangle. The style's isCenter flag is passed so resolveRect can center the frame
			// within that reference.
			if (actionContext.view.getParent() != null) {
				referFrame = Bounds.copy(((DrViewElement) actionContext.view.getParent()).getFrame());
			} else {
				referFrame = Bounds.copy(DRUtil.getScreenRect(((ViewEngine) actionContext.getManager()).getContext()));
			}
			Bounds resultRect = DRUtil.resolveRect(referFrame, tempView.getStyle().getFrame(), tempView
					.getStyle().isCenter());
			tempView.setFrame(resultRect);
		}
		return true;
	}

	// hides the view when hide is true, shows it otherwise
	private void setViewVisible(String keyPath, boolean hide, ActionContext actionContext) {
		View view = findView(keyPath, actionContext);
		if (view == null) {
			return;
		}
		view.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Detaches the view from its parent; a missing view, or a view without a parent, is ignored.
	 */
	private void removeView(String keyPath, ActionContext actionContext) {
		View view = findView(keyPath, actionContext);
		if (view == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent == null) {
			return;
		}
		parent.removeView(view);
	}

	private void setViewClickable(String keyPath, boolean clickable, ActionContext actionContext) {
		View view = findView(keyPath, actionContext);
		if (view == null) {
			return;
		}
		view.setClickable(clickable);
	}

	/**
	 * dataExpr is resolved with the $ prefix, so it always reads from the engine's variables map
	 * regardless of the view. Nothing changes if either the view or the value is missing.
	 */
	private void bindView(String keyPath, String dataExpr, ActionContext actionContext) {
		View view = findView(keyPath, actionContext);
		Object data = actionContext.getManager().resolve(dataExpr,
				'$', view);
		if (view == null || data == null) {
			return;
		}
		((DrViewElement)view).setData(data);
	}

	/**
	 * Restarts the ActionContext stored under scriptKey in the target view's attributes. A missing
	 * view, attribute map or entry is ignored.
	 */
	private void runScript(String scriptKey, String keyPath, ActionContext actionContext) {
		View view = findView(keyPath, actionContext);
		if (view == null || ((DrViewElement)view).getAttributes()== null) {
			return;
		}
		ActionContext scriptAction = (ActionContext) ((DrViewElement)view).getAttributes().get(scriptKey);
		if (scriptAction == null) {
			return;
		}
		scriptAction.restart();
	}

	/**
	 * Adds or removes a ProgressBar, centered and carrying ProgressOverlay.PROGRESS_ID, inside a
	 * container view; views that are not ViewGroups are left untouched.
	 */
	private void setLoading(String keyPath, boolean isLoading, ActionContext actionContext) {
		View view = findView(keyPath, actionContext);
		if (view == null)
			return;
		if (view instanceof ViewGroup) {
			if (isLoading) {
				ViewGroup viewGroup = (ViewGroup) view;
				// Checking for an existing bar first keeps repeated "loadani true" calls from
				// stacking several spinners.
				if(viewGroup.findViewById(ProgressOverlay.PROGRESS_ID)==null){
					DrViewElement drView = (DrViewElement)viewGroup;
					ViewEngine viewEngine = (ViewEngine)drView.getLoader();
					ProgressBar loadingPb = new ProgressBar(viewEngine.getContext());
					// CENTER_IN_PARENT only takes effect when the container lays out its children
					// as a RelativeLayout.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					loadingPb.setLayoutParams(layoutParams);
					loadingPb.setId(ProgressOverlay.PROGRESS_ID);
					viewGroup.addView(loadingPb);
				}
			} else {
				ViewGroup viewGroup = (ViewGroup) view;
				View loadingView = viewGroup.findViewById(ProgressOverlay.PROGRESS_ID);
				if(loadingView==null)
					return;
				// The bar is removed from its real parent, because findViewById can return a
				// descendant nested deeper than the container.
				ViewGroup parentViewGroup = (ViewGroup)loadingView.getParent();
				parentViewGroup.removeView(loadingView);
			}
		}
	}

	/**
	 * Resolves the context data (self means the action view's data; anything else is a $ variable
	 * path), lets its ptype override viewType, then attaches a view of that type to the target and
	 * gives it the data.
	 */
	private void showView(String keyPath, String viewType, String contextNode, ActionContext actionContext) {
		ViewEngine viewEngine = (ViewEngine) actionContext.getManager();
		Object data = resolveValue(contextNode, actionContext.getView());
		Map attrs = (Map) data;
		// The resolved data is cast straight to a Map, so the context node must name map data.
		String pType = (String) attrs.get("ptype");
		if (pType != null) {
			viewType = pType;
		}
		View view = findView(keyPath, actionContext);
		if (view != null) {
			DrViewElement temp = (DrViewElement)viewEngine.getViewBuilder().attachNamedView(viewType,view,false);
			temp.setData(data);
			((View) temp).setTag(18);
		}
	}

	/**
	 * self returns the root view's current data; any other expression is resolved with the $
	 * prefix through the view's loader, with no view passed.
	 */
	private static Object resolveValue(String expr, View root) {
		if ("self".equals(expr)) {
			return ((DrViewElement)root).getData();
		} else {
			return ((DrViewElement)root).getLoader().resolve(expr, '$', null);
		}
	}

	// a leading 'v' resolves the rest of the path relative to the action's own view
	private static View findView(String keyPath, ActionContext actionContext) {
		// For example, vparent becomes parent and moves from the action's view up to its parent,
		// while main.title starts at the named view main and picks its child whose bind key is
		// title.
		if (keyPath.charAt(0) == 'v') {
			String realKeyPath = keyPath.substring(1);
			return actionContext.getManager().findView(realKeyPath, actionContext.getView());
		} else {
			return actionContext.getManager().findView(keyPath, null);
		}
	}
}
