/*
 * Pairs a returned code string with an exists flag.
 */
package com.lanmerex.login.autologin

data class GetVerifyCodeResponse(
    val code: String,
    val exists: Boolean,
)
