/*
 * Per-chat selection record persisted through Gson, keyed by chat id with join and user-selection
 * times.
 */
package com.lanmerex.explore.bean

import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import org.telegram.tgnet.TLRPC

/**
 * The chat object and drawable are transient, so Gson skips them when writing.
 */
@Keep
class ChatSelect(
    @SerializedName("id")
    val id: Long? = null,

    @Transient
    var tlObject: TLRPC.Chat? = null,

    @Transient
    var image: Drawable? = null,

    @SerializedName("join_time")
    var time: Long = -1,

    @SerializedName("is_select")
    var select: Boolean = false,

    @SerializedName("user_select_time")
    var userSelectTime: Long = -1
)
