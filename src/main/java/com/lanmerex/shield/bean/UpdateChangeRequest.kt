/*
 * Change to one shield rule for Gson, keyed by the required local index, with an optional rule id
 * and status.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

class UpdateChangeRequest(
    @SerializedName("idx")
    val localId: Int,
    @SerializedName("ruleId")
    val ruleId: Int? = null,
    @SerializedName("status")
    val status: Int? = null,
)
