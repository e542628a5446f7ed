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

    /** A filled circle of radius (0..0.5 of the drawable's size) in the theme colour of colorKey at alpha, shown while an emoji loads. */
    public static SvgHelper.SvgDrawable getCircleThumb(float radius, int colorKey, org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider, float alpha) {
        SvgHelper.SvgDrawable drawable = new SvgHelper.SvgDrawable();
        android.graphics.Path circle = new android.graphics.Path();
        circle.addCircle(drawable.width / 2, drawable.height / 2, drawable.width * radius, android.graphics.Path.Direction.CW);
        drawable.paths.add(circle);
        drawable.setColorKey(colorKey, resourcesProvider);
        drawable.colorAlpha = alpha;
        return drawable;
    }

    /**
     * The vector preview among a document's thumbs: the path thumb (type "j"), whose bytes hold
     * SVG path data, drawn 512 by 512 in the theme colour of colorKey at alpha; null without one.
     */
    public static SvgHelper.SvgDrawable getSvgThumb(java.util.ArrayList<org.telegram.tgnet.TLRPC.PhotoSize> thumbs, int colorKey, float alpha) {
        if (thumbs == null) {
            return null;
        }
        for (org.telegram.tgnet.TLRPC.PhotoSize size : thumbs) {
            if (size != null && "j".equals(size.type) && size.bytes != null && size.bytes.length > 0) {
                SvgHelper.SvgDrawable drawable = SvgHelper.parse("<svg viewBox=\"0 0 512 512\"><path d=\"" + new String(size.bytes, java.nio.charset.StandardCharsets.UTF_8) + "\"/></svg>");
                if (drawable != null) {
                    drawable.setColorKey(colorKey, null);
                    drawable.colorAlpha = alpha;
                }
                return drawable;
            }
        }
        return null;
    }
}
