/*
 * The contract a play-history screen gives its presenter: show results or an empty state, and
 * supply a scope and host fragment.
 */
package com.lanmerex.slidemenu

import app.recentplay.LoadRecentPlayResult

import kotlinx.coroutines.CoroutineScope

import org.telegram.ui.ActionBar.BaseFragment

/**
 * 播放历史
 */
interface IPlayHistoryView {

    fun showPlayHistory(result: LoadRecentPlayResult)

    fun showNoPlayHistoryView()

    fun getViewScope(): CoroutineScope

    fun getBaseFragment(): BaseFragment?

}
