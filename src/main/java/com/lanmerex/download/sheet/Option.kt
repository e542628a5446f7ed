/*
 * A selectable sheet entry: its flag-coded type, label and selection state.
 */
package com.lanmerex.download.sheet

data class Option(
    val type: Int,
    val name: String,
    var isSelect: Boolean = false,
)
