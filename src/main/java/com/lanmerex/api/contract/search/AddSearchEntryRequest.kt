/*
 * Request body that names a search entry and its bot username, while the nullable id defaults to
 * null when not given.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AddSearchEntryRequest(
    @SerializedName("name")
    val name: String,
    @SerializedName("botUsername")
    val botUsername: String,
    @SerializedName("id")
    val id: Long? = null
)
