/*
 * Gson-mapped nextPage section of CyvoVanParserRules: substring allow and block lists plus one
 * boolean flag.
 */
package com.lanmerex.search.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent JSON keys keep them through the generated no-argument
 * constructor.
 */
@Keep
data class CyvoVanNextPageParserRules(
    @SerializedName("titleContains")
    val titleContains: List<String> = emptyList(),
    @SerializedName("payloadContains")
    val payloadContains: List<String> = emptyList(),
    @SerializedName("blockedTitleContains")
    val blockedTitleContains: List<String> = emptyList(),
    @SerializedName("blockedPayloadContains")
    val blockedPayloadContains: List<String> = emptyList(),
    @SerializedName("blocksLinkControls")
    val blocksLinkControls: Boolean = false
)
