/*
 * Carries the visual and input settings that a view and its named styles share: background,
 * border, frame, padding, corner radius, alignment, font, text color, content, hint, input type,
 * duration and refresh URL. The view tree parser fills it one key at a time, so any setting
 * missing from the input keeps the default written here. Every field is private and used through
 * accessors, except vCenter, which the parser assigns directly.
 */
package com.cyrevan.view.assist;

import android.graphics.Color;
import android.text.InputType;

import com.cyrevan.util.Bounds;

public class TextStyle {
    /**
     * Created up front so getBackground returns an object even when the input has no background
     * key. setBackground can still replace it.
     */
    private BackgroundStyle background = new BackgroundStyle();
    /**
     * Stays null unless a border is set. The parser also stores null here when the border string
     * does not split into exactly two parts.
     */
    private Timing border = null;
    private boolean center = false;
    /**
     * Null until a frame is set, unlike padding, which starts as four zeros.
     */
    private Bounds frame;
    private Bounds padding = new Bounds(0, 0, 0, 0);
    private int radius = 0;
    /**
     * Public and written directly by the parser, since it has no accessors.
     */
    public boolean vCenter = false;
    private Align align;
    private String fontFamily; // 字体名称
    private int fontSize = 12; // 字体大小
    /**
     * @brief 单行显示
     */
    private boolean singleLine = true;

    /**
     * @brief 字体装饰器
     */
    private Range fontDecoration;

    private int line = 0;
    /**
     * Color.BLACK is an int color value that widens to float here. The parser passes the long from
     * parseColor, which also widens to float.
     */
    private float color = Color.BLACK; // 字体颜色("color")
    /**
     * Set to the parsed value as is, so its runtime type depends on the input.
     */
    private Object content;

    private String hint = "";

    /**
     * Defaults to plain text input. The parser stores the raw integer from the inputtype key.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;

    private double duration = 0.0;

    private String refreshUrl = "";

    public final String getHint() {
        return hint;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final int getInputType() {
        return inputType;
    }

    public final void setInputType(int inputType) {
        this.inputType = inputType;
    }
    public final BackgroundStyle getBackground() {
        return background;
    }
    public final void setBackground(BackgroundStyle background) {
        this.background = background;
    }
    public final Timing getBorder() {
        return border;
    }
    public final void setBorder(Timing border) {
        this.border = border;
    }
    public final boolean isCenter() {
        return center;
    }
    public final void setCenter(boolean center) {
        this.center = center;
    }
    public final Bounds getFrame() {
        return frame;
    }
    public final void setFrame(Bounds frame) {
        this.frame = frame;
    }
    public final Bounds getPadding() {
        return padding;
    }
    public final void setPadding(Bounds padding) {
        this.padding = padding;
    }
    public final int getRadius() {
        return radius;
    }
    public final void setRadius(int radius) {
        this.radius = radius;
    }
    public final Align getAlign() {
        return align;
    }
    public final void setAlign(Align align) {
        this.align = align;
    }
    private String getFontFamily() {
        return fontFamily;
    }
    public final void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }
    public final int getFontSize() {
        return fontSize;
    }
    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
    public final boolean isSingleLine() {
        return singleLine;
    }
    public final void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }
    public final Range getFontDecoration() {
        return fontDecoration;
    }
    public final void setFontDecoration(Range fontDecoration) {
        this.fontDecoration = fontDecoration;
    }
    private int getLine() {
        return line;
    }
    public final void setLine(int line) {
        this.line = line;
    }
    public final float getColor() {
        return color;
    }
    public final void setColor(float color) {
        this.color = color;
    }
    public final Object getContent() {
        return content;
    }
    public final void setContent(Object content) {
        this.content = content;
    }
    public final double getDuration() {
        return duration;
    }
    public final void setDuration(double duration) {
        this.duration = duration;
    }
    public final String getRefreshUrl() {
        return refreshUrl;
    }
    public final void setRefreshUrl(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }
}
