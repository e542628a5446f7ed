/*
 * Request body that sends a batch of Long search entry ids under "ids".
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RemoveSearchEntriesRequest(
    @SerializedName("ids")
    val ids: List<Long>
)
