/*
 * Describes one native action by name, parameter map and item list; JSInterface builds these
 * through ViewTreeParser and hands them to ActionContext.create. The map and list start null, and
 * the setters keep the references they are given.
 */
package com.cyrevan.view.assist;

import java.util.ArrayList;
import java.util.Map;

/**
 * 原生sdk动作描述。
 */
public final class JsPayload {

    private String name = "";
    private Map params;
    private ArrayList items;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Map getParams() {
        return this.params;
    }

    public final void setParams(Map params) {
        this.params = params;
    }

    public final ArrayList getItems() {
        return this.items;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }
}
