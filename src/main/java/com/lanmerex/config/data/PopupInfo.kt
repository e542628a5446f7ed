/*
 * Gson-mapped popup with dialog texts, button labels, a target url and trigger info; equality is
 * keyed on the trigger id.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class PopupInfo {
    @SerializedName("buttonCancel")
    var buttonCancel: String? = null

    @SerializedName("buttonTarget")
    var buttonTarget: String? = null

    @SerializedName("dialogContent")
    var dialogContent: String? = null

    @SerializedName("dialogDesc")
    var dialogDesc: String? = null

    @SerializedName("dialogTitle")
    var dialogTitle: String? = null

    @SerializedName("targetUrl")
    var targetUrl: String? = null

    @SerializedName("triggerInfo")
    var triggerInfo: TriggerInfo? = null

    override fun equals(other: Any?): Boolean {
        if (other is PopupInfo) {
            // Only the trigger id is compared, so popups with different texts still match. When
            // both triggerInfo are null, both sides are null and the popups are equal.
            return this.triggerInfo?.id == other.triggerInfo?.id
        }
        return false
    }

    override fun toString(): String {
        return "PopupInfo(dialogTitle=$dialogTitle, dialogDesc=$dialogDesc, dialogContent=$dialogContent, buttonCancel=$buttonCancel, buttonTarget=$buttonTarget, targetUrl=$targetUrl, triggerInfo=$triggerInfo)"
    }


}
