/*
 * Holds one search entry read from or written to JSON by Gson, each property under the key in its
 * annotation, and @Keep stops shrinking from renaming or removing it.
 */
package com.lanmerex.search.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SearchEntryInfo(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("botUsername") val botUsername: String,
    @SerializedName("source") val source: Int,
    @SerializedName("parserRules") val parserRules: CyvoVanParserRules? = null,
)
