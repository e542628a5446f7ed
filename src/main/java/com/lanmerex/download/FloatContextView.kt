/*
 * Ties this context view's visibility to its slot in the top panel. setVisibility shows or hides
 * the containing FrameLayout through the panel and never changes the view's own visibility.
 */
package com.lanmerex.download

import android.content.Context
import android.widget.FrameLayout
import org.telegram.ui.Components.DialogsActivityTopPanelLayout
import org.telegram.ui.Components.FragmentContextView

internal class FloatContextView(
    context: Context,
    activity: DownloadActivity,
    private val background: DialogsActivityTopPanelLayout,
    private val setBackground: FrameLayout,
    context2: FrameLayout?
) : FragmentContextView(context, activity, context2, false, null) {

    override fun setVisibility(visibility: Int) {
        background.setViewVisible(setBackground, visibility == VISIBLE)
    }
}
