/*
 * Error payload with a code, message, toast text and arbitrary extra data.
 */
package com.lanmerex.gpt

data class ErrorEvent(
    val err_code: Int,
    val err_msg: String,
    val toast: String,
    val data: Map<String, Any>
)
