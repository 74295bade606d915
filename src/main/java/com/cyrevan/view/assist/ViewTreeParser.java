/*
 * Turns JSON input into a tree of ViewNode objects under a root node. parse converts the input
 * with DRUtil.parseJson, then parseInto walks it recursively. Lists are flattened into the current
 * parent, each map becomes a node, and each key goes to a node field, child views, named style
 * groups, event lists or style attributes. Style attributes pass through applyAttribute and then
 * applyTextAttribute, which turn strings into colors, dimensions, bounds, alignment and font
 * decoration. Some attribute keys write process-wide settings in Config or PropertyStore, so
 * parsing has effects beyond the returned tree.
 */
package com.cyrevan.view.assist;

import android.graphics.Color;

import com.cyrevan.config.Config;
import com.cyrevan.storage.PropertyStore;
import com.cyrevan.util.DRUtil;
import com.cyrevan.util.Bounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 解析Json转换为View树
 */
public final class ViewTreeParser {
    /**
     * Null or an empty string gives null. Otherwise the root is a DRViewRoot named "root", even
     * when the parsed input adds no children.
     */
    public final ViewNode parse(final Object json) {
        if (json == null || json.equals("")) {
            return null;
        }

        final Object obj = DRUtil.parseJson(json);

        ViewNode root = new ViewNode();
        root.setType(ViewType.DRViewRoot);
        root.setName("root");
        parseInto(root, obj);
        return root;
    }

