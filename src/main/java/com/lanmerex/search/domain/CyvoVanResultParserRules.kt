/*
 * Gson-mapped result section of CyvoVanParserRules: URL host allow and block lists and blocked
 * substrings for URL queries, entity text and context text.
 */
package com.lanmerex.search.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys leave a list empty rather than null.
 */
@Keep
data class CyvoVanResultParserRules(
    @SerializedName("allowedUrlHosts")
    val allowedUrlHosts: List<String> = emptyList(),
    @SerializedName("blockedUrlHosts")
    val blockedUrlHosts: List<String> = emptyList(),
    @SerializedName("blockedUrlQueryContains")
    val blockedUrlQueryContains: List<String> = emptyList(),
    @SerializedName("blockedEntityTextContains")
    val blockedEntityTextContains: List<String> = emptyList(),
    @SerializedName("blockedContextTextContains")
    val blockedContextTextContains: List<String> = emptyList()
)
