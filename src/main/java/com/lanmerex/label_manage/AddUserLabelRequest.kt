/*
 * Holds a bundle type paired with one unit value for an add-label request.
 */
package com.lanmerex.label_manage

data class AddUserLabelRequest(
    val bundleType: Int,
    val unit: Unit
)
