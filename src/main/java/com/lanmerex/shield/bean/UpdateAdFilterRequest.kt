/*
 * Ad filter update for Gson whose fields are all optional; as a data class it compares by value.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

data class UpdateAdFilterRequest(
    @SerializedName("enabled")
    val enabled: Boolean? = null,
    @SerializedName("excludedPeers")
    val excludedPeers: List<AdFilterPeer>? = null,
    @SerializedName("includedPeers")
    val includedPeers: List<AdFilterPeer>? = null,
)
