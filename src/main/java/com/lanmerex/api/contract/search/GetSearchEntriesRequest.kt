/*
 * Request body of /discovery/get_search_entries: "force" asks the backend for a fresh list rather
 * than its cached one.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetSearchEntriesRequest(
    @SerializedName("force")
    val force: Boolean
)
