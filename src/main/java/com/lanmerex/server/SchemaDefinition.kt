/*
 * Gson model of an object schema: its properties, its required names, and whether extra properties
 * are allowed, which defaults to false.
 */
package com.lanmerex.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SchemaDefinition {
    @SerializedName("type") var type: String = ""
    @SerializedName("properties") var properties: SchemaProperties? = null
    @SerializedName("required") var required: List<String>? = null
    @SerializedName("additionalProperties") var additionalProperties: Boolean = false
}
