/*
 * A fragment whose whole view is one layout. createView inflates the layout, makes its root the
 * fragment's view and hands it to onViewInflated, where the subclass binds its views; until then
 * the subclass's bindings are null. Subclasses that wrap createView get the layout's root back.
 */
package com.lanmerex.layoutinflate

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import org.telegram.ui.ActionBar.BaseFragment

abstract class AsyncInflateFragment @JvmOverloads constructor(
    @LayoutRes private val layoutId: Int,
    args: Bundle? = null,
) : BaseFragment(args) {

    /** Binds the inflated layout; called once for every view the fragment makes. */
    abstract fun onViewInflated(view: View)

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(layoutId, FrameLayout(context), false)
        fragmentView = view
        onViewInflated(view)
        return view
    }
}
