/*
 * Extension helpers for views and contexts. They resolve strings and resources with a fallback to
 * the application context, detach views, and open a BaseFragment in FragmentContainerActivity. The
 * fragment itself is handed over through MainEntranceHelper.fragmentMap under a timestamp key.
 * Only that key travels in the intent, so the receiving activity has to look the fragment up in
 * the map.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.slidemenu.FragmentContainerActivity

import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment

fun TypedArray.getStringFromArray(index: Int): String? {
    // A resource reference is localized through LocaleController, and a literal attribute value
    // falls back to getString.
    val resId = getResourceId(index, 0)
    if (resId != 0) {
        return LocaleController.getString(resId)
    } else {
        return getString(index)
    }
}

fun View.removeFromParent() {
    // A view with no parent, or with a parent that is not a ViewGroup, is left untouched.
    val parent = this.parent
    if (parent is ViewGroup) {
        parent.removeView(this)
    }
}

fun Context?.getColorCompat(resId: Int): Int {
    return ContextCompat.getColor(this ?: ApplicationLoader.getInstance().applicationContext, resId)
}

fun Context?.getDrawableCompat(resId: Int): Drawable? {
    return ContextCompat.getDrawable(this ?: ApplicationLoader.getInstance().applicationContext, resId)
}

fun Context?.openFragment(fragment: BaseFragment) {
    this.openFragmentWithDelegate(fragment, false)
}

/**
 * The receiver is not used, and the string always comes from LocaleController.
 */
fun Context?.getLocalizedString(resId: Int): String {
    return LocaleController.getString(resId)
}

fun Context?.openFragmentWithDelegate(fragment: BaseFragment, delegate: Boolean) {

    // The current time in milliseconds becomes the map key, which is then sent as the fragmentTag
    // extra.
    val uniqueKey = System.currentTimeMillis()
    MainEntranceHelper.fragmentMap[uniqueKey] = fragment

    val _context = this ?: ApplicationLoader.getInstance().applicationContext
    val intent = Intent(_context, FragmentContainerActivity::class.java).apply {
        // Records the fragment's simple class name on fragmentStack before the activity starts.
        MainEntranceHelper.fragmentStack.add(fragment.javaClass.simpleName)
        putExtra("fragmentTag", uniqueKey)
        if (delegate){
            putExtra("set_delegate", true)
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context. The application-context fallback always takes this path.
        if (_context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    _context.startActivity(intent)
    // The slide animation is applied only when the launch comes from an Activity.
    if (_context is Activity) {
        _context.overridePendingTransition(
                R.anim.swipe_slide_in_right,
                R.anim.swipe_slide_out_right
        )
    }
}
