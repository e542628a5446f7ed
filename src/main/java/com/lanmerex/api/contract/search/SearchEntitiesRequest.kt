/*
 * Gson request body for a paged entity search, carrying the query text, a query id, a client
 * payload and paging bounds.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * If offset and limit are left out, they default to 0 and 20, so the request asks for the first
 * twenty results.
 */
@Keep
data class SearchEntitiesRequest(
    @SerializedName("query")
    val query: String,
    @SerializedName("queryId")
    val queryId: String,
    @SerializedName("payload")
    val payload: ClientSearchPayload,
    @SerializedName("offset")
    val offset: Long = 0,
    @SerializedName("limit")
    val limit: Long = 20,
)
