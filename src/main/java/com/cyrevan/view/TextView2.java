/*
 * A TextView that shows bound data as text under a ViewNode style. setStyle turns alignment, font
 * size, colour, decoration bits and padding into TextView settings. setData can run the style's
 * format through the loader's interpolate before setting the text. When the style frame has no
 * width or height, alignParent pins the view within its RelativeLayout parent. A background image
 * is loaded on the first draw, and setStyle must come before setData, setFrame and drawing, with
 * setLoader also first when a format or background image is used.
 */
package com.cyrevan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevan.action.ActionContext;
import com.cyrevan.callback.ResponseCallback;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.config.Config;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.Align;
import com.cyrevan.view.assist.FontStyle;
import com.cyrevan.view.assist.ViewNode;

import java.util.Map;

public class TextView2 extends TextView implements ResponseCallback, DrViewElement {

    private static final String TAG = TextView2.class.getSimpleName();

    private Bounds frame = new Bounds();

    private Map attributes = null;

    private SdkContext loader = null;

    private Object data = null;

    private ViewNode style = null;

    private String bindKey = null;

    private Bitmap image = null;

    /**
     * Set on the first background request and never reset, so the image is requested at most once
     * per view.
     */
    private boolean imageRequested = false;

    /**
     * Instantiates a new text view2.
     *
     * @param context 参数
     */
    public TextView2(Context context) {
        super(context);
    }

    /**
     * 运行Loadscript中的action，重新设置数据的时候需要调用这个。
     */
    @Override
    public final void runLoadScript() {
        if (attributes != null) {
            ActionContext ac = (ActionContext) attributes.get("loadscript");
            if (ac != null) {
                ac.restart();
            }
        }
    }

    /**
     * 设置数据。
     */
    @Override
    public final void setData(Object data) {
        // The comparison is made against the stored value, which after formatting is the
        // interpolated result and not the raw input.
        if (this.data != null && data != null && this.data.equals(data))
            return;
        this.data = data;
        // With a non-empty format, the stored data becomes loader.interpolate(format, this), so
        // getData returns the formatted value; otherwise the input is kept as it is.
        if (style.getFormat() != null && !style.getFormat().equals("")) {
            this.data = loader.interpolate(style.getFormat(), this);
        }
        // The stored value must be non-null here, because its toString becomes the displayed text.
        this.setText(this.data.toString());
        // A style frame with zero width or height makes the view align itself in its parent,
        // although alignParent acts only when the width is zero.
        if (style.getFrame().width == 0 || style.getFrame().height == 0)
            alignParent();
    }

    @Override
    public final Object getData() {
        return data;
    }

    @Override
    public final void setStyle(ViewNode style) {
        if (this.style != null && style != null && this.style.equals(style))
            return;
        this.style = style;

        // Left maps to LEFT and center to CENTER, and any other value falls through to RIGHT.
        // vCenter adds CENTER_VERTICAL to left or right only.
        if (Align.DRAlignLeft == this.style.getAlign()) {
            this.setGravity(!this.style.vCenter ? Gravity.LEFT : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
        } else if (this.style.getAlign() == Align.DRAlignCenter) {
            this.setGravity(Gravity.CENTER);
        } else {
            this.setGravity(!this.style.vCenter ? Gravity.RIGHT : (Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }
        this.setEllipsize(TruncateAt.END);
        // The single-line setting is applied only when the style has no background image.
        if (this.style.getBackground() == null || TextUtils.isEmpty(this.style.getBackground().getImage())) {
            this.setSingleLine(this.style.isSingleLine());
        }
        this.setTextSize(this.style.getFontSize());
        this.setTextColor((int) this.style.getColor());

        // Each decoration is a bit in getFontStyle, tested with a mask, so a value with both the
        // underline and bold bits turns on both. These paint flags are only ever switched on here,
        // so a later style without them keeps the earlier ones.
        if (this.style.getFontDecoration() != null) {
            if ((this.style.getFontDecoration().getFontStyle() & FontStyle.DRFontUnderLine.getValue()) > 0) {
                this.getPaint().setUnderlineText(true);
            }
            if ((this.style.getFontDecoration().getFontStyle() & FontStyle.DRFontDELETE.getValue()) > 0) {
                this.getPaint().setStrikeThruText(true);
            }
            if ((this.style.getFontDecoration().getFontStyle() & FontStyle.DRFontBold.getValue()) > 0) {
                this.getPaint().setFakeBoldText(true);
            }
        }

        DRUtil.applyViewStyle(this, style);

        // Padding values are scaled by Config.scale and truncated, e.g. 4 at scale 1.5 gives 6
        // pixels. Because they are set after applyViewStyle, they replace any padding that call
        // sets.
        this.setPadding((int) (this.style.getPadding().top * Config.scale),
                (int) (this.style.getPadding().left * Config.scale),
                (int) (this.style.getPadding().height * Config.scale),
                (int) (this.style.getPadding().width * Config.scale));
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
        this.frame = frame;
        DRUtil.setLayoutRect(this, this.frame);
        // A zero width or height in either the style frame or the new frame triggers parent
        // alignment.
        if (style.getFrame().width == 0 || style.getFrame().height == 0 || frame.width == 0 || frame.height == 0)
            alignParent();
    }

    @Override
    public final Bounds getFrame() {
        return frame;
    }

    @Override
    public void onFailure(int statusCode, Throwable error) {
        DownloadNotification.logError(TAG, "DRTextView request image failure:" + error);
    }

    @Override
    public void onSuccess(int statusCode, String url, Object response) {
        // Only a 200 status with a Bitmap response is kept, and invalidate then redraws with the
        // background.
        if (statusCode == 200 && response != null && response instanceof Bitmap) {
            image = (Bitmap) response;
            invalidate();
        }
    }

    /**
     * Pins the view to its RelativeLayout parent according to the style alignment, but only when
     * the style frame's width is zero; a zero height alone does nothing. The layout params must be
     * RelativeLayout.LayoutParams, or the cast throws.
     */
    private void alignParent() {
        if (style.getFrame().width == 0) {
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) this.getLayoutParams();
            if (style.getAlign() == Align.DRAlignRight) {
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // The style frame's left, truncated to int and then scaled, is used as the right
                // margin; e.g. left 10 at scale 1.5 gives 15 pixels.
                rp.rightMargin = (int) ((int) style.getFrame().left * Config.scale);
                this.setLayoutParams(rp);
            } else if (style.getAlign() == Align.DRAlignCenter) {
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                this.setLayoutParams(rp);
            } else {
                // Left alignment, or any other unmatched value, pins the view to the parent's left
                // edge with the same scaled margin.
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rp.leftMargin = (int) ((int) style.getFrame().left * Config.scale);
                this.setLayoutParams(rp);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On the first draw with a background image, the image is requested with this view as
        // callback. Once it is loaded, the bitmap fills the measured bounds and super.onDraw
        // paints the text on top of it.
        if (style.getBackground() != null && !TextUtils.isEmpty(style.getBackground().getImage())) {
            if (image == null) {
                if (!imageRequested) {
                    loader.getStore().load(style.getBackground().getImage(), TextView2.this);
                    imageRequested = true;
                }
                // 背景图片加载完成之前不绘制文字
                return;
            } else {
                DRUtil.drawTextureBitmap(style.getBackground(), canvas, new Bounds(0, 0, getMeasuredWidth(), getMeasuredHeight()), image);
            }
        }
        super.onDraw(canvas);
    }
}
