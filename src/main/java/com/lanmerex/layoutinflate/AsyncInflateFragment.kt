/*
 * A fragment whose whole view is one layout. createView inflates the layout into a skinnable frame
 * (SkinCompatFrameLayout), which becomes the fragment's view and which pager screens
 * (BasePagerFragment) also use as the host of their empty view, and hands the layout's root to
 * onViewInflated, where the subclass binds its views; until then the subclass's bindings are null.
 * Subclasses that wrap createView get the frame back.
 */
package com.lanmerex.layoutinflate

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import org.telegram.ui.ActionBar.BaseFragment
import skin.support.widget.SkinCompatFrameLayout

abstract class AsyncInflateFragment @JvmOverloads constructor(
    @LayoutRes private val layoutId: Int,
    args: Bundle? = null,
) : BaseFragment(args) {

    /** Binds the inflated layout; called once for every view the fragment makes. */
    abstract fun onViewInflated(view: View)

    override fun createView(context: Context): View {
        val frame = SkinCompatFrameLayout(context)
        val view = LayoutInflater.from(context).inflate(layoutId, frame, false)
        frame.addView(view)
        fragmentView = frame
        onViewInflated(view)
        return frame
    }
}