    /**
     * Children from a node's view key are attached to that node before the node itself is checked.
     * A node dropped for an unknown type therefore takes its subtree with it. Input that is
     * neither a list nor a map creates a node that is never attached.
     */
    private void parseInto(ViewNode parentNode, final Object obj) {
        if (obj instanceof ArrayList) {
            final ArrayList<?> array = (ArrayList<?>) obj;
            for (int i = 0; i < array.size(); i++) {
                parseInto(parentNode, array.get(i));
            }
            return;
        }
        ViewNode node = new ViewNode();
        if (obj instanceof Map<?, ?>) {
            Map<String, Object> dict = (Map<String, Object>) obj;
            Iterator<String> keys = dict.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = dict.get(key);

                if (key.equals("type")) {
                    node.setType(parseViewType(val.toString()));
                } else if (key.equals("name")) {
                    node.setName(val.toString());
                } else if (key.equals("grouped")) {
                    // Only the exact string true sets the flag, so True or 1 leaves it false.
                    node.setGrouped(val.toString().equals("true"));
                } else if (key.equals("content")) {
                    node.setContent(val);
                } else if (key.equals("format")) {
                    node.setFormat(val.toString());
                } else if (key.equals("view")) {
                    parseInto(node, val);
                } else if (key.equals("style")) {
                    parseStyleGroups(node, val);
                } else if (key.equals("event")) {
                    parseEvents(node, val);
                } else {
                    applyAttribute(node, key, val);
                }
            }
            // A known type keeps the node and DRViewUnknow drops it. A map with no type key leaves
            // the type null, which is not DRViewUnknow, so that node is still attached.
            if (node.getType() != ViewType.DRViewUnknow) {
                parentNode.addChild(node);
            }
        }
    }

    /**
     * Each entry is a named style whose value must be a map. Its keys are applied to a fresh
     * TextStyle, and if the name repeats on the node, addStyle keeps only the first.
     */
    private void parseStyleGroups(ViewNode node, final Object obj) {
        Map<String, Object> dict = (Map<String, Object>) obj;
        Iterator<String> keys = dict.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Map<String, Object> val = (Map<String, Object>)dict.get(key);

            TextStyle style = new TextStyle();
            Iterator<String> subkeys = val.keySet().iterator();
            while (subkeys.hasNext()) {
                String subkey = subkeys.next();
                Object subval = val.get(subkey);
                applyAttribute(style, subkey, subval);
            }
            node.addStyle(style, key);
        }
    }

    /**
     * Each key maps to a list of scripts, and each script is itself a list. Scripts that
     * buildEvent rejects are skipped.
     */
    private static void parseEvents(ViewNode node, final Object obj) {
        Map<String, Object> dict = (Map<String, Object>) obj;
        Iterator<String> keys = dict.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            ArrayList<Object> val = (ArrayList<Object>) dict.get(key);
            ArrayList<JsPayload> events = new ArrayList<JsPayload>();
            for (int i = 0; i < val.size(); i++) {
                ArrayList<Object> array = (ArrayList<Object>) val.get(i);
                JsPayload event = buildEvent(array);
                if (event != null) {
                    events.add(event);
                }
                // Runs on every pass, but only the first call with a non-empty list stores it, and
                // later calls fail on the existing key. Because that same list object is stored,
                // events appended afterwards still appear under the key.
                if (events.size() > 0)
                    node.addEvent(events, key);
            }

        }
    }

    /**
     * Element 0 is the event name. If element 1 is a map it becomes the params and items start at
     * element 2; otherwise items start at element 1. For example, ["open", {"id":1}, "a"] gives
     * params {id:1} and items ["a"], while ["open", {"id":1}] gives null items. Lists shorter than
     * two return null.
     */
    public static JsPayload buildEvent(final ArrayList<Object> script) {
        if (script.size() < 2) {
            return null;
        }
        JsPayload event = new JsPayload();
        event.setName((String)script.get(0));
        Object param1 = script.get(1);

        int start = 1;
        if (param1 instanceof Map<?, ?>) {
            event.setParams((Map<String, Object>) param1);
            start += 1;
        }
        if (script.size() > 0) {
            ArrayList<Object> items = null;
            if (script.size() > start) {
                items = new ArrayList<Object>();
                for (int i = start; i < script.size(); i++) {
                    items.add(script.get(i));
                }
            }
            event.setItems(items);
        } else {
            event.setItems(null);
        }
        return event;
    }

    /**
     * Every value is cast to String, so a non-string value throws ClassCastException. The shared
     * texture is attached as each key is read, so it is set only when the map has at least one
     * key. Unknown keys are ignored.
     */
    private BackgroundStyle parseBackground(final Object obj) {
        BackgroundStyle background = new BackgroundStyle();
        BackgroundTexture texture = new BackgroundTexture();

        Map<String, Object> dict = (Map<String, Object>) obj;
        Iterator<String> keys = dict.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            String val = (String) dict.get(key);
            if (key.equals("color")) {
                background.setColor(parseColor(val));
            } else if (key.equals("image")) {
                background.setImage(val);
            } else if (key.equals("type")) {
                texture.type = parseTextureType(val);
            } else if (key.equals("x1")) {
                texture.x1 = Float.parseFloat(val);
            } else if (key.equals("y1")) {
                texture.y1 = Float.parseFloat(val);
            } else if (key.equals("x2")) {
                texture.x2 = Float.parseFloat(val);
            } else if (key.equals("y2")) {
                texture.y2 = Float.parseFloat(val);
            }
            background.setTexture(texture);
        }

        return background;
    }

    /**
     * Color.parseColor returns an int ARGB value that widens to long here. A color string it does
     * not recognise throws IllegalArgumentException.
     */
    private static long parseColor(final String obj) {
        return Color.parseColor(obj);
    }

    // "width,color"
    private Timing parseBorder(final String obj) {
        // For example, "2,#FF0000" gives width 2 and that color. StringTokenizer skips empty
        // tokens, so "2,,#FF0000" also gives two parts, while "2" alone or three parts return
        // null.
        StringTokenizer st = new StringTokenizer(obj, ",");
        int i = 0;
        String[] strs = new String[st.countTokens()];
        while (st.hasMoreTokens()) {
            strs[i] = st.nextToken();
            i++;
        }
        if (strs.length != 2) {
            return null;
        }

        Timing border = new Timing();
        border.setWidth(Integer.parseInt(strs[0]));
        border.setColor(parseColor(strs[1]));
        return border;
    }

    /**
     * Returns false for keys it does not know. applyAttribute ignores that result, so unknown keys
     * are dropped silently.
     */
    private boolean applyTextAttribute(TextStyle style, String key, Object val) {
        if (key.equals("font-family")) {
            style.setFontFamily((String) val);
        } else if (key.equals("font-size")) {
            // font-size must arrive as a String, because a numeric value fails the cast.
            style.setFontSize(Integer.parseInt((String) val));
        } else if (key.equals("single-line")) {
            // toString lets both a Boolean and a string work, and parseBoolean accepts true in any
            // letter case.
            style.setSingleLine(Boolean.parseBoolean(val.toString()));
        } else if (key.equals("font-style")) {
            Range range = parseFontStyle(val);
            style.setFontDecoration(range);
        } else if (key.equals("color")) {
            style.setColor(parseColor((String)val));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Always returns true. Because the text keys are tried last, color here means the text color,
     * while color inside a background map means the background color.
     */
    private boolean applyAttribute(TextStyle style, String key, Object val) {

        if (key.equals("background")) {
            style.setBackground(parseBackground(val));
        } else if (key.equals("border")) {
            style.setBorder(parseBorder((String) val));
        } else if (key.equals("frame")) {
            style.setFrame(parseFrame((ArrayList<String>) val));
        } else if (key.equals("center")) {
            // Matches the exact string true, unlike vCenter below, which parseBoolean makes
            // case-insensitive.
            style.setCenter("true".equals(val.toString()));
        } else if (key.equals("padding")) {
            style.setPadding(parsePadding((ArrayList<String>) val));
        } else if (key.equals("radius")) {
            // A null value becomes an empty string, which Integer.parseInt rejects with
            // NumberFormatException. The same holds for line, duration and inputtype.
            style.setRadius(Integer.parseInt(val==null?"":val.toString()));
        } else if (key.equals("align")) {
            style.setAlign(parseAlign((String) val));
        } else if (key.equals("vCenter")) {
            style.vCenter = Boolean.parseBoolean(val.toString());
        } else if (key.equals("line")) {
            style.setLine(Integer.parseInt(val==null?"":val.toString()));
        } else if (key.equals("refreshUrl")) {
            style.setRefreshUrl((String) val);
        }else if (key.equals("duration")) {
            style.setDuration(Double.parseDouble(val==null?"":val.toString()));
        } else if (key.equals("hint")){
            style.setHint(val==null?"":val.toString());
        }else if (key.equals("inputtype")){
            style.setInputType(Integer.parseInt(val==null?"":val.toString()));
        } else if (key.equals("imagetime")) {
            // imagetime and reporttime overwrite static Config values, so they affect the whole
            // process, not just this node.
            if(val != null)
                Config.cacheExpireMs = Integer.parseInt(val.toString());
        } else if (key.equals("spacetime")) {
            // Written to PropertyStore rather than to the style, and an empty value is stored as
            // an empty string.
            PropertyStore.getInstance().writeProperty("modify_time", "modify_time_space", DRUtil.isEmpty(val) ? "":val.toString());
        } else if (key.equals("reporttime")) {
            if(val != null)
                Config.timeoutMs = Integer.parseInt(val.toString());
        } else {
            applyTextAttribute(style, key, val);
        }
        return true;
    }

    /**
     * left and right map to their alignments. Any other string gives center, and null throws
     * NullPointerException.
     */
    private static Align parseAlign(final String obj) {
        Align align = Align.DRAlignCenter;
        if (obj.equals("left")) {
            align = Align.DRAlignLeft;
        } else if (obj.equals("right")) {
            align = Align.DRAlignRight;
        }
        return align;
    }

    /**
     * Fills up to four values in order and leaves missing ones at zero, so ["10", "50%"] gives
     * Bounds(10, 0.5, 0, 0). A list longer than four throws ArrayIndexOutOfBoundsException.
     */
    public static Bounds parseFrame(final ArrayList<String> obj) {
        float[] vals = {0,0,0,0};
        for (int i = 0, s = obj.size(); i < s; i++) {
            vals[i] = parseDimension(obj.get(i));
        }
        return new Bounds(vals[0], vals[1], vals[2], vals[3]);
    }

    private static Bounds parsePadding(final ArrayList<String> obj) {
        float[] vals = {0,0,0,0};
        for (int i = 0, s = obj.size(); i < s; i++) {
            vals[i] = parseDimension(obj.get(i));
        }
        return new Bounds(vals[0], vals[1], vals[2], vals[3]);
    }

    // Plain numbers are returned as is; "n%" becomes a fraction, with 100% kept just below 1.
    private static float parseDimension(final String obj) {
        // Empty input gives 0. A leading minus is stripped and applied at the end: "-50%" becomes
        // 0.5, then -0.5, and "-100%" becomes 0.999999, then -0.999999. A lone "-" leaves an empty
        // string, and charAt throws.
        if (obj.length() == 0) {
            return 0;
        }
        boolean minus = false;
        String str = obj;
        float d;
        if (str.charAt(0) == '-') {
            minus = true;
            str = str.substring(1);
        }
        if (str.charAt(str.length() - 1) == '%') {
            d = Float.parseFloat(str.substring(0, str.length() - 1)) / 100;
            if (d == 1.0f) {
                d = 0.999999f;
            } else if (d == -1.0f) {
                d = -0.999999f;
            }
        } else {
            d = Float.parseFloat(str);
        }
        return minus ? -d : d;
    }

    /**
     * Keys missing from the map leave the Range defaults in place. style and the two color values
     * must be strings.
     */
    private Range parseFontStyle(final Object obj) {
        Range range = new Range();
        Map<String, Object> dict = (Map<String, Object>) obj;
        if (dict.get("style") != null) {
            range.setFontStyle(Integer.parseInt((String)dict.get("style")));
        }
        if (dict.get("delete-color") != null) {
            range.setDeleteColor(parseColor((String) dict.get("delete-color")));
        }
        if (dict.get("under-color") != null) {
            range.setUnderColor(parseColor((String) dict.get("under-color")));
        }
        if (dict.get("linewidth") != null) {
            Object ot = dict.get("linewidth");
            // linewidth may be a Double, Float or Integer. Any other type, Long included, is cast
            // to String and throws if it is not one.
            if (ot instanceof Double || ot instanceof Float || ot instanceof Integer) {
                range.setLineWidth(((Number)ot).floatValue());
            } else {
                range.setLineWidth(Float.parseFloat((String)ot));
            }
        }
        return range;
    }

    /**
     * x, y, xy and z each select a texture type, and any other string gives the simple texture.
     */
    private static TextureType parseTextureType(final String obj) {
        TextureType type = TextureType.DRTextureSimple;
        if (obj.equals("x")) {
            type = TextureType.DRTextureHorizontal;
        } else if (obj.equals("y")) {
            type = TextureType.DRTextureVertical;
        } else if (obj.equals("xy")) {
            type = TextureType.DRTextureFull;
        } else if (obj.equals("z")) {
            type = TextureType.DRTextureLoop;
        }
        return type;
    }

    /**
     * Any name not listed gives DRViewUnknow, which makes parseInto drop the node.
     */
    private static ViewType parseViewType(final String obj) {
        ViewType type = ViewType.DRViewUnknow;

        if (obj.equals("view")) {
            type = ViewType.DRViewSimple;
        } else if (obj.equals("text")) {
            type = ViewType.DRViewText;
        } else if (obj.equals("image")) {
            type = ViewType.DRViewImage;
        } else if (obj.equals("animation")) {
            type = ViewType.DRViewAnimation;
        } else if (obj.equals("media")) {
            type = ViewType.DRViewMedia;
        } else if (obj.equals("html")) {
            type = ViewType.DRViewHtml;
        } else if (obj.equals("table")) {
            type = ViewType.DRViewTable;
        } else if (obj.equals("section")) {
            type = ViewType.DRViewSection;
        } else if (obj.equals("cell")) {
            type = ViewType.DRViewCell;
        } else if (obj.equals("inter")) {
            type = ViewType.DRViewInterstitial;
        } else if (obj.equals("textfield")) {
            type = ViewType.DREditText;
        }

        return type;
    }
}
