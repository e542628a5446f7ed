/*
 * Gson-mapped search entry lists, active and recoverable, plus a maxActiveCount value and a
 * revision number.
 */
package com.lanmerex.search.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys default to a maxActiveCount of 20 and a revision of 0.
 */
@Keep
data class SearchEntriesData(
    @SerializedName("activeEntries")
    val activeEntries: List<SearchEntryInfo> = emptyList(),
    @SerializedName("recoverableEntries")
    val recoverableEntries: List<SearchEntryInfo> = emptyList(),
    @SerializedName("maxActiveCount")
    val maxActiveCount: Int = 20,
    @SerializedName("revision")
    val revision: Long = 0
)
