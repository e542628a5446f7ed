/*
 * Identifies the reported user by numeric userId and username, while linkname is optional and
 * defaults to null.
 */
package com.lanmerex.api.contract.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportedUserInfo(
    @SerializedName("userId")
    val userId: Long,
    @SerializedName("username")
    val username: String,
    @SerializedName("linkname")
    val linkname: String? = null
)
