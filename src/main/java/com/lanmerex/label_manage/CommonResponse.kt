/*
 * Holds a single success flag for a response.
 */
package com.lanmerex.label_manage

data class CommonResponse(
    val success: Boolean,
)
