/*
 * Drives the reveal of a risk row. When the animation starts, an unsafe item reports its score to
 * the optional listener after 500 ms. When it ends, the spinner is replaced by a risk or safe
 * icon.
 */
package com.lanmerex.TmExApp.ui.security

import android.animation.Animator
import android.view.View
import app.privacy.ItemPrivacyDetectionModel
import com.lanmerex.TmExApp.ui.security.PrivacyDetectionActivity.PrivacyRuleAdapter
import org.telegram.messenger.R

class RiskIconAnimatorListener(
    private val item: ItemPrivacyDetectionModel,
    private val holder: PrivacyRuleAdapter.RiskViewHolder,
    private val listener: PrivacyRuleAdapter.OnScoreChangedListener?
) : Animator.AnimatorListener {

    /**
     * The background is set the same way for safe and unsafe rows; only the icon depends on
     * isSafe.
     */
    override fun onAnimationEnd(animation: Animator) {
        holder.riskIcon.visibility = View.VISIBLE
        holder.itemView.setBackgroundResource(R.drawable.detect_no_risk)
        holder.progressView.visibility = View.GONE
        if (!item.isSafe) {
            holder.riskIcon.setImageResource(R.drawable.detect_risk)
        } else {
            holder.riskIcon.setImageResource(R.drawable.detect_safe)
        }
    }

    /**
     * Safe items never report a score. With a null listener the delayed post still runs but does
     * nothing.
     */
    override fun onAnimationStart(animation: Animator) {
        if (!item.isSafe) {
            holder.riskIcon.postDelayed({
                listener?.onScoreChanged(item.scoreValue)
            }, 500)
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
