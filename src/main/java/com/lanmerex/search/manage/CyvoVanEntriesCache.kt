/*
 * Pairs a language with cached search entries data for Gson storage; either field may be null.
 */
package com.lanmerex.search.manage

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lanmerex.search.domain.SearchEntriesData

@Keep
data class CyvoVanEntriesCache(
    @SerializedName("language") val language: String? = null,
    @SerializedName("data") val data: SearchEntriesData? = null
)
