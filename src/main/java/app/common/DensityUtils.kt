package app.common

import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.ApplicationLoader

/**
 * Density conversions for code that lays views out in pixels: dp values to whole (dp, dpi,
 * dpInt) or fractional (dpFloat, dpf, getDpFloat) pixels, and sp values to pixels.
 */
object DensityUtils {

    @JvmStatic
    fun dp(value: Int): Int = AutoSizeEtx.dp(value.toFloat())

    @JvmStatic
    fun dp(value: Float): Int = AutoSizeEtx.dp(value)

    @JvmStatic
    fun dpi(value: Int): Int = AutoSizeEtx.dp(value.toFloat())

    @JvmStatic
    fun dpi(value: Float): Int = AutoSizeEtx.dp(value)

    @JvmStatic
    fun dpInt(value: Float): Int = AutoSizeEtx.dp(value)

    @JvmStatic
    fun dpFloat(value: Int): Float = AutoSizeEtx.dpf2(value.toFloat())

    @JvmStatic
    fun dpFloat(value: Float): Float = AutoSizeEtx.dpf2(value)

    @JvmStatic
    fun dpf(value: Int): Float = AutoSizeEtx.dpf2(value.toFloat())

    @JvmStatic
    fun dpf(value: Float): Float = AutoSizeEtx.dpf2(value)

    @JvmStatic
    fun getDpFloat(value: Int): Float = AutoSizeEtx.dpf2(value.toFloat())

    @JvmStatic
    fun getDpFloat(value: Float): Float = AutoSizeEtx.dpf2(value)

    /** sp to whole pixels, following the user's font scale. */
    @JvmStatic
    fun sp(value: Int): Int {
        val metrics = ApplicationLoader.applicationContext.resources.displayMetrics
        return Math.round(value * metrics.scaledDensity)
    }

    /** This many dp in whole pixels, the form the PP bot guide takes its offsets in. */
    @JvmStatic
    fun get16dp(value: Int): Int = dp(value)
}

/** This many dp in fractional pixels, e.g. `8.dp` as a paint's text size. */
val Int.dp: Float
    get() = AutoSizeEtx.dpf2(this.toFloat())
