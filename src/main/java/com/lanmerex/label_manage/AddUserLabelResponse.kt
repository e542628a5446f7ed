/*
 * Wraps the single unit value returned after adding a user label.
 */
package com.lanmerex.label_manage

data class AddUserLabelResponse(
    val unit: Unit
)
