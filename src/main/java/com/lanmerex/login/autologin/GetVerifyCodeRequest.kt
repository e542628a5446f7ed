/*
 * Holds the phone number sent when requesting a verification code.
 */
package com.lanmerex.login.autologin

data class GetVerifyCodeRequest(
    val phone: String,
)
