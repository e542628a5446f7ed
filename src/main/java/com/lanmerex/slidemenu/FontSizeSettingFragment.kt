/*
 * Shows a FontSizeView as the content of a screen titled with the text size header.
 * createActionBar sets that title and a back arrow, and a click on id -1 closes the fragment.
 * createView makes the view fill the width and take its own height. onFragmentCreate only returns
 * the base class result.
 */
package com.lanmerex.slidemenu

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.history.FontSizeView
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BackDrawable
import org.telegram.ui.ActionBar.BaseFragment

class FontSizeSettingFragment : BaseFragment() {
    override fun createActionBar(context: Context): ActionBar {
        return super.createActionBar(context).apply {
            setTitle(LocaleController.getString(R.string.TextSizeHeader))
            setBackButtonDrawable(BackDrawable(false))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    when (id) {
                        -1 -> {
                            finishFragment()
                        }
                    }
                }
            })
        }
    }


    override fun createView(context: Context): View {
        // The view receives parentLayout together with the context.
        return FontSizeView(context, parentLayout).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Adds no setup of its own, so whether the fragment opens is decided by the base class alone.
     */
    override fun onFragmentCreate(): Boolean {
        return super.onFragmentCreate()
    }
}
