/*
 * Passes a received list to the activity for display; empty lists and errors are ignored.
 */
package com.lanmerex.TmExApp.ui.security

import callback.AiResultListener

class ListDataCallback(
    private val activity: PrivacyDetectionActivity
) : AiResultListener {
    override fun success(result: Any?) {
        // A null or non-ArrayList result throws here.
        onDataReceived(result as ArrayList<*>)
    }

    override fun onError(error: String?) {
    }

    fun onDataReceived(list: ArrayList<*>) {
        if (list.size > 0) {
            activity.populateList(list)
        }
    }
}
