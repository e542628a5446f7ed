/*
 * Mask-word setting for Gson that pairs a mask type with an integer enable value.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

class MaskWorkConfSt(
    @SerializedName("maskType")
    val maskType: Int? = null,
    @SerializedName("enable")
    val enable: Int? = null
)
