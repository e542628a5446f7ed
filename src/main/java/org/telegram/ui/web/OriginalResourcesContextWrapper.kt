/*
 * Serves resources, assets and theme from a supplied Resources object and delegates every other
 * call to the base context. Its theme is built from those resources and copies the base context's
 * theme attributes.
 */
package org.telegram.ui.web

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources

internal class OriginalResourcesContextWrapper(
    baseContext: Context,
    private val originalResources: Resources,
) : ContextWrapper(baseContext) {

    // Theme bound to the original resources, kept in sync with the base context's theme
    private val originalTheme = originalResources.newTheme().apply {
        setTo(baseContext.getTheme())
    }

    override fun getAssets(): AssetManager = originalResources.assets

    override fun getResources(): Resources = originalResources

    override fun getTheme(): Resources.Theme = originalTheme

    override fun setTheme(resid: Int) {
        super.setTheme(resid)
        // This runs after super, so the copy picks up the newly applied style. Without it,
        // getTheme would keep returning stale attributes.
        originalTheme.setTo(baseContext.getTheme())
    }
}
