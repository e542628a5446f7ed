/*
 * Wraps a single success flag in a data class, whose generated equality compares only that flag.
 */
package com.lanmerex.mydisk

data class AddFileResponse(val success: Boolean)
