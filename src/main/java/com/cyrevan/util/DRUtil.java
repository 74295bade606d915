/*
 * Static helpers shared by the view elements and networking. They cover JSON to plain collections,
 * frame resolution against a parent, layout params, background styling, texture drawing, url cache
 * keys, installed-package listing and hex digests. Frame resolution and styling read Config.scale,
 * and the salted hash reads Config.appKey, so their results change with those globals.
 */
package com.cyrevan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.cyrevan.config.Config;
import com.cyrevan.view.DrViewElement;
import com.cyrevan.view.assist.BackgroundStyle;
import com.cyrevan.view.assist.BackgroundTexture;
import com.cyrevan.view.assist.TextureType;
import com.cyrevan.view.assist.ViewNode;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DRUtil {

	public static boolean isEmpty(Object obj) {
		// True for null and for any object whose toString is empty, such as "" or an empty
		// StringBuilder.
		return obj == null || obj.toString().length() == 0;
	}

	/**
	 * An empty array gives ""; separators go only between parts, so {"a","b"} with ',' gives
	 * "a,b".
	 */
	public static String join(String[] parts, char separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/** Json文本转换为Map(对象)、ArrayList(数组)与原样的标量，格式错误时返回null */
	public static Object parseJson(Object json) {
		try {
			// Any JSON value may be the root, so "3" yields a number; a null argument throws
			// NullPointerException from toString, and the text null returns null just like
			// malformed input.
			return toPlain(new JSONTokener(json.toString()).nextValue());
		} catch (JSONException e) {
			return null;
		}
	}

	public static List jsonArrayToList(JSONArray array) throws JSONException {
		return (List) toPlain(array);
	}

	/**
	 * Recursively copies objects into LinkedHashMaps, keeping key order, and arrays into
	 * ArrayLists.
	 */
	private static Object toPlain(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map map = new LinkedHashMap();
			for (Iterator it = object.keys(); it.hasNext();) {
				String key = (String) it.next();
				map.put(key, toPlain(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				list.add(toPlain(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL becomes Java null; other scalars pass through unchanged.
		return value == JSONObject.NULL ? null : value;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static Bounds getScreenRect(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return new Bounds(0, 0, metrics.widthPixels, metrics.heightPixels);
	}

	/** 竖屏返回Configuration.ORIENTATION_PORTRAIT，其它返回0 */
	public static int getOrientation(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		// Landscape and undefined orientations both map to 0.
		return orientation == Configuration.ORIENTATION_PORTRAIT ? orientation : 0;
	}

	/**
	 * 按父区域换算视图区域，结果相对于父视图。
	 * 绝对值小于1的值为父视图宽高的比例，其它为长度乘以Config.scale；
	 * 宽高为负时为父视图宽高减去该值，x、y为负时从父视图右边、下边算起。
	 */
	public static Bounds resolveRect(Bounds parent, Bounds frame, boolean center) {
		// A null frame resolves to an all-zero rect, which setLayoutRect then turns into
		// wrap-content.
		if (frame == null) {
			frame = new Bounds();
		}
		// With parent width 320 and Config.scale 2: width 0.5 gives 160, 100 gives 200, and -20
		// gives -40, then 320 - 40 = 280.
		float width = resolveLength(frame.width, parent.width);
		float height = resolveLength(frame.height, parent.height);
		if (width < 0) {
			width = parent.width + width;
		}
		if (height < 0) {
			height = parent.height + height;
		}
		// Offsets follow the same rule: left -10 with scale 1 becomes 320 - 10 = 310, measured
		// from the parent's left.
		float left = resolveLength(frame.left, parent.width);
		float top = resolveLength(frame.top, parent.height);
		if (left < 0) {
			left = parent.width + left;
		}
		if (top < 0) {
			top = parent.height + top;
		}
		// Centering replaces the computed left and top: width 160 in a 320-wide parent gives left
		// 80.
		if (center) {
			left = (parent.width - width) / 2;
			top = (parent.height - height) / 2;
		}
		return new Bounds(left, top, width, height);
	}

	private static float resolveLength(float value, float parentLength) {
		// Values strictly between -1 and 1 are fractions of the parent; exactly 1 or -1 counts as
		// a length, so 1 means one scaled pixel.
		return Math.abs(value) < 1 ? value * parentLength : value * Config.scale;
	}

	/** 宽高为0时自适应内容，left、top为外边距 */
	public static void setLayoutRect(View view, Bounds rect) {
		// Casts truncate, so 160.7 becomes 160, and only an exact 0 means wrap content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				rect.width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) rect.width,
				rect.height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) rect.height);
		params.leftMargin = (int) rect.left;
		params.topMargin = (int) rect.top;
		view.setLayoutParams(params);
	}

	/** 按父视图的区域重新布局子视图 */
	public static void layoutChildren(ViewGroup group) {
		// The group itself must be a DrViewElement; only its frame's width and height act as the
		// parent size, so children get frames relative to it.
		Bounds frame = ((DrViewElement) group).getFrame();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof DrViewElement) {
				// Children that are not DrViewElements keep their layout.
				ViewNode style = ((DrViewElement) child).getStyle();
				((DrViewElement) child).setFrame(resolveRect(frame, style.getFrame(), style.isCenter()));
			}
		}
	}

	/** 通知子视图刷新(屏幕方向变化) */
	public static void dispatchOrientation(View view) {
		// Only direct DrViewElement children of a ViewGroup are refreshed here; deeper levels are
		// reached only through each child's own refresh.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof DrViewElement) {
					((DrViewElement) child).refresh();
				}
			}
		}
	}

	/** 列表行使用AbsListView.LayoutParams */
	public static void resetLayoutParams(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Keeps the current width and height but swaps the params type for list rows; the view
		// must already have layout params.
		view.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));
	}

	/** 背景色、边框与圆角 */
	public static void applyViewStyle(View view, ViewNode style) {
		// A new drawable on each call replaces any earlier background; without a background color
		// it has no fill.
		GradientDrawable drawable = new GradientDrawable();
		if (style.getBackground() != null) {
			drawable.setColor((int) style.getBackground().getColor());
		}
		if (style.getBorder() != null) {
			// Stroke width and corner radius are scaled by Config.scale, so border width 1 at
			// scale 2 gives a 2 px stroke.
			drawable.setStroke((int) (style.getBorder().getWidth() * Config.scale),
					(int) style.getBorder().getColor());
		}
		drawable.setCornerRadius(style.getRadius() * Config.scale);
		view.setBackground(drawable);
	}

	/** 按背景纹理类型绘制背景图 */
	public static void drawTextureBitmap(BackgroundStyle background, Canvas canvas, Bounds rect, Bitmap bitmap) {
		BackgroundTexture texture = background.getTexture();
		// No texture means a simple stretch.
		TextureType type = texture == null ? TextureType.DRTextureSimple : texture.type;
		RectF dest = new RectF(rect.left, rect.top, rect.left + rect.width, rect.top + rect.height);
		if (type == TextureType.DRTextureLoop) {
			// Loop insets the destination by the scaled x1, y1, x2 and y2 from left, top, right
			// and bottom, then stretches the bitmap into what remains.
			dest = new RectF(dest.left + texture.x1 * Config.scale, dest.top + texture.y1 * Config.scale,
					dest.right - texture.x2 * Config.scale, dest.bottom - texture.y2 * Config.scale);
		}
		if (type == TextureType.DRTextureSimple || type == TextureType.DRTextureLoop) {
			canvas.drawBitmap(bitmap, null, dest, null);
			return;
		}
		// Vertical clamps across and repeats downward, Horizontal repeats across and clamps
		// downward, and any other type repeats both ways; with no local matrix set, the tiles line
		// up with the canvas origin rather than with dest.
		Shader.TileMode x = type == TextureType.DRTextureVertical ? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT;
		Shader.TileMode y = type == TextureType.DRTextureHorizontal ? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT;
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(bitmap, x, y));
		canvas.drawRect(dest, paint);
	}

	/** /space请求的缓存key：去掉每次请求都不同的参数(checksum) */
	public static String filterUrlParams(String url) {
		// A url without a query is its own key.
		int mark = url.indexOf('?');
		if (mark < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, mark + 1));
		// /space?a=1&checksum=9&b=2 becomes /space?a=1&b=2; when checksum is the only parameter,
		// the result keeps the trailing '?'.
		String[] params = url.substring(mark + 1).split("&");
		for (String param : params) {
			// Only an exact checksum= prefix is dropped; a parameter named checksum without '='
			// stays.
			if (param.startsWith("checksum=")) {
				continue;
			}
			if (sb.charAt(sb.length() - 1) != '?') {
				sb.append('&');
			}
			sb.append(param);
		}
		return sb.toString();
	}

	/** 已安装的非系统应用包名 */
	public static List<String> getUserInstalledPackages(Context context) {
		List<String> names = new ArrayList<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			// Packages without applicationInfo are kept too; only those flagged FLAG_SYSTEM are
			// left out.
			if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				names.add(info.packageName);
			}
		}
		return names;
	}

	/** http动作校验类型1：查询串的MD5 */
	public static String hashString(String query) {
		return digest("MD5", query);
	}

	/** http动作校验类型2：查询串加应用key的MD5 */
	public static String hashStringWithSalt(String query) {
		// Whatever Config.appKey holds at call time is appended, so the hash differs if the key is
		// set later.
		return digest("MD5", query + Config.appKey);
	}

	static String digest(String algorithm, String text) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Each byte is masked to 0..255 and printed as two lowercase hex digits, giving 32
				// characters for MD5 and 40 for SHA-1.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown algorithm name surfaces here as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
