/*
 * Contract for bound view elements: each holds data, a ViewNode style, a bind key, a loader, an
 * attribute map and a frame, and can restart its load script or refresh itself.
 */
package com.cyrevan.view;

import com.cyrevan.engine.SdkContext;
import com.cyrevan.util.Bounds;
import com.cyrevan.view.assist.ViewNode;

import java.util.Map;

public interface DrViewElement {
    void runLoadScript();

    /**
     * 设置数据
     */
    void setData(Object data);

    Object getData();

    void setStyle(ViewNode style);

    ViewNode getStyle();

    void setBindKey(String bindKey);

    String getBindKey();

    void setLoader(SdkContext loader);

    SdkContext getLoader();

    void setAttributes(Map attributes);

    Map getAttributes();

    void setFrame(Bounds frame);

    Bounds getFrame();

    void refresh();
}
