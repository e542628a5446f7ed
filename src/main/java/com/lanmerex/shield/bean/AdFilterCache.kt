/*
 * Snapshot of the ad filter state for Gson, holding the enabled flag, update time, excluded and
 * included chat counts and peer lists, and an optional UpdateAdFilterRequest alongside it.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

/**
 * Only enabled is required; the counts and updateT may be null, and the three trailing fields
 * default to null when built in Kotlin.
 */
class AdFilterCache(
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("updateT")
    val updateT: Long?,
    @SerializedName("excludedChatCount")
    val excludedChatCount: Int?,
    @SerializedName("includedChatCount")
    val includedChatCount: Int?,
    @SerializedName("excludedPeers")
    val excludedPeers: List<AdFilterPeer>? = null,
    @SerializedName("includedPeers")
    val includedPeers: List<AdFilterPeer>? = null,
    @SerializedName("pendingUpdate")
    val pendingUpdate: UpdateAdFilterRequest? = null,
)
