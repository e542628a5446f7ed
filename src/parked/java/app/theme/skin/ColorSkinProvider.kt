/*
 * Resolves color resources to the current theme colors for a skin engine, and returns null for any
 * resource whose type is not "color". getDrawable and getColorStateList first check the resource
 * type through getResourceTypeName2, then call getColor. getColor maps the resource entry name to
 * a theme key, and falls back to an extra-color lookup when the theme yields nothing or zero.
 * Resource types and entry names are cached per resource id, and wrapped color objects are cached
 * per color value, so repeated lookups skip resource queries. loadSkin hands this provider to the
 * skin engine as its callback.
 */
package app.theme.skin

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.util.SparseArray
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeColors

class ColorSkinProvider : SkinCallback {
    override fun loadSkin(
        context: Context,
        skinName: String
    ): String {
        // Passes this instance as the callback so the engine routes its lookups back here; the
        // skin name is returned unchanged.
        SkinEngine.getInstance().load(context.resources, context.packageName, skinName, this)
        return skinName
    }

    override fun getFallbackName(
        context: Context,
        skinName: String,
        resId: Int
    ): String? {
        return null
    }

    override fun getDrawable(context: Context, skinName: String, resId: Int): Drawable? {
        if (!isColorResource(context, resId)) {
            return null
        }
        val color = getColor(context, skinName, resId)
        if (color != null) {
            // Drawables are cached by color value rather than by resource id, so two resources
            // that resolve to the same color share one ColorDrawable; at most 100 are kept, with
            // least-recently-used eviction.
            if (colorDrawableCache.get(color) == null) {
                colorDrawableCache.put(color, ColorDrawable(color))
            }
            return colorDrawableCache.get(color)
        }
        return null
    }

    override fun getColor(context: Context, skinName: String, resId: Int): Int? {
        // Caching entry names by id saves a getResourceEntryName call on every later lookup of the
        // same resource.
        var resourceName = resourceNameCache.get(resId)
        if (resourceName == null) {
            resourceName = context.resources.getResourceEntryName(resId)
            if (resourceName != null) {
                resourceNameCache.put(resId, resourceName)
            }
        }

        var color: Int? = null

        if (resourceName != null) {
            // A key of -1 means the name matches no theme key, so color stays null and only the
            // extra lookup below can supply a value.
            val key = ThemeColors.stringKeyToInt(resourceName)
            if (key != -1) {
                color = Theme.getColor(key)
            }
            // A resolved 0 is treated the same as no color, so the extra lookup is tried; if that
            // also returns null, the original 0 or null is returned.
            if (color == null || color == 0) {
                val extraColor = Theme.getColorForExtra(resourceName)
                if (extraColor != null) {
                    return extraColor
                }
            }
        }
        return color
    }

    fun getResourceTypeName2(context: Context?, resId: Int): String? {
        var typeName: String? = null
        // Any exception, including a null context or an id the resources do not know, is swallowed
        // and yields null, which isColorResource reads as a non-color resource.
        try {
            typeName = resourceTypeCache.get(resId)
            if (typeName == null) {
                typeName = context!!.resources.getResourceTypeName(resId)
                if (typeName != null) {
                    resourceTypeCache.put(resId, typeName)
                }
            }
        } catch (ignore: Throwable) {
        }
        return typeName
    }

    override fun getColorStateList(
        context: Context,
        skinName: String,
        resId: Int
    ): ColorStateList? {
        if (!isColorResource(context, resId)) {
            return null
        }
        val color = getColor(context, skinName, resId)
        if (color != null) {
            // Cached per color value in the same way as the drawables, up to 100 entries.
            if (colorStateListCache.get(color) == null) {
                colorStateListCache.put(color, ColorStateList.valueOf(color))
            }
            return colorStateListCache.get(color)
        }
        return null
    }

    fun isColorResource(context: Context, resId: Int): Boolean {
        val colorStr = "color"
        val resType: String? = getResourceTypeName2(context, resId)
        return colorStr == resType
    }

    override fun getType(): Int {
        return 12
    }

    //for storage resource type
    private val resourceTypeCache: SparseArray<String> = SparseArray<String>()
    /**
     * Entries in both SparseArrays are keyed by resource id and are never evicted.
     */
    private val resourceNameCache: SparseArray<String> = SparseArray<String>()
    private val colorStateListCache =
        LruCache<Int, ColorStateList?>(100) //for storage ColorStateList
    private val colorDrawableCache =
        LruCache<Int, ColorDrawable>(100) //for storage ColorDrawable

    companion object
}
