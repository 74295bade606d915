/*
 * A RelativeLayout container that takes part in data binding and styling. setData spreads a Map to
 * child views by their bind keys and restarts their load scripts, setStyle hands the style to
 * DRUtil, and setFrame lays out the view and then its children. A background image is fetched on
 * the first draw through the loader's store, which calls back onSuccess or onFailure; once it
 * arrives, the bitmap is drawn instead of the normal layout drawing. The style must be set before
 * the first draw, and the loader must be set too when the style has a background image.
 */
package com.cyrevan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.cyrevan.action.ActionContext;
import com.cyrevan.callback.ResponseCallback;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.ViewNode;

import java.util.Map;

public class SimpleView extends RelativeLayout implements ResponseCallback, DrViewElement {

    private static final String TAG = SimpleView.class.getCanonicalName();

    private Bitmap image = null;

    /**
     * Set when the first load is requested and never cleared, so the background image is requested
     * at most once per view, even after a failure.
     */
    private boolean imageRequested = false;

    private Bounds frame = new Bounds();

    private Map attributes = null;

    private SdkContext loader = null;

    private Object data = null;

    private ViewNode style = null;

    private String bindKey = null;

    /**
     * 建造函数
     */
    public SimpleView(Context context) {
        super(context);
    }

    /**
     * 运行Loadscript中的action，重新设置数据的时候需要调用这个。
     */
    @Override
    public final void runLoadScript() {
        // The action context stored under "loadscript" is restarted; a null attribute map or a
        // missing entry makes this a no-op.
        if (attributes != null) {
            ActionContext ac = (ActionContext) attributes.get("loadscript");
            if (ac != null) {
                ac.restart();
            }
        }
    }

    /**
     * 设置数据
     */
    @Override
    public final void setData(Object data) {
        // An equal value skips all work, so rebinding the same data reruns no load script; a null
        // value always passes this check.
        if (this.data != null && data != null && this.data.equals(data))
            return;
        this.data = data;
        // Only Map data reaches the children; e.g. for {"title": "Hi"}, a child with bind key
        // "title" gets "Hi" and restarts its load script, while a key that is missing or maps to
        // null leaves that child untouched.
        if (data instanceof Map) {
            Map d = (Map) data;
            for (int i = 0; i < this.getChildCount(); i++) {
                // Every child must implement DrViewElement, otherwise this cast throws.
                DrViewElement child = (DrViewElement) this.getChildAt(i);
                String key = child.getBindKey();
                if (key != null) {
                    Object dat = d.get(key);
                    if (dat != null) {
                        child.setData(dat);
                        child.runLoadScript();
                    }
                }
                /*
                 * 这种情况就是直接绑到父亲上的时候
				 */
                if ("*".equals(child.getBindKey())) {
                    // A child bound to "*" receives the whole map; if the map also holds a "*"
                    // entry, that value is set first and then replaced by the map.
                    child.setData(d);
                    child.runLoadScript();
                }
            }
        }
        // The view's own load script runs last, after every child has been updated.
        this.runLoadScript();
    }

    @Override
    public final Object getData() {
        return data;
    }

    @Override
    public final void setStyle(ViewNode style) {
        // An equal style is not reapplied, which avoids redundant work in DRUtil.applyViewStyle.
        if (this.style != null && style != null && this.style.equals(style))
            return;
        this.style = style;
        DRUtil.applyViewStyle(this, style);
    }

    @Override
    public final void refresh() {
        DRUtil.dispatchOrientation(this);
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        DownloadNotification.logError(TAG, "DRSimpleView request image failure:" + error);
    }

    @Override
    public void onSuccess(int statusCode, String url, Object response) {
        // Only a 200 status with a Bitmap response is kept, and invalidate then schedules a
        // redraw. Anything else is dropped, and because imageRequested stays set, the image is not
        // requested again.
        if (statusCode == 200 && response != null && response instanceof Bitmap) {
            image = (Bitmap) response;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a background image, RelativeLayout's own drawing is skipped. The first pass
        // requests the image with this view as callback, and later passes draw the bitmap into
        // bounds covering the whole canvas, from (0, 0) to its width and height.
        if (style.getBackground() != null && !TextUtils.isEmpty(style.getBackground().getImage())) {
            try {
                if (image == null) {
                    if (!imageRequested) {
                        loader.getStore().load(style.getBackground().getImage(), SimpleView.this);
                        imageRequested = true;
                    }
                } else {
                    DRUtil.drawTextureBitmap(style.getBackground(), canvas, new Bounds(0, 0, canvas.getWidth(), canvas.getHeight()), image);
                }
            } catch (Exception e) {
                // Any exception from requesting or drawing the image is logged here instead of
                // leaving onDraw.
                DownloadNotification.logError(TAG, "" + e);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public final ViewNode getStyle() {
        return style;
    }

    @Override
    public final void setBindKey(String bindKey) {
        this.bindKey = bindKey;
    }

    @Override
    public final String getBindKey() {
        return bindKey;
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
        return attributes;
    }

    @Override
    public final void setFrame(Bounds frame) {
        this.frame = frame;
        // Children are laid out only after this view's own layout rect has been updated.
        DRUtil.setLayoutRect(this, this.frame);

        DRUtil.layoutChildren(this);
    }

    @Override
    public final Bounds getFrame() {
        return frame;
    }
}
