/*
 * Holds a view's background settings. The color is a long, the image is a string that starts
 * empty, and the texture stays null until it is set. Each is read and written through plain
 * accessors.
 */
package com.cyrevan.view.assist;

public final class BackgroundStyle {
    private long color = 0L;
    private String image = "";
    private BackgroundTexture texture;

    public final long getColor() {
        return color;
    }
    public final void setColor(long color) {
        this.color = color;
    }
    public final String getImage() {
        return image;
    }
    public final void setImage(String image) {
        this.image = image;
    }
    public final BackgroundTexture getTexture() {
        return texture;
    }
    public final void setTexture(BackgroundTexture texture) {
        this.texture = texture;
    }
}
