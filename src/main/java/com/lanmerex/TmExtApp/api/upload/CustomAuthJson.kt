package com.lanmerex.TmExtApp.api.upload

import androidx.annotation.Keep

/**
 * The upload authorization from /upload/custom_auth for an object key: preSignedURL is where the
 * file body is POSTed.
 */
@Keep
data class CustomAuthJson(
    val preSignedURL: String? = null,
)
