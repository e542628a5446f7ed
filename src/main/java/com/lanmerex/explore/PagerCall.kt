/*
 * Declares the lifecycle callbacks a pager page receives: creation, destruction and visibility
 * changes.
 */
package com.lanmerex.explore

interface PagerCall {
    fun onCreate()
    fun onDestroy()
    fun onShow(show: Boolean)
}
