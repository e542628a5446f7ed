/*
 * Gson request body that sends a list of entry ids to update.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateSearchEntriesRequest(
    @SerializedName("ids")
    val ids: List<Long>,
)
