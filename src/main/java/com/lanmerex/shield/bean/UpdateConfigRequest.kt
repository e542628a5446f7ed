/*
 * Configuration update for Gson that wraps an optional MaskWorkConfSt under the maskwordConf key.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

class UpdateConfigRequest(
    @SerializedName("maskwordConf")
    val maskWorkConfSt: MaskWorkConfSt? = null
)
