package statusbar

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Edge-to-edge system bars for an activity: the content is drawn under transparent status and
 * navigation bars, and applySystemBarInsets pads the content back out of them.
 */
object StatusBarHelper {

    @Suppress("DEPRECATION")
    fun enableEdgeToEdge(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    fun of(activity: Activity): Bars = Bars(activity)

    /** Puts the activity's bars back as the theme has them. */
    @Suppress("DEPRECATION")
    fun removeStatusBar(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).inv()
    }

    /** The content view keeps clear of the system bars. */
    fun applySystemBarInsets(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val child = content.getChildAt(0) ?: return
        child.fitsSystemWindows = true
        child.requestApplyInsets()
    }

    class Bars internal constructor(private val activity: Activity) {
        /** 1 is a fully transparent bar, 0 an opaque black one. */
        fun statusBarAlpha(alpha: Float): Bars {
            activity.window.statusBarColor = Color.argb(((1f - alpha) * 255).toInt(), 0, 0, 0)
            return this
        }

        fun navigationBarAlpha(alpha: Float): Bars {
            activity.window.navigationBarColor = Color.argb(((1f - alpha) * 255).toInt(), 0, 0, 0)
            return this
        }

        /** Dark status bar icons for a light page. */
        @Suppress("DEPRECATION")
        fun light(light: Boolean): Bars {
            val decor = activity.window.decorView
            decor.systemUiVisibility = if (light) {
                decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            return this
        }

        /** Dark navigation bar buttons for a light page. */
        @Suppress("DEPRECATION")
        fun darkNav(dark: Boolean): Bars {
            val decor = activity.window.decorView
            decor.systemUiVisibility = if (dark) {
                decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
            return this
        }
    }
}
