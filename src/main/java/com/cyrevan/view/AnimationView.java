/*
 * Cycles through a list of images. setData takes a list of urls and asks the loader's store for
 * each, with this view as the callback. onSuccess puts each bitmap at every position its url holds
 * and starts the cycle on the first arrival. showNextFrame shows the next loaded frame and reposts
 * itself after the style's duration. setLoader must run before setData, and setStyle before the
 * first image arrives, since those steps read loader and style; stopAnimation cancels the pending
 * step.
 */
package com.cyrevan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyrevan.action.ActionContext;
import com.cyrevan.callback.ResponseCallback;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.BitmapFrame;
import com.cyrevan.view.assist.ViewNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 帧动画：数据为图片url列表，每张显示style的duration秒
 */
public final class AnimationView extends ImageView implements ResponseCallback, DrViewElement {

    private static final String TAG = AnimationView.class.getSimpleName();

    private Bounds frame = new Bounds();

    private Map attributes = null;

    private SdkContext loader = null;

    private Object data = null;

    private ViewNode style = null;

    private String bindKey = null;

    private List urls = new ArrayList();

    /**
     * Parallel to urls; a slot stays null until its image loads.
     */
    private BitmapFrame[] frames = new BitmapFrame[0];

    /**
     * -1 means no frame has been shown for the current list.
     */
    private int current = -1;

    /**
     * One shared Runnable, so removeCallbacks can cancel exactly the pending step.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public AnimationView(Context context) {
        super(context);
    }

    @Override
    public final void runLoadScript() {
        // Restarts the ActionContext stored under loadscript in attributes; without one nothing
        // happens.
        if (attributes != null) {
            ActionContext ac = (ActionContext) attributes.get("loadscript");
            if (ac != null) {
                ac.restart();
            }
        }
    }

    @Override
    public final void setData(Object data) {
        // Equal data is ignored, so images are not fetched again and the cycle keeps its place.
        if (this.data != null && data != null && this.data.equals(data))
            return;
        this.data = data;
        stopAnimation();
        // Anything that is not a List clears the animation, leaving no urls and no frames.
        urls = data instanceof List ? (List) data : new ArrayList();
        frames = new BitmapFrame[urls.size()];
        current = -1;
        for (Object url : urls) {
            // Each entry's toString is requested, and the result comes back through onSuccess or
            // onFailure.
            loader.getStore().loadImage(url.toString(), this);
        }
    }

    @Override
    public void onSuccess(int statusCode, String url, Object response) {
        // Drops failures, non-bitmaps and urls missing from the current list, such as late replies
        // for a list that setData has since replaced.
        if (statusCode != 200 || !(response instanceof Bitmap) || !urls.contains(url))
            return;
        // 同一url可出现多次：每个位置都填上
        for (int index = 0; index < urls.size(); index++) {
            if (url.equals(urls.get(index))) {
                BitmapFrame bitmapFrame = new BitmapFrame();
                bitmapFrame.bitmap = (Bitmap) response;
                bitmapFrame.index = index;
                frames[index] = bitmapFrame;
            }
        }
        // Starts the cycle only on the first arrival; later frames are picked up by steps already
        // scheduled.
        if (current < 0) {
            showNextFrame();
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        // A failed image leaves its slot null, and the cycle skips it.
        DownloadNotification.logError(TAG, "DRAnimationView request image failure:" + error);
    }

    /** 显示下一张已加载的图片，并在duration之后继续 */
    private void showNextFrame() {
        // Searches forward from current and wraps: with three slots and current 2, i = 1 looks at
        // (2 + 1 + 3) % 3 = 0, and from -1 it starts at slot 0. If no slot is loaded, the image
        // stays as it is.
        for (int i = 1; i <= frames.length; i++) {
            BitmapFrame next = frames[(current + i + frames.length) % frames.length];
            if (next != null) {
                current = next.index;
                setImageBitmap(next.bitmap);
                break;
            }
        }
        // Clearing first keeps at most one pending step, even when onSuccess and the timer both
        // call in.
        removeCallbacks(nextFrame);
        // Duration is in seconds: 1.5 gives 1500 ms, and any fractional millisecond is dropped.
        postDelayed(nextFrame, (long) (style.getDuration() * 1000));
    }

    public final void stopAnimation() {
        removeCallbacks(nextFrame);
    }

    @Override
    public final Object getData() {
        return data;
    }

    @Override
    public final void setStyle(ViewNode style) {
        // The same style is not applied twice.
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
        // Keeps the caller's Bounds object itself, so later edits to it show in getFrame but reach
        // the layout only through another setFrame.
        this.frame = frame;
        DRUtil.setLayoutRect(this, this.frame);
    }

    @Override
    public final Bounds getFrame() {
        return frame;
    }
}
