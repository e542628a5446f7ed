/*
 * Implements Theme.ResourcesProvider. The only behavior of its own is getColor, which asks
 * ShareAlert.ShareSearchAdapter.getThemeColor; every other method forwards to
 * ResourcesProviderDefaults with this instance. The class has no fields, so any two instances
 * behave the same.
 */
package org.telegram.ui.Components;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import org.telegram.ui.ActionBar.ResourcesProviderDefaults;
import org.telegram.ui.ActionBar.Theme;

public final class ThemeResourcesDelegate implements Theme.ResourcesProvider {
    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public ColorFilter getAnimatedEmojiColorFilter() {
        return ResourcesProviderDefaults.getAnimatedEmojiColorFilter(this);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public int getColorOrDefault(int key) {
        // Resolved by ResourcesProviderDefaults with this provider passed in, so the defaults hold
        // a reference through which they can reach the getColor override below.
        return ResourcesProviderDefaults.getColorOrDefault(this, key);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public int getCurrentColor(int key) {
        return ResourcesProviderDefaults.getCurrentColor(this, key);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public Drawable getDrawable(String drawableKey) {
        return ResourcesProviderDefaults.getDrawable(this, drawableKey);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public Paint getPaint(String paintKey) {
        return ResourcesProviderDefaults.getPaint(this, paintKey);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public boolean hasGradientService() {
        return ResourcesProviderDefaults.hasGradientService(this);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public boolean isDark() {
        return ResourcesProviderDefaults.isDark(this);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public void setAnimatedColor(int key, int color) {
        // What happens to the key and color is up to the defaults; nothing is stored in this
        // object, which has no fields.
        ResourcesProviderDefaults.setAnimatedColor(this, key, color);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public void applyServiceShaderMatrix(int w, int h, float translationX, float translationY) {
        ResourcesProviderDefaults.applyServiceShaderMatrix(this, w, h, translationX, translationY);
    }

    @Override // org.telegram.ui.ActionBar.Theme.ResourcesProvider
    public final int getColor(int i) {
        // The int is passed unchanged as the theme key, so the result depends only on
        // getThemeColor and on no state here.
        return ShareAlert.ShareSearchAdapter.getThemeColor(i);
    }
}
