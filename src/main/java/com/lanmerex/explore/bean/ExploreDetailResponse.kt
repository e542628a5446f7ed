/*
 * Page of explore sessions, plus a next value and more-pages flag.
 */
package com.lanmerex.explore.bean

data class ExploreDetailResponse(
    val sessions: List<SessionSt>,
    val next: Int,
    val hasMore: Boolean
)
