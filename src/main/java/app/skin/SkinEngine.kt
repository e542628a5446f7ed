/*
 * Resolves resources for the current skin. The app ships one skin, so a resource resolves to the
 * app's own (the theme colors are applied by Theme and the skin delegates).
 */
package app.skin

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object SkinEngine {
    /** The drawable resId of the current skin, or null when it does not exist. */
    @JvmStatic
    fun getDrawableCompat(context: Context, resId: Int): Drawable? =
        try {
            ContextCompat.getDrawable(context, resId)
        } catch (e: Exception) {
            null
        }
}
