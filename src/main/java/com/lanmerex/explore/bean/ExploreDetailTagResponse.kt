/*
 * Wraps the list of filter tabs returned for a category.
 */
package com.lanmerex.explore.bean

data class ExploreDetailTagResponse(
    val tabs: List<ExploreDetailTagBean>
)
