/*
 * Defines the Gson request body for a word rule, with its recommend flag and mask-word list.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

class UpdateWordRequest(
    @SerializedName("idx") val localId: Int,
    @SerializedName("ruleId") val id: Int? = null,
    @SerializedName("recommend") val recommend: Int? = null,
    @SerializedName("maskwords") val maskWords: List<String>? = null,
)
