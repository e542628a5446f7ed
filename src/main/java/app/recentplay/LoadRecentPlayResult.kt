/*
 * Carries one page of recent-play items, its offset, and whether more pages remain.
 */
package app.recentplay

import com.lanmerex.recentplay.RecentPlayInfo

data class LoadRecentPlayResult(
    val offset: Int,
    val recentPlayInfos: List<RecentPlayInfo>,
    val isEnd: Boolean
)
