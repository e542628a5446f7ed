package com.lanmerex.TmExtApp.api.upload

import androidx.annotation.Keep

/**
 * The upload authorization from /upload/custom_auth: appsig is the signature the storage client
 * sends for the signed request.
 */
@Keep
data class OSSToken(
    val appsig: String = "",
)
