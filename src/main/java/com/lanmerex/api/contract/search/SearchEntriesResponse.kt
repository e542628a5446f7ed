/*
 * Gson response wrapper that reads the "data" object into SearchEntriesData.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanmerex.search.domain.SearchEntriesData

@Keep
data class SearchEntriesResponse(
    @SerializedName("data")
    val data: SearchEntriesData,
)
