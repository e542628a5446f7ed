package com.lanmerex.TmExtApp.api.upload

import androidx.annotation.Keep

/**
 * The object-storage configuration from /upload/oss_config: per kind of file (image, audio, video,
 * log) the bucket, the directory that keys go under, and the endpoint.
 */
@Keep
data class OSSTokenJson(
    val imageBucket: String = "",
    val imageDir: String = "",
    val imageEp: String = "",
    val audioBucket: String = "",
    val audioDir: String = "",
    val audioEp: String = "",
    val videoDir: String = "",
    val logDir: String = "",
)
