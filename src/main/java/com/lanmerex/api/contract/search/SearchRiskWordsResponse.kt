/*
 * Gson response listing risk-word libraries; libs is nullable, so callers must handle a missing
 * list.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SearchRiskWordsResponse(
    @SerializedName("libs")
    val libs: List<SearchRiskWordLibData>? = null,
)
