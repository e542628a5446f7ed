/*
 * Gson-mapped source with a url and an optional session; two sources are equal when the url and
 * the session match, with the session compared via SessionSourceInfo.equals.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class RecSourceInfo {
    @SerializedName("session")
    var session: SessionSourceInfo? = null

    @SerializedName("url")
    var url: String? = null

    override fun equals(other: Any?): Boolean {
        if (other is RecSourceInfo) {
            return this.url == other.url && this.session == other.session
        }
        return false
    }

}
