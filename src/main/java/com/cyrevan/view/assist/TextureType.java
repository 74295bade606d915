/*
 * Chooses how DRUtil.drawTextureBitmap places a background image inside its bounds.
 */
package com.cyrevan.view.assist;

/**
 * 背景图的绘制方式：拉伸、横向平铺、纵向平铺、全平铺、按边距拉伸
 */
public enum TextureType {
    DRTextureSimple,
    DRTextureHorizontal,
    DRTextureVertical,
    DRTextureFull,
    DRTextureLoop
}
