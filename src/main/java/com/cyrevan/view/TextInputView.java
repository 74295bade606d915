/*
 * Editable text element whose data is its text: setData replaces the text, and getData reads back
 * whatever is there now, including the user's typing. setStyle applies the hint, input type, font
 * size and shared background styling from the ViewNode, and skips a style equal to the current
 * one.
 */
package com.cyrevan.view;

import android.content.Context;
import android.widget.EditText;

import com.cyrevan.action.ActionContext;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.ViewNode;

import java.util.Map;

/**
 * 输入框：数据为输入的文字
 */
public final class TextInputView extends EditText implements DrViewElement {

    private Bounds frame = new Bounds();

    private Map attributes = null;

    private SdkContext loader = null;

    private ViewNode style = null;

    private String bindKey = null;

    public TextInputView(Context context) {
        super(context);
    }

    @Override
    public final void runLoadScript() {
        // Restarts the loadscript ActionContext if attributes hold one.
        if (attributes != null) {
            ActionContext ac = (ActionContext) attributes.get("loadscript");
            if (ac != null) {
                ac.restart();
            }
        }
    }

    @Override
    public final void setData(Object data) {
        // Null becomes an empty field.
        this.setText(data == null ? "" : data.toString());
    }

    @Override
    public final Object getData() {
        // Returns the live contents, not the last value given to setData.
        return getText().toString();
    }

    @Override
    public final void setStyle(ViewNode style) {
        if (this.style != null && style != null && this.style.equals(style))
            return;
        this.style = style;
        this.setHint(style.getHint());
        // The input type controls the keyboard and how text is shown, for example as a password.
        this.setInputType(style.getInputType());
        // setTextSize with one argument reads the size as scaled pixels (sp).
        this.setTextSize(style.getFontSize());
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
        // Stores the given Bounds itself; the layout reflects it only as of this call.
        this.frame = frame;
        DRUtil.setLayoutRect(this, this.frame);
    }

    @Override
    public final Bounds getFrame() {
        return frame;
    }
}
