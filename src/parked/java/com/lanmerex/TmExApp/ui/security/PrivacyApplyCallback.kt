/*
 * Handles one item's result. On success it refreshes the item and launches its removal animation
 * on the main thread, in a scope tied to the root view. Errors are logged and passed to the batch
 * callback, which may therefore receive several onError calls.
 */
package com.lanmerex.TmExApp.ui.security

import android.util.Log
import app.botadmin.sdk.SdkUtils
import app.privacy.ItemPrivacyDetectionModel
import app.scope.ViewScopes
import callback.AiResultListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrivacyApplyCallback(
    private val activity: PrivacyDetectionActivity,
    private val item: ItemPrivacyDetectionModel,
    private val index: Int,
    private val intValue: Int,
    private val list: List<Int>,
    private val callback: AiResultListener
) : AiResultListener {
    override fun success(result: Any?) {
        // A non-null result that is not a Boolean throws ClassCastException here.
        onPrivacyApplied(result as Boolean?)
    }

    override fun onError(error: String?) {
        Log.d(SdkUtils.getClassName(this), "Error applying privacy settings: $error")
        callback.onError(error)
    }

    /**
     * The success flag is never read, so refresh and animation run even for false or null.
     */
    fun onPrivacyApplied(success: Boolean?) {
        activity.refreshItem(item)
        ViewScopes.getViewScope(activity.binding.root).launch(Dispatchers.Main) {
            ItemRemovalAnimationCoroutine(index, activity, intValue, list, callback).start()
        }
    }
}
