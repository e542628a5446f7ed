/*
 * Gson-mapped verified section of CyvoVanParserRules holding one substring list for buttons.
 */
package com.lanmerex.search.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CyvoVanVerifiedParserRules(
    @SerializedName("hitButtonContains")
    val hitButtonContains: List<String> = emptyList()
)
