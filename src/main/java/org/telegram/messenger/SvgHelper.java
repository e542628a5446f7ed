package org.telegram.messenger;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import org.telegram.ui.ActionBar.Theme;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small SVG pictures used as placeholders: the paths of an SVG file (its viewBox and each
 * {@code <path d="...">}) drawn filled with one theme colour at a given alpha.
 */
public class SvgHelper {

    private static final Pattern VIEW_BOX = Pattern.compile("viewBox\\s*=\\s*\"\\s*([-\\d.]+)[\\s,]+([-\\d.]+)[\\s,]+([-\\d.]+)[\\s,]+([-\\d.]+)\\s*\"");
    private static final Pattern PATH_DATA = Pattern.compile("<path[^>]*\\sd\\s*=\\s*\"([^\"]+)\"");

    /** Reads the SVG in a raw resource; null when it can't be read or holds no path. */
    public static SvgDrawable getDrawable(int rawRes) {
        try (InputStream stream = ApplicationLoader.applicationContext.getResources().openRawResource(rawRes)) {
            return parse(new String(stream.readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    static SvgDrawable parse(String svg) {
        SvgDrawable drawable = new SvgDrawable();
        Matcher box = VIEW_BOX.matcher(svg);
        if (box.find()) {
            drawable.width = Float.parseFloat(box.group(3));
            drawable.height = Float.parseFloat(box.group(4));
        }
        Matcher path = PATH_DATA.matcher(svg);
        while (path.find()) {
            Path p = PathParser.createPathFromPathData(path.group(1));
            if (p != null) {
                drawable.paths.add(p);
            }
        }
        return drawable.paths.isEmpty() ? null : drawable;
    }

    /** The paths of one SVG, scaled into the bounds (filling them, or centred keeping the aspect). */
    public static class SvgDrawable extends Drawable {
        final ArrayList<Path> paths = new ArrayList<>();
        float width = 512;
        float height = 512;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean aspectCenter;
        private int colorKey = -1;
        private Theme.ResourcesProvider resourcesProvider;
        float colorAlpha = 1f;
        private int alpha = 255;

        public void setAspectCenter(boolean value) {
            aspectCenter = value;
            invalidateSelf();
        }

        /** The theme colour the paths are filled with. */
        public void setColorKey(int key, Theme.ResourcesProvider resourcesProvider) {
            colorKey = key;
            this.resourcesProvider = resourcesProvider;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (bounds.isEmpty()) {
                return;
            }
            if (colorKey >= 0) {
                paint.setColor(Theme.getColor(colorKey, resourcesProvider));
            }
            paint.setAlpha((int) ((colorKey >= 0 ? colorAlpha255(paint.getColor()) : 255) * colorAlpha * alpha / 255f));
            float sx = bounds.width() / width;
            float sy = bounds.height() / height;
            canvas.save();
            if (aspectCenter) {
                float s = Math.max(sx, sy);
                canvas.translate(bounds.left + (bounds.width() - width * s) / 2, bounds.top + (bounds.height() - height * s) / 2);
                canvas.scale(s, s);
            } else {
                canvas.translate(bounds.left, bounds.top);
                canvas.scale(sx, sy);
            }
            for (Path path : paths) {
                canvas.drawPath(path, paint);
            }
            canvas.restore();
        }

        private static int colorAlpha255(int color) {
            return color >>> 24;
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) width;
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) height;
        }

        /** Sets the size the paths are laid out in (their viewBox), e.g. 512 by 512 for a sticker. */
        public void overrideWidthAndHeight(int w, int h) {
            width = w;
            height = h;
            invalidateSelf();
        }
    }
}
