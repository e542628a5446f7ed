/*
 * Pairs a category name with its session list, which may be null.
 */
package com.lanmerex.explore.bean

import com.google.gson.annotations.SerializedName

data class SearchCategoryBean(
    val category: String,
    @SerializedName("sessionList")
    val sessionList: List<SessionSt>?
)
