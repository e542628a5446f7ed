/*
 * Builds a bottom sheet that installs an empty skinnable frame as its custom view at construction.
 * It then inflates layout resId through OkLayoutInflater into that frame. Subclasses receive the
 * inflated root in onViewInflated.
 */
package app.disk.api

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lanmerex.layoutinflate.OkLayoutInflater
import org.telegram.ui.ActionBar.BottomSheet
import skin.support.widget.SkinCompatFrameLayout

abstract class BaseInflatedBottomSheet(
    private val resId: Int,
    private val context: Context,
) : BottomSheet(context, true) {
    private val okLayoutInflater by lazy {
        OkLayoutInflater(context)
    }

    private var emptyView = SkinCompatFrameLayout(context)

    init {
        setCustomView(emptyView)
        inflateContent()
    }

    fun inflateContent() {
        // The callback attaches the root to the placeholder at full size before handing it to the
        // subclass.
        okLayoutInflater.inflate(resId, null) {
            emptyView.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            onViewInflated(it)
        }
    }

    abstract fun onViewInflated(view: View)
}
