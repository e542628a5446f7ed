/*
 * Callbacks that report when a repository load starts and ends.
 */
package com.lanmerex.explore.repository

interface LoadingListener {
    fun onStart()
    fun onEnd(throwable: Throwable?)
}
