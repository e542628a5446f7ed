/*
 * Maps the tagGroup JSON array to list, which defaults to null.
 */
package com.lanmerex.explore.bean

import com.google.gson.annotations.SerializedName

class VideoRecommendRequestResult(
    @SerializedName("tagGroup")
    var list: List<TagGroupSt>? = null
)
