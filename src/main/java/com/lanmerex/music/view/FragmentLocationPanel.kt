/*
 * A FragmentContextView for a MusicFragment, built with the true flag. It forwards show or hide
 * requests to the top panel layout for panelView.
 */
package com.lanmerex.music.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import org.telegram.ui.Components.DialogsActivityTopPanelLayout
import org.telegram.ui.Components.FragmentContextView

class FragmentLocationPanel(
    context: Context,
    fragment: MusicFragment,
    private val panelLayout: DialogsActivityTopPanelLayout,
    private val panelView: FrameLayout,
): FragmentContextView(context, fragment, true){


    override fun setVisibility(visibility: Int) {
        // The super method is not called, so only panelView's state in panelLayout changes. Any
        // value other than VISIBLE hides it.
        panelLayout.setViewVisible(panelView, visibility == View.VISIBLE)
    }

}
