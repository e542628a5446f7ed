/*
 * Request for the filter tabs of one category in a given language.
 */
package com.lanmerex.explore.bean

data class ExploreDetailTagRequest(
    val language: String,
    val category: String
)
