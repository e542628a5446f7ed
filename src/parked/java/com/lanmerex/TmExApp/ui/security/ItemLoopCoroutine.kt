/*
 * Applies privacy settings to each listed container position in order. Each gets its own callback
 * carrying its batch index, which sets the stagger of its removal.
 */
package com.lanmerex.TmExApp.ui.security

import callback.AiResultListener

class ItemLoopCoroutine(
    private val list: List<Int>,
    private val activity: PrivacyDetectionActivity,
    private val callback: AiResultListener
) {
    fun start() {
        list.forEachIndexed { index, intValue ->
            val item = activity.containers[intValue]
            activity.applyPrivacy(item, PrivacyApplyCallback(activity, item, index, intValue, list, callback))
        }
    }
}
