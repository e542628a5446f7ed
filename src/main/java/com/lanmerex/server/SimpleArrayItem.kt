/*
 * Gson model of an array item schema that carries only its type name.
 */
package com.lanmerex.server

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SimpleArrayItem {
    @SerializedName("type") var type: String = ""
}
