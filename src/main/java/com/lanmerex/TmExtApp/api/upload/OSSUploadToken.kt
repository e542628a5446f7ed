/*
 * Holds the bucket, directory and endpoint values for an OSS upload.
 */
package com.lanmerex.TmExtApp.api.upload

data class OSSUploadToken(
    val bucket: String,
    val dir: String,
    val endpoint: String,
)
