/*
 * Holds three optional parser rule sections read from JSON, with null sections filled from
 * CyvoVanRules local defaults.
 */
package com.lanmerex.search.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import app.search2.CyvoVanRules

@Keep
data class CyvoVanParserRules(
    @SerializedName("result")
    val result: CyvoVanResultParserRules? = null,
    @SerializedName("nextPage")
    val nextPage: CyvoVanNextPageParserRules? = null,
    @SerializedName("verified")
    val verified: CyvoVanVerifiedParserRules? = null
) {
    /**
     * Replaces each null section whole from getDefaultRules and never merges fields; JSON giving
     * only result keeps it and takes nextPage and verified from the defaults.
     */
    fun resolveWithLocalDefault(): CyvoVanParserRules {
        return CyvoVanParserRules(
            result = this.result ?: CyvoVanRules.getDefaultRules().result,
            nextPage = this.nextPage ?: CyvoVanRules.getDefaultRules().nextPage,
            verified = this.verified ?: CyvoVanRules.getDefaultRules().verified
        )
    }
}
