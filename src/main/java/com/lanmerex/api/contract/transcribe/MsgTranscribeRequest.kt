/*
 * Gson request body asking for the audio at a URL to be transcribed, tied to a sender, an entity
 * and a message by their ids.
 */
package com.lanmerex.api.contract.transcribe

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * language and durationSec are optional and default to null; url and the three ids are required.
 */
@Keep
data class MsgTranscribeRequest(
    @SerializedName("url")
    val url: String,
    @SerializedName("language")
    val language: String? = null,
    @SerializedName("durationSec")
    val durationSec: Long? = null,
    @SerializedName("senderUserId")
    val senderUserId: Long,
    @SerializedName("entityId")
    val entityId: Long,
    @SerializedName("msgId")
    val msgId: Long,
)
