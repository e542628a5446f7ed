/*
 * Size helpers for Kotlin callers: 18F.dp() is AutoSizeEtx.dp(18F), in pixels.
 */
package com.lanmerex.common

fun Float.dp(): Int = AutoSizeEtx.dp(this)
