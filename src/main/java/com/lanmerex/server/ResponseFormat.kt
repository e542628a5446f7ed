/*
 * Gson model of a response format: a type string plus an optional JSON schema block.
 */
package com.lanmerex.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ResponseFormat {
    @SerializedName("type") var type: String = ""
    @SerializedName("json_schema") var jsonSchema: JsonSchemaDefinition? = null
}
