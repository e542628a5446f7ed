/*
 * Finishes hiding the play history panel once its animator ends, removing the view from layout and
 * setting the panel's arrow to point down.
 */
package com.lanmerex.slidemenu

import android.animation.Animator
import android.view.View
import org.telegram.messenger.R

class PlayHistoryHideListener(private val playHistoryView: View,
                              private val slideMenuView: SlideMenuView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        playHistoryView.visibility = View.GONE
        // Clearing the offset lets the view reappear at its laid-out position.
        playHistoryView.translationY = 0f
        slideMenuView.binding.layoutRecentPlay.playHistoryArrow.setImageResource(R.drawable.black_arrow_down)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
