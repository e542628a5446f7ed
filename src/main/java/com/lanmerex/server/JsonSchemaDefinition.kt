/*
 * Gson model of a named JSON schema, with a strict flag and the nested object schema.
 */
package com.lanmerex.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class JsonSchemaDefinition {
    @SerializedName("name") var name: String = ""
    @SerializedName("strict") var strict: Boolean = false
    @SerializedName("schema") var schema: SchemaDefinition? = null
}
