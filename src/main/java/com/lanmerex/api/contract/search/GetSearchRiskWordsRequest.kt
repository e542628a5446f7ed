/*
 * Request body that carries the integer libs list under the "libs" key.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetSearchRiskWordsRequest(
    @SerializedName("libs")
    val libs: List<Int>
)
