/*
 * Makes this context view's visibility control its location slot in the top panel. setVisibility
 * asks the panel to show or hide that FrameLayout and leaves the view's own visibility unchanged.
 */
package com.lanmerex.download

import android.content.Context
import android.widget.FrameLayout
import org.telegram.ui.Components.DialogsActivityTopPanelLayout
import org.telegram.ui.Components.FragmentContextView

internal class PanelContextView(
    context: Context?,
    activity: DownloadActivity,
    private val background: DialogsActivityTopPanelLayout,
    private val setBackground: FrameLayout
) : FragmentContextView(context, activity, true) {

    override fun setVisibility(visibility: Int) {
        background.setViewVisible(setBackground, visibility == VISIBLE)
    }
}
