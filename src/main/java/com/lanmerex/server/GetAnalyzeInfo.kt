/*
 * A chat analysis as the model answers it (summary and topics); AnalyzeFetcher sets the message and
 * user counts the analysis covered.
 */
package com.lanmerex.server

import com.google.gson.annotations.SerializedName

class GetAnalyzeInfo {
    @SerializedName("summary") var summary: String? = null
    @SerializedName("topics") var topics: List<Topic>? = null
    @SerializedName("msgCount") var msgCount: Int = 0
    @SerializedName("userCount") var userCount: Int = 0
}
