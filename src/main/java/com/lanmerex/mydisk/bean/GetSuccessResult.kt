/*
 * Gson maps the JSON "success" field onto this single read-only Boolean holder.
 */
package com.lanmerex.mydisk.bean

import com.google.gson.annotations.SerializedName

class GetSuccessResult (
    @SerializedName("success")
    val success:Boolean
)
