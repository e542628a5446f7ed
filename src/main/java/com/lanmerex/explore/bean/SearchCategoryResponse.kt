/*
 * Response page of category groups, whose sessions may be null, plus next and hasMore values.
 */
package com.lanmerex.explore.bean

data class SearchCategoryResponse(
    val sessions: List<SearchCategoryBean>?,
    val next: Int,
    val hasMore: Boolean
)
