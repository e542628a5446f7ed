/*
 * A FragmentContextView placed in a MusicFragment. Its visibility changes are redirected: instead
 * of changing its own visibility, it asks the top panel layout to show or hide panelView.
 */
package com.lanmerex.music.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.telegram.ui.Components.DialogsActivityTopPanelLayout
import org.telegram.ui.Components.FragmentContextView
import skin.support.widget.SkinCompatFrameLayout

class FragmentContextPanel(
    context: Context,
    fragment: MusicFragment,
    layout: SkinCompatFrameLayout,
    private val panelLayout: DialogsActivityTopPanelLayout,
    private val panelView: FrameLayout,
) :
    FragmentContextView(context, fragment, layout, false, null) {

    override fun setVisibility(visibility: Int) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both hide panelView. The view's own
        // visibility is not changed here.
        panelLayout.setViewVisible(panelView, visibility == View.VISIBLE)
    }

}
