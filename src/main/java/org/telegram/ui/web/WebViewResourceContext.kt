/*
 * Gives a context the hosting activity's originalResources, but only when that activity is a
 * BasePermissionsActivity. Any other context is returned unchanged.
 */
package org.telegram.ui.web

import android.content.Context
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.BasePermissionsActivity

object WebViewResourceContext {
    @JvmStatic
    fun wrap(context: Context): Context {
        // A context that is already wrapped comes back as-is, so repeated calls never stack
        // wrappers.
        if (context is OriginalResourcesContextWrapper) return context
        val activity = AndroidUtilities.findActivity(context)
        if (activity !is BasePermissionsActivity) return context
        return OriginalResourcesContextWrapper(
            baseContext = context,
            originalResources = activity.originalResources,
        )
    }
}
