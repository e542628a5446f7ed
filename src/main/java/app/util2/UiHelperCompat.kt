/*
 * Resource look-ups that also work without a screen's context: a null context falls back to the
 * application context. Callers reach them as UiHelper.getDrawableCompat / getColorCompat.
 */
package app.util2

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import org.telegram.messenger.ApplicationLoader

object UiHelper {
    @JvmStatic
    fun getDrawableCompat(context: Context?, resId: Int): Drawable? =
        ContextCompat.getDrawable(context ?: ApplicationLoader.applicationContext, resId)

    @JvmStatic
    fun getColorCompat(context: Context?, resId: Int): Int =
        ContextCompat.getColor(context ?: ApplicationLoader.applicationContext, resId)

    /** The string at index of a styled-attribute array (a resource string through LocaleController). */
    @JvmStatic
    fun getStringFromArray(array: android.content.res.TypedArray, index: Int): String? {
        val resId = array.getResourceId(index, 0)
        return if (resId != 0) org.telegram.messenger.LocaleController.getString(resId) else array.getString(index)
    }

    /** Takes view out of its parent ViewGroup; a view without one is left alone. */
    @JvmStatic
    fun removeFromParent(view: android.view.View) {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
    }

    /** The app string resId in the chosen language (LocaleController); context is not needed. */
    @JvmStatic
    fun getLocalizedString(context: Context?, resId: Int): String =
        org.telegram.messenger.LocaleController.getString(resId)

    /**
     * Presents [fragment] on the given screen when it is the launch activity, else on the last
     * registered one; nothing happens when no launch activity is there.
     */
    @JvmStatic
    fun openFragment(context: Context?, fragment: org.telegram.ui.ActionBar.BaseFragment) {
        val host = context as? launch.ILaunchActivity ?: com.lanmerex.common.MainEntranceHelper.getILaunchActivity() ?: return
        host.presentFragment(fragment)
    }
}
