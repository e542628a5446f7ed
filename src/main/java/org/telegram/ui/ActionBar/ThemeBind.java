/*
 * Re-applies theme colours to a view tree: every view in it that is Theme.Colorable updates its
 * colours.
 */
package org.telegram.ui.ActionBar;

import android.view.View;
import android.view.ViewGroup;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public final class ThemeBind {

    private ThemeBind() {
    }

    /** Updates root and its descendants; withRoot false skips root itself. */
    public static void updateTree(View root, boolean withRoot) {
        if (root == null) return;
        if (withRoot && root instanceof Theme.Colorable) {
            ((Theme.Colorable) root).updateColors();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateTree(group.getChildAt(i), true);
            }
        }
    }

    /** A colour taken from the theme (through a resources provider, if given). */
    public interface ColorSource {
        int get(Theme.ResourcesProvider resourcesProvider);
    }

    public static ColorSource of(int key) {
        return resourcesProvider -> Theme.getColor(key, resourcesProvider);
    }

    public static void textColor(TextView view, int key, Theme.ResourcesProvider resourcesProvider) {
        view.setTextColor(Theme.getColor(key, resourcesProvider));
    }

    public static void colorFilter(ImageView view, int key, Theme.ResourcesProvider resourcesProvider, PorterDuff.Mode mode) {
        view.setColorFilter(new PorterDuffColorFilter(Theme.getColor(key, resourcesProvider), mode));
    }

    /** Sets a selector drawable as view's background and tints it: background (if any) for the rest state, selector for the pressed one. */
    public static void selectorBackground(View view, Drawable drawable, ColorSource background, ColorSource selector, Theme.ResourcesProvider resourcesProvider) {
        if (selector != null) {
            Theme.setSelectorDrawableColor(drawable, selector.get(resourcesProvider), true);
        }
        if (background != null) {
            Theme.setSelectorDrawableColor(drawable, background.get(resourcesProvider), false);
        }
        view.setBackground(drawable);
    }

    /** Sets drawable as view's background, filled with the colour. */
    public static void fillBackground(View view, Drawable drawable, ColorSource color, Theme.ResourcesProvider resourcesProvider) {
        if (color != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color.get(resourcesProvider), PorterDuff.Mode.SRC_IN));
        }
        view.setBackground(drawable);
    }

    /** The theme colour with its alpha multiplied by alpha. */
    public static ColorSource multAlpha(int key, float alpha) {
        return resourcesProvider -> Theme.multAlpha(Theme.getColor(key, resourcesProvider), alpha);
    }

    public static void hintTextColor(TextView view, int key, Theme.ResourcesProvider resourcesProvider) {
        view.setHintTextColor(Theme.getColor(key, resourcesProvider));
    }

    public static void cursorColor(org.telegram.ui.Components.EditTextBoldCursor view, int key, Theme.ResourcesProvider resourcesProvider) {
        view.setCursorColor(Theme.getColor(key, resourcesProvider));
    }
    /** The second theme colour laid over the first (for a pressed selector over a background). */
    public static ColorSource blendOver(int keyBelow, int keyAbove) {
        return resourcesProvider -> Theme.blendOver(Theme.getColor(keyBelow, resourcesProvider), Theme.getColor(keyAbove, resourcesProvider));
    }

    public static void linkTextColor(TextView view, int key, Theme.ResourcesProvider resourcesProvider) {
        view.setLinkTextColor(Theme.getColor(key, resourcesProvider));
    }

    /** Tints a drawable shown by view with the theme colour. */
    public static void drawableColorFilter(View view, Drawable drawable, int key, Theme.ResourcesProvider resourcesProvider, PorterDuff.Mode mode) {
        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(key, resourcesProvider), mode));
        view.invalidate();
    }

    /** textColor in the app's theme. */
    public static void textColor(TextView view, int key) {
        textColor(view, key, null);
    }

    /** colorFilter in the app's theme. */
    public static void colorFilter(ImageView view, int key, PorterDuff.Mode mode) {
        colorFilter(view, key, null, mode);
    }

    public static void backgroundColor(View view, int key, Theme.ResourcesProvider resourcesProvider) {
        view.setBackgroundColor(Theme.getColor(key, resourcesProvider));
    }

    public static void hintTextColor(TextView view, ColorSource color, Theme.ResourcesProvider resourcesProvider) {
        view.setHintTextColor(color.get(resourcesProvider));
    }

    public static void textColor(org.telegram.ui.Components.AnimatedTextView view, int key, Theme.ResourcesProvider resourcesProvider) {
        view.setTextColor(Theme.getColor(key, resourcesProvider));
    }

    public static void textColor(org.telegram.ui.Components.AnimatedTextView view, ColorSource color, Theme.ResourcesProvider resourcesProvider) {
        view.setTextColor(color.get(resourcesProvider));
    }

    /** The selection's highlight colour of a text field. */
    public static void highlightColor(TextView view, ColorSource color, Theme.ResourcesProvider resourcesProvider) {
        view.setHighlightColor(color.get(resourcesProvider));
    }

    /** The selection handles' colour of a text field. */
    public static void editHandlesColor(org.telegram.ui.Components.EditTextBoldCursor view, int key, Theme.ResourcesProvider resourcesProvider) {
        view.setHandlesColor(Theme.getColor(key, resourcesProvider));
    }

    /** The underline colours of a text field: at rest, focused, with an error. */
    public static void lineColors(org.telegram.ui.Components.EditTextBoldCursor view, int key, int activeKey, int errorKey, Theme.ResourcesProvider resourcesProvider) {
        view.setLineColors(Theme.getColor(key, resourcesProvider), Theme.getColor(activeKey, resourcesProvider), Theme.getColor(errorKey, resourcesProvider));
    }
}
