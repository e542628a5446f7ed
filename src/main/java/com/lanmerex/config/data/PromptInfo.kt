/*
 * Gson-mapped prompt template with an id, a translator id and a map of default strings.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class PromptInfo {
    @SerializedName("default")
    var default: Map<String, String>? = null

    @SerializedName("id")
    var id = 0

    @SerializedName("template")
    var template: String? = null

    @SerializedName("translatorId")
    var translatorId = 0

    override fun equals(other: Any?): Boolean {
        if (other is PromptInfo) {
            // All four fields must match, and the default maps compare by their contents through
            // Map equality.
            return this.id == other.id && this.template == other.template && this.default == other.default && this.translatorId == other.translatorId
        }
        return false
    }

}
