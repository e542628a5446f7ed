/*
 * The names the search services screen uses for its LifeCompatFragment base: lifeScope is the
 * fragment's own scope (cancelled in onFragmentDestroy), and launchCollect collects a flow in it,
 * running the action for every value, and returns the collecting job.
 */
package com.lanmerex.search

import com.lanmerex.TmExApp.maze.life.LifeCompatFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

val LifeCompatFragment.lifeScope: CoroutineScope
    get() = scope

fun <T> LifeCompatFragment.launchCollect(flow: Flow<T>, action: suspend (T) -> Unit): Job =
    observeFlow(flow, action)
