/*
 * Mutable holder that pairs a texture drawing mode, simple by default, with four inset values.
 */
package com.cyrevan.view.assist;

/**
 * 背景图纹理：类型与边距
 */
public final class BackgroundTexture {
    public TextureType type = TextureType.DRTextureSimple;
    public float x1;
    public float y1;
    public float x2;
    public float y2;
}
