/*
 * Immutable search request with query text, category, verified flag, offset and limit.
 */
package com.lanmerex.explore.bean

data class ExploreSearchRequest(
    val query: String,
    val category: String,
    val verified: Boolean,
    val offset: Int,
    val limit: Int
)
