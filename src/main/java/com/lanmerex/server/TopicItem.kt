/*
 * Gson model of an object item schema: properties, required names, and an additionalProperties
 * flag that defaults to false.
 */
package com.lanmerex.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class TopicItem {
    @SerializedName("type") var type: String = ""
    @SerializedName("properties") var properties: TopicProperties? = null
    @SerializedName("required") var required: List<String>? = null
    @SerializedName("additionalProperties") var additionalProperties: Boolean = false
}
