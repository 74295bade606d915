/*
 * Holds the engine's shared state (variables, named root views, view and timer maps, a request
 * manager and the SDK callback) and resolves text expressions against it. resolve dispatches on a
 * prefix character: $ walks nested maps starting from the variables, @ walks a view tree and falls
 * back into a view's map data, # reads device and SDK built-ins, and v returns a view. interpolate
 * scans a string for ${...}, @{...} and #{...} blocks and splices in the resolved values.
 * resolveBuiltin casts this object to ViewEngine, so it works only when the instance is one.
 */
package com.cyrevan.engine;

import android.view.View;
import android.view.ViewGroup;

import com.cyrevan.callback.HttpRequest;
import com.cyrevan.callback.RequestManager;
import com.cyrevan.config.Config;
import com.cyrevan.device.DeviceInfo;
import com.cyrevan.sdk.DRSdkInterface;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.DrViewElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class SdkContext {
	private Map views = null;
	private Map variables = null;
	/**
	 * Root views keyed by name; the first segment of a view path or @ path is looked up here when
	 * no starting view is given.
	 */
	private Map namedViews = null;
	/**
	 * Request manager whose pending requests are cancelled by stopAllTimers.
	 */
	private RequestManager store = null;
	private DRSdkInterface sdkInterface = null;

	/**
	 * Timer objects, all of which stopAllTimers cancels.
	 */
	private Map timers = new HashMap();

	public SdkContext() {
		super();
		variables = new HashMap();
		views = new HashMap();
		namedViews = new HashMap();
		store = new RequestManager();
	}

	/**
	 * Walks a dotted path through nested Maps, taking the first segment from variables when there
	 * is no root. For example, a.b with variables {a={b=1}} yields 1, while a.b.c yields null
	 * because 1 is not a Map. A missing key also yields null.
	 */
	private Object resolveVariable(String keyPath, Object rootObj) {
		String[] keys = keyPath.split("\\.");
		int index = 0;
		// start with first node
		if (rootObj == null) {
			rootObj = this.variables.get(keys[index]);
			if (rootObj == null) {
				return null;
			}
			index += 1;
		}

		// iterate properties
		for (int i = index; i < keys.length; i += 1) {
			// if no more object, or broken keyPath, return null
			if (rootObj == null || !(rootObj instanceof Map)) {
				return null;
			}

			rootObj = ((Map) rootObj).get(keys[i]);
		}

		return rootObj;
	}

	/**
	 * Walks view children like findView does. When a segment matches no child, it reads the
	 * current view's data: if that data is a Map, the remaining segments are resolved in it
	 * through resolveVariable, otherwise the segment is skipped. Otherwise the result is the data
	 * of the view finally reached. For example, main.title.text with title's data {text=hi} gives
	 * hi.
	 */
	private Object resolveNamedPath(String keyPath, View rootObj) {
		// split by dot(s)
		String[] keys = keyPath.split("\\.");
		int index = 0;
		// start with first node
		if (rootObj == null) {
			rootObj = (View) namedViews.get(keys[index]);
			if (rootObj == null) {
				return null;
			}
			index += 1;
		}

		// iterate properties
		for (int i = index; i < keys.length; i += 1) {

			String key = keys[i];

			if ("self".equals(key)) {
				continue;
			}

			if ("parent".equals(key)) {
				rootObj = (View) rootObj.getParent();
				continue;
			}

			ArrayList temp = new ArrayList();
			for (int j = 0; j < ((ViewGroup) rootObj).getChildCount(); j++) {
				temp.add(((ViewGroup) rootObj).getChildAt(j));
			}
			View result = findChildView(key, temp);
			if (result == null) {
				Object data = ((DrViewElement)rootObj).getData();
				if (data instanceof Map) {
					String alteredPath = DRUtil.join(Arrays.copyOfRange(keys, i, keys.length), '.');
					return resolveVariable(alteredPath, data);

				}
				// no matching child and no map data: stay on the current view
				continue;
			}

			// update object
			rootObj = result;
		}

		return rootObj != null ? ((DrViewElement)rootObj).getData() : null;
	}

	/**
	 * Non-DrViewElement children are skipped; * matches the first DrViewElement child, and any
	 * other key matches the first child with an equal bind key.
	 */
	private static View findChildView(String key, ArrayList children) {
		// iterate children
		for (Iterator it = children.iterator(); it.hasNext(); ) {

			// child view
			Object child = it.next();
			View view = (View) child;
			if (!(view instanceof DrViewElement)) {
				continue;
			}

			// compare view key
			if (key.equals("*") || key.equals(((DrViewElement)view).getBindKey())) {
				return view;
			}
		}

		// not found
		return null;
	}

	/**
	 * Only one or two segments are accepted. device alone gives the device query string and
	 * device.x a single device value. sdk alone gives the base query, while appid, uid and
	 * appuserid give the low id, the high id and Config.appUserId; any other name gives null.
	 */
	private Object resolveBuiltin(String keyPath) {
		String[] keys = keyPath.split("\\.");
		int length = keys.length;
		if (length != 1 && length != 2) {
			return null;
		}
		String key = keys[0];
		if (key.equals("device")) {
			String key1;
			if (length == 1) {
				key1 = DeviceInfo.buildQueryString(((ViewEngine)this).getContext());
			} else {
				key1 = keys[1];
				key1 = DeviceInfo.getInfoByKey(key1, ((ViewEngine)this).getContext());
			}
			return key1;
		} else if (key.equals("sdk")) {
			String key1;
			if (length == 1) {
				key1 = HttpRequest.getBaseQuery();
			} else {
				key1 = keys[1];
				if ("appid".equals(key1)) {
					key1 = HttpRequest.getLowId();
				} else if ("uid".equals(key1)) {
					key1 = HttpRequest.getHighId();
				} else if ("appuserid".equals(key1)) {
					key1 = Config.appUserId;
				} else {
					key1 = null;
				}
			}
			return key1;
		}
		return null;
	}

	/**
	 * Without a parent, the first segment names a root in namedViews. Each later segment picks a
	 * child by bind key (or * for the first DrViewElement child), self stays on the current view
	 * and parent moves up. The method returns null as soon as a segment matches no child.
	 */
	public final View findView(String keyPath, View parent) {
		// split by dot(s)
		String[] keys = keyPath.split("\\.");
		// start with first node
		int index = 0;
		if (parent == null) {
			if (!keyPath.contains(".")) {
				parent = (View) namedViews.get(keyPath);
			} else {
				parent = (View) namedViews.get(keys[index]);
			}
			if (parent == null) {
				return null;
			}
			index += 1;
		}

		// iterate views
		for (int i = index; i < keys.length; i += 1) {
			String key = keys[i];

			if ("self".equals(key)) {
				continue;
			}

			if ("parent".equals(key)) {
				parent = (View) parent.getParent();
				continue;
			}

			ArrayList temp = new ArrayList();
			for (int j = 0; j < ((ViewGroup) parent).getChildCount(); j++) {
				temp.add(((ViewGroup) parent).getChildAt(j));
			}

			View result = findChildView(key, temp);
			if (result == null) {
				return null;
			}

			// update parent
			parent = result;
		}

		return parent;
	}

	/**
	 * Only @ and v use root; $ always starts at the variables map, # ignores root, and any other
	 * prefix gives null.
	 */
	public final Object resolve(String expr, char prefix, View root) {
		if (prefix == '$') {
			return resolveVariable(expr, null);
		} else if (prefix == '@') {
			return resolveNamedPath(expr, root);
		} else if (prefix == '#') {
			return resolveBuiltin(expr);
		} else if (prefix == 'v') {
			return findView(expr, root);
		} else {
			return null;
		}
	}

	/**
	 * Copies literal text and replaces each marker-brace block with the toString of its resolved
	 * value; blocks that resolve to null are dropped. For example, "Hi ${a.b}!" with variables
	 * {a={b=1}} first flushes "Hi ", then appends 1, and the trailing "!" gives "Hi 1!". "a${b"
	 * has no closing brace and comes back unchanged.
	 */
	public final String interpolate(String string, View root) {
		String builder = "";
		char last = '\0';
		int length = 0;
		int mark = 0;
		for (int i = 0; i < string.length(); i += 1) {
			char token = string.charAt(i);
			// A marker at the very end of the string, or not followed by {, counts as ordinary
			// text.
			if ((token == '$' || token == '@' || token == '#') && i + 1 < string.length()) {
				char prefix = string.charAt(i + 1);
				if (prefix == '{') {
					// remember which marker opened the expression
					last = token;
					if (length > 0) {
						String literal = string.substring(mark, mark + length);
						builder += literal;
					}
					// an unclosed opener is copied from here by the trailing text
					mark = i;
					i += 1;
					String value = "";
					i += 1;
					for (; i < string.length(); i += 1) {
						token = string.charAt(i);
						if (token == '}') {
							Object data = resolve(value, last, root);
							if (data != null) {
								String result = data.toString();
								builder += result;
							}
							// mark and length restart just past the closing brace so the next
							// literal run is measured from there.
							mark = i + 1;
							length = 0;
							break;
						} else {
							value += token;
						}
					}

					continue;
				}
			}

			length += 1;
		}

		if (mark < string.length()) {
			String trail = string.substring(mark);
			builder += trail;
		}

		return builder;
	}

	public final RequestManager getStore() {
		return this.store;
	}

	private void setStore(RequestManager value) {
		this.store = value;
	}

	public final Map getVariables() {
		return this.variables;
	}

	private void setVariables(Map value) {
		this.variables = value;
	}

	public final Map getViews() {
		return this.views;
	}

	private void setViews(Map value) {
		this.views = value;
	}

	public final Map getNamedViews() {
		return this.namedViews;
	}

	private void setNamedViews(Map value) {
		this.namedViews = value;
	}

	public final DRSdkInterface getSdkInterface() {
		return this.sdkInterface;
	}

	public final void setSdkInterface(DRSdkInterface value) {
		this.sdkInterface = value;
	}

	public final Map getTimers() {
		return this.timers;
	}

	private void setTimers(Map value) {
		this.timers = value;
	}

	/**
	 * Pending requests are cancelled before every stored Timer. The timers stay in the map after
	 * they are cancelled.
	 */
	public final void stopAllTimers() {
		store.cancelAll();
		Set keys = timers.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			Object keyObj = it.next();
			Timer t = (Timer) timers.get(keyObj);
			if (t!=null) {
				t.cancel();
			}
		}
	}
}
