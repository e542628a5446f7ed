/*
 * One loaded page of recently played items, with its offset and an end flag.
 */
package com.lanmerex.recentplay

data class LoadRecentPlayResult(
    val offset: Int,
    val recentPlayInfos: List<RecentPlayInfo>,
    val isEnd: Boolean
)
