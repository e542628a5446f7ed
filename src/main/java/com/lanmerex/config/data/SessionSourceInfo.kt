/*
 * Gson-mapped session source with a linkname and a list of message ids; two are equal only when
 * the linkname matches and the lists hold the same ids in the same order.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class SessionSourceInfo {
    @SerializedName("linkname")
    var linkname: String? = null

    @SerializedName("targetMsgIds")
    var targetMsgIds: List<Int>? = null

    override fun equals(other: Any?): Boolean {
        if (other is SessionSourceInfo) {
            return other.linkname == this.linkname && this.targetMsgIds == other.targetMsgIds
        }
        return false
    }

}
