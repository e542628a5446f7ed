/*
 * Animates one row out after its privacy change. It waits according to its batch index, slides the
 * row left while fading it, then tells the adapter the row was removed. The batch's last item also
 * reports success to the shared callback.
 */
package com.lanmerex.TmExApp.ui.security

import callback.AiResultListener
import com.lanmerex.TmExApp.ui.security.PrivacyDetectionActivity.PrivacyRuleAdapter
import kotlinx.coroutines.delay

class ItemRemovalAnimationCoroutine(
    private val index: Int,
    private val activity: PrivacyDetectionActivity,
    private val intValue: Int,
    private val list: List<Int>,
    private val callback: AiResultListener
) {
    suspend fun start() {
        // Staggers each item's removal by its position in the batch
        delay(index * 200L)
        val binding = activity.binding
        // Only rows currently bound on screen are found. An off-screen position yields null, which
        // skips both the animation and the removal notice.
        val viewHolder =
            binding.recyclerView.findViewHolderForAdapterPosition(intValue) as? PrivacyRuleAdapter.RiskViewHolder
        viewHolder?.itemView?.let { view ->
            view.animate()
                .translationX(-view.width.toFloat())
                .alpha(0f)
                .setDuration(500)
                .withEndAction {
                    view.postDelayed({
                        val binding = activity.binding
                        // Removal is announced only outside a layout pass, because RecyclerView
                        // throws if notified while computing layout.
                        if (binding.recyclerView.layoutManager != null && !binding.recyclerView.isComputingLayout) {
                            if (index < 0 || index >= list.size) return@postDelayed
                            activity.adapter.notifyItemRemoved(intValue)
                        }
                    }, 500)
                }
        }
        // Success does not wait for the animations to finish. With three items, the last one
        // (index 2) waits 400 ms, then 600 ms more, before reporting true.
        if (index == list.size - 1) {
            delay(index * 300L)
            callback.success(true)
        }
    }
}
