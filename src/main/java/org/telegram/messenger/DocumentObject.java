package org.telegram.messenger;

/** Placeholder pictures for documents and media while their real image loads. */
public class DocumentObject {

    /** The SVG of a raw resource filled with the theme colour of colorKey at alpha (0..1); null when unreadable. */
    public static SvgHelper.SvgDrawable getSvgThumb(int resId, int colorKey, float alpha) {
        SvgHelper.SvgDrawable drawable = SvgHelper.getDrawable(resId);
        if (drawable != null) {
            drawable.setColorKey(colorKey, null);
            drawable.colorAlpha = alpha;
        }
        return drawable;
    }
}
