/*
 * Gson wrapper around an optional JSON "list" of ChatSelect entries.
 */
package com.lanmerex.explore.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ChannelSelectWarp(
    @SerializedName("list")
    val list: List<ChatSelect>? = null
)
