/*
 * Gson model of one risk-word library, holding its lib number, its version and its keyword lists
 * grouped by language key.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * keywordsByLang is nullable, so a library may carry no keyword map.
 */
@Keep
data class SearchRiskWordLibData(
    @SerializedName("lib")
    val lib: Int,
    @SerializedName("version")
    val version: Int,
    @SerializedName("keywordsByLang")
    val keywordsByLang: Map<String, List<String>>? = null,
)
