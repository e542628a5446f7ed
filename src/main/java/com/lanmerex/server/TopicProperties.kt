/*
 * Gson model of one topic's properties: title, content, the participants' uids and the message count.
 */
package com.lanmerex.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class TopicProperties {
    @SerializedName("title") var title: PropertyDefinition? = null
    @SerializedName("content") var content: PropertyDefinition? = null
    @SerializedName("uids") var uids: ArrayPropertyDefinition? = null
    @SerializedName("msgCount") var msgCount: PropertyDefinition? = null
}
