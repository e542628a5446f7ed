/*
 * One topic of a chat analysis (GetAnalyzeInfo): its title, what was said, the users who took part
 * and how many messages it covers.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

class Topic {
    @SerializedName("title") var title: String? = null
    @SerializedName("content") var content: String? = null
    @SerializedName("uids") var uids: List<Long>? = null
    @SerializedName("msgCount") var msgCount: Int = 0
}
