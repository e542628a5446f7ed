/*
 * The backend's answer to a call that only reports whether it was done: {"success": true}.
 */
package com.lanmerex.mydisk.bean

import com.google.gson.annotations.SerializedName

class SuccessResult(
    @SerializedName("success")
    val success: Boolean = false
)
