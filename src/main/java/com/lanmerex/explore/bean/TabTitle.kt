/*
 * Holds a tab's integer type and display name; equality compares both.
 */
package com.lanmerex.explore.bean

data class TabTitle(
    val type: Int,
    val name: String,
)
