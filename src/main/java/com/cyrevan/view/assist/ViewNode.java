/*
 * Represents one parsed view: its name, type, grouping flag and format, plus the child nodes,
 * named styles and event lists that the parser attaches. It extends TextStyle, so a node carries
 * its own style settings directly, while extra styles are kept by name. The child list exists from
 * construction. The style and event maps are created on first insert, so their getters can return
 * null.
 */
package com.cyrevan.view.assist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A node of the parsed view tree with its child views, named styles and events.
 */
final public class ViewNode extends TextStyle {

    private String name = "";
    private ViewType type;
    private boolean grouped = false;
    private ArrayList items;
    private String format = "";

    private ArrayList subviews = null;
    private Map events = null;
    private Map styles = null;

    public ViewNode() {
        this.subviews = new ArrayList();
    }

    /**
     * Appends in call order, so children keep the order in which the parser meets them. Duplicates
     * are allowed, and it always returns true.
     */
    final boolean addChild(final ViewNode node) {
        if (this.subviews == null) {
            this.subviews = new ArrayList();
        }
        this.subviews.add(node);
        return true;
    }

    /**
     * The first style stored under a key wins. A later one with the same key is dropped, and false
     * is returned.
     */
    final boolean addStyle(final TextStyle style, final String key) {
        if (this.styles == null) {
            this.styles = new HashMap();
        }
        if (this.styles.containsKey(key)) {
            return false;
        }
        this.styles.put(key, style);
        return true;
    }

    /**
     * Follows the same first-wins rule as addStyle. The list is stored by reference, so items
     * added to it later still show under the key.
     */
    final boolean addEvent(final ArrayList info, final String key) {
        if (this.events == null) {
            this.events = new HashMap();
        }
        if (this.events.containsKey(key)) {
            return false;
        }
        this.events.put(key, info);
        return true;
    }

    public final String getName() {
        return name;
    }
    public final void setName(String name) {
        this.name = name;
    }
    public final ViewType getType() {
        return type;
    }
    public final void setType(ViewType type) {
        this.type = type;
    }
    private boolean isGrouped() {
        return grouped;
    }
    public final void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }
    private ArrayList getItems() {
        return items;
    }
    private void setItems(ArrayList items) {
        this.items = items;
    }
    public final String getFormat() {
        return format;
    }
    public final void setFormat(String format) {
        this.format = format;
    }
    public final ArrayList getSubviews() {
        return subviews;
    }
    private void setSubviews(ArrayList subviews) {
        this.subviews = subviews;
    }
    /**
     * Null when no event has been added.
     */
    public final Map getEvents() {
        return events;
    }
    private void setEvents(Map events) {
        this.events = events;
    }
    private Map getStyles() {
        return styles;
    }
    private void setStyles(Map styles) {
        this.styles = styles;
    }
}
