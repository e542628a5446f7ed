/*
 * Ad filter configuration for Gson, with every field nullable: the enabled flag, the excluded and
 * included peer lists, and an update time.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

class AdFilterConfigResult(
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    @SerializedName("excludedPeers")
    val excludedPeers: List<AdFilterPeer>? = null,
    @SerializedName("includedPeers")
    val includedPeers: List<AdFilterPeer>? = null,
    @SerializedName("updateT")
    val updateT: Long? = null
)
