package com.cyrevan.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrevan.action.ActionContext;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.JSInterface;
import com.cyrevan.view.assist.ViewNode;

import java.util.Map;

/**
 * 网页视图：数据为页面url，drsdk://的链接交给JSInterface执行
 */
public final class WebPageView extends WebView implements DrViewElement {

    private Bounds frame = new Bounds();

    private Map attributes = null;

    private SdkContext loader = null;

    private Object data = null;

    private ViewNode style = null;

    private String bindKey = null;

    public WebPageView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        final JSInterface bridge = new JSInterface(this);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the url was handled, so it does not try to load
                // the custom scheme; other urls return false and load normally.
                if (url.startsWith("drsdk://")) {
                    bridge.exec(url);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public final void runLoadScript() {
        if (attributes != null) {
            // Restarts the loadscript ActionContext when present.
            ActionContext ac = (ActionContext) attributes.get("loadscript");
            if (ac != null) {
                ac.restart();
            }
        }
    }

    @Override
    public final void setData(Object data) {
        // Setting the current url again does not reload the page.
        if (this.data != null && data != null && this.data.equals(data))
            return;
        this.data = data;
        // Null clears the stored url but leaves the current page on screen.
        if (data != null)
            this.loadUrl(data.toString());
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
        DRUtil.applyViewStyle(this, style);
    }

    @Override
    public final void refresh() {
        // WebView is a ViewGroup, so any DrViewElement children it holds get refresh.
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
        // Stores the Bounds object itself and lays the view out from it.
        this.frame = frame;
        DRUtil.setLayoutRect(this, this.frame);
    }

    @Override
    public final Bounds getFrame() {
        return frame;
    }
}
