/*
 * Gson model of an array schema property; the untyped items field is serialized using the runtime
 * class of whatever object is assigned.
 */
package com.lanmerex.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ArrayPropertyDefinition {
    @SerializedName("type") var type: String = ""
    @SerializedName("items") var items: Any? = null
    @SerializedName("description") var description: String? = null
}
