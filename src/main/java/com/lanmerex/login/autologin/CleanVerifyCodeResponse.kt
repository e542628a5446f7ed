/*
 * The backend's answer when a demo number's code was taken from its SMS box.
 */
package com.lanmerex.login.autologin

data class CleanVerifyCodeResponse(
    val success: Boolean,
)
