/*
 * Single-method callback taking an item's new boolean state; usable as a lambda.
 */
package com.lanmerex.TmExApp.ui.security

fun interface ItemStateChangeListener {
    fun onItemStateChanged(state: Boolean)
}
