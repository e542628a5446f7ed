/*
 * Gson model of the chat summary schema's properties: the summary text and the topics array.
 */
package com.lanmerex.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SchemaProperties {
    @SerializedName("summary") var summary: PropertyDefinition? = null
    @SerializedName("topics") var topics: ArrayPropertyDefinition? = null
}
