/*
 * Filter tab with attribute key, label, options, multi-select flag and all-option text.
 */
package com.lanmerex.explore.bean

class ExploreDetailTagBean(
    val attr: String,
    val name: String,
    val options: List<String>,
    val multiple: Boolean = false,
    val displayAll: String = "",
)
