/*
 * Names the kinds of element a view tree can hold, from the root and plain views to text, media,
 * tables, cells and editable text.
 */
package com.cyrevan.view.assist;

public enum ViewType {
    DRViewRoot,
    DRViewUnknow,
    DRViewSimple,
    DRViewText,
    DRViewImage,
    DRViewAnimation,
    DRViewMedia,
    DRViewHtml,
    DRViewTable,
    DRViewSection,
    DRViewCell,
    DRViewInterstitial,
    DREditText
}
