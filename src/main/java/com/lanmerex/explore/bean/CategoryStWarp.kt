/*
 * Pairs a category name with its parsed CategorySt payload.
 */
package com.lanmerex.explore.bean

data class CategoryStWarp(
    val category: String,
    val categorySt: CategorySt,
)
