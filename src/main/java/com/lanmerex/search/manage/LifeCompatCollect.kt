/*
 * The search-service manage screen's name for LifeCompatFragment.observeFlow: collects a flow on
 * the fragment's scope until the fragment is destroyed.
 */
package com.lanmerex.search.manage

import com.lanmerex.TmExApp.maze.life.LifeCompatFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

fun <T> LifeCompatFragment.collectIn(flow: Flow<T>, action: suspend (T) -> Unit): Job =
    observeFlow(flow, action)
